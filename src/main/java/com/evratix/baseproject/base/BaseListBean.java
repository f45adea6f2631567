/*
 * Carries one nullable Long, maxId, through Java serialization and through an Android Parcel. The
 * parcel constructor reads back exactly the one value that writeToParcel writes, so the two must
 * change together.
 */
package com.evratix.baseproject.base;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Base of a list row: the paging key of the page after it.
 */
public class BaseListBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    public Long maxId;

    public BaseListBean() {
    }

    protected BaseListBean(Parcel in) {
        this.maxId = (Long) in.readValue(Long.class.getClassLoader());
    }

    public Long getMaxId() {
        return maxId;
    }

    public void setMaxId(Long maxId) {
        this.maxId = maxId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue and readValue tag the value's type, so a null maxId comes back as null rather
        // than failing as a primitive long would.
        dest.writeValue(this.maxId);
    }

    public static final Creator<BaseListBean> CREATOR = new Creator<BaseListBean>() {
        @Override
        public BaseListBean createFromParcel(Parcel source) {
            return new BaseListBean(source);
        }

        @Override
        public BaseListBean[] newArray(int size) {
            return new BaseListBean[size];
        }
    };
}
