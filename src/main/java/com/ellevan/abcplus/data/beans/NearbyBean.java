/*
 * Adds one UserInfoBean to the fields of BaseListBean and makes the pair Parcelable. writeToParcel
 * lets the base class write its part first and then appends the user. The Parcel constructor reads
 * back in the same order, so the two must always change together.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A user near the user.
 */
public class NearbyBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private UserInfoBean user;

    public NearbyBean() {
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue tags the value with its type, so readValue can rebuild it later, and a null
        // user round-trips as null.
        dest.writeValue(user);
    }

    @SuppressWarnings("unchecked")
    protected NearbyBean(Parcel in) {
        super(in);
        user = (UserInfoBean) in.readValue(NearbyBean.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild NearbyBean objects and arrays from a Parcel.
     */
    public static final Creator<NearbyBean> CREATOR = new Creator<NearbyBean>() {
        @Override
        public NearbyBean createFromParcel(Parcel source) {
            return new NearbyBean(source);
        }

        @Override
        public NearbyBean[] newArray(int size) {
            return new NearbyBean[size];
        }
    };
}
