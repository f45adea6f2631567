/*
 * Holds one task's type and integer counters, and can be passed between Android components as a
 * Parcelable or stored through Java serialization. writeToParcel and the protected Parcel
 * constructor must handle the fields in the same order, and CREATOR is how Android reaches that
 * constructor.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A coin task and the user's progress in it.
 */
public class CydatraTaskBean implements Parcelable, Serializable {

    /**
     * A fixed version id keeps serialized instances readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String type;
    private int current;
    private int max;
    private int how_increment;
    private int hit_increment;
    private int liked_count;

    public CydatraTaskBean() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getHow_increment() {
        return how_increment;
    }

    public void setHow_increment(int how_increment) {
        this.how_increment = how_increment;
    }

    public int getHit_increment() {
        return hit_increment;
    }

    public void setHit_increment(int hit_increment) {
        this.hit_increment = hit_increment;
    }

    public int getLiked_count() {
        return liked_count;
    }

    public void setLiked_count(int liked_count) {
        this.liked_count = liked_count;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order type, current, max, how_increment, hit_increment, liked_count. A
        // Parcel holds no field names, so the constructor below must read in exactly this order,
        // and a new field has to go at the same position in both.
        dest.writeString(type);
        dest.writeInt(current);
        dest.writeInt(max);
        dest.writeInt(how_increment);
        dest.writeInt(hit_increment);
        dest.writeInt(liked_count);
    }

    @SuppressWarnings("unchecked")
    protected CydatraTaskBean(Parcel in) {
        type = in.readString();
        current = in.readInt();
        max = in.readInt();
        how_increment = in.readInt();
        hit_increment = in.readInt();
        liked_count = in.readInt();
    }

    public static final Creator<CydatraTaskBean> CREATOR = new Creator<CydatraTaskBean>() {
        @Override
        public CydatraTaskBean createFromParcel(Parcel source) {
            return new CydatraTaskBean(source);
        }

        @Override
        public CydatraTaskBean[] newArray(int size) {
            return new CydatraTaskBean[size];
        }
    };
}
