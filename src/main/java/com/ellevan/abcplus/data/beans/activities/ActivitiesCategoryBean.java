/*
 * Describes one activity category with an id, a name and a choosed flag, and can be passed as a
 * Parcel or Java-serialized. It has no superclass data, so the parcel holds only its three fields,
 * in the order id, name, choosed.
 */
package com.ellevan.abcplus.data.beans.activities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A kind of activity.
 */
public class ActivitiesCategoryBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * A plain flag with no link to other instances; nothing here keeps just one category chosen.
     */
    private boolean choosed;

    public ActivitiesCategoryBean() {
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
        // id is a boxed Long, so it goes through writeValue to keep null; writeLong would throw
        // when unboxing a null id.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeByte((byte) (choosed ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected ActivitiesCategoryBean(Parcel in) {
        id = (Long) in.readValue(ActivitiesCategoryBean.class.getClassLoader());
        name = in.readString();
        choosed = in.readByte() != 0;
    }

    public static final Creator<ActivitiesCategoryBean> CREATOR = new Creator<ActivitiesCategoryBean>() {
        @Override
        public ActivitiesCategoryBean createFromParcel(Parcel source) {
            return new ActivitiesCategoryBean(source);
        }

        @Override
        public ActivitiesCategoryBean[] newArray(int size) {
            return new ActivitiesCategoryBean[size];
        }
    };
}
