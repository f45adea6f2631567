/*
 * Holds one entry of a delivery trace (text, time and a numeric status) and carries it through a
 * Parcel after the BaseListBean part. Instances appear as elements of the infos list in
 * ExpressInfoBean and are written there one by one.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * One step of a delivery.
 */
public class ExpressDetailBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private String content;
    /**
     * Kept as text; nothing here parses or sorts by it, so the order of entries is the order of
     * the list that holds them.
     */
    private String time;
    private int status;

    public ExpressDetailBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
        dest.writeString(time);
        // status is an int, so writeInt/readInt move it without a null tag, and an absent status
        // reads as 0.
        dest.writeInt(status);
    }

    @SuppressWarnings("unchecked")
    protected ExpressDetailBean(Parcel in) {
        super(in);
        content = in.readString();
        time = in.readString();
        status = in.readInt();
    }

    public static final Creator<ExpressDetailBean> CREATOR = new Creator<ExpressDetailBean>() {
        @Override
        public ExpressDetailBean createFromParcel(Parcel source) {
            return new ExpressDetailBean(source);
        }

        @Override
        public ExpressDetailBean[] newArray(int size) {
            return new ExpressDetailBean[size];
        }
    };
}
