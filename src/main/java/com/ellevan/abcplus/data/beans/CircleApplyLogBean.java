/*
 * A request to join a circle, holding the request id and the applying user, and passed as a
 * Parcelable through BaseListBean. writeToParcel writes the base class data first and then the two
 * fields; the Parcel constructor reads them back in that same order.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A request to join a circle.
 */
public class CircleApplyLogBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private Long id;
    private UserInfoBean user;

    public CircleApplyLogBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
        // The base class data goes first, matching the super(in) call that starts the read.
        super.writeToParcel(dest, flags);
        // writeValue keeps a null id; id and user must be read back in this order.
        dest.writeValue(id);
        dest.writeValue(user);
    }

    @SuppressWarnings("unchecked")
    protected CircleApplyLogBean(Parcel in) {
        // Must run before the fields below so the parcel position lines up with what writeToParcel
        // wrote.
        super(in);
        id = (Long) in.readValue(CircleApplyLogBean.class.getClassLoader());
        user = (UserInfoBean) in.readValue(CircleApplyLogBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR; it builds instances through the Parcel constructor.
     */
    public static final Creator<CircleApplyLogBean> CREATOR = new Creator<CircleApplyLogBean>() {
        @Override
        public CircleApplyLogBean createFromParcel(Parcel source) {
            return new CircleApplyLogBean(source);
        }

        @Override
        public CircleApplyLogBean[] newArray(int size) {
            return new CircleApplyLogBean[size];
        }
    };
}
