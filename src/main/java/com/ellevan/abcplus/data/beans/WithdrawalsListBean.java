package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

public class WithdrawalsListBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private Long id;

    public WithdrawalsListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
    }

    @SuppressWarnings("unchecked")
    protected WithdrawalsListBean(Parcel in) {
        super(in);
        id = (Long) in.readValue(WithdrawalsListBean.class.getClassLoader());
    }

    public static final Creator<WithdrawalsListBean> CREATOR = new Creator<WithdrawalsListBean>() {
        @Override
        public WithdrawalsListBean createFromParcel(Parcel source) {
            return new WithdrawalsListBean(source);
        }

        @Override
        public WithdrawalsListBean[] newArray(int size) {
            return new WithdrawalsListBean[size];
        }
    };
}
