/*
 * Carries a third-party provider name and its access token between Android components as a
 * Parcelable, and can also go through Java serialization. writeToParcel and the Parcel constructor
 * must keep the same field order, provider then access_token, since a Parcel holds no field names.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A third-party sign-in to bind.
 */
public class ThridInfoBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private String provider;
    private String access_token;

    public ThridInfoBean() {
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Swapping these two writes without swapping the reads would put the token into provider
        // and the provider into access_token.
        dest.writeString(provider);
        dest.writeString(access_token);
    }

    @SuppressWarnings("unchecked")
    protected ThridInfoBean(Parcel in) {
        provider = in.readString();
        access_token = in.readString();
    }

    public static final Creator<ThridInfoBean> CREATOR = new Creator<ThridInfoBean>() {
        @Override
        public ThridInfoBean createFromParcel(Parcel source) {
            return new ThridInfoBean(source);
        }

        @Override
        public ThridInfoBean[] newArray(int size) {
            return new ThridInfoBean[size];
        }
    };
}
