/*
 * Holds a category's id and name for both Java serialization and Android parcels, plus a selection
 * flag kept only in memory. The parcel carries just id and then name, and they are read back in
 * that order.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;

import java.io.Serializable;

/**
 * A knowledge category.
 */
public class KownCategorysBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;

    public KownCategorysBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Not stored: selection state of the category chooser. */
    private transient boolean choosed;

    /**
     * Because choosed is transient and left out of writeToParcel, a category rebuilt by either
     * path starts with choosed false, whatever it was before.
     */
    public boolean isChoosed() {
        return choosed;
    }

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null id as null. The constructor must read id and then name, in this
        // order.
        dest.writeValue(id);
        dest.writeString(name);
    }

    @SuppressWarnings("unchecked")
    protected KownCategorysBean(Parcel in) {
        id = (Long) in.readValue(KownCategorysBean.class.getClassLoader());
        name = in.readString();
    }

    public static final Creator<KownCategorysBean> CREATOR = new Creator<KownCategorysBean>() {
        @Override
        public KownCategorysBean createFromParcel(Parcel source) {
            return new KownCategorysBean(source);
        }

        @Override
        public KownCategorysBean[] newArray(int size) {
            return new KownCategorysBean[size];
        }
    };
}
