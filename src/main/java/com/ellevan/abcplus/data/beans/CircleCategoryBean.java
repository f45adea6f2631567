/*
 * A circle category with an id, a name and a selection flag, passed as a Parcelable or serialized.
 * writeToParcel writes the int, the string, then the flag as one byte, and the Parcel constructor
 * reads them in that same order.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A kind of circle.
 */
public class CircleCategoryBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    /**
     * A selection flag kept alongside the server data; it is also parcelled, so it survives a
     * screen handoff.
     */
    private boolean choosed;

    public CircleCategoryBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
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
        // Order matters: id, name, flag here must match the reads in CircleCategoryBean(Parcel).
        dest.writeInt(id);
        dest.writeString(name);
        // Parcel has no plain boolean write here, so the flag goes as byte 1 or 0.
        dest.writeByte((byte) (choosed ? 1 : 0));
    }

    @SuppressWarnings("unchecked")
    protected CircleCategoryBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Any non-zero byte reads back as true.
        choosed = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; it delegates to the Parcel constructor.
     */
    public static final Creator<CircleCategoryBean> CREATOR = new Creator<CircleCategoryBean>() {
        @Override
        public CircleCategoryBean createFromParcel(Parcel source) {
            return new CircleCategoryBean(source);
        }

        @Override
        public CircleCategoryBean[] newArray(int size) {
            return new CircleCategoryBean[size];
        }
    };
}
