/*
 * Holds a membership record's level, end time and name as strings, read and written through
 * getters and setters. It flattens to a Parcel by writing level, end_time and name in that order.
 * The Parcel constructor reads them back in that same order, so both methods must change together.
 */
package com.ellevan.abcplus.data.beans.vip;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MineVipBean implements Serializable,Parcelable{
    private static final long serialVersionUID = 6556929591120392294L;

    private String level;
    private String end_time;
    private String name;


    public String getEnd_time() {
        return end_time;
    }

    public String getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(level);
        dest.writeString(end_time);
        dest.writeString(name);
    }

    /**
     * Lets the bean be created empty and filled through setters, alongside the Parcel constructor.
     */
    public MineVipBean(){}

    public MineVipBean(Parcel in) {
        level=in.readString();
        end_time=in.readString();
        name=in.readString();
    }

    /**
     * The Creator that the Parcelable contract requires. Each call builds a fresh bean from the
     * Parcel.
     */
    public static final Creator<MineVipBean> CREATOR = new Creator<MineVipBean>() {
        @Override
        public MineVipBean createFromParcel(Parcel in) {
            return new MineVipBean(in);
        }

        @Override
        public MineVipBean[] newArray(int size) {
            return new MineVipBean[size];
        }
    };
}
