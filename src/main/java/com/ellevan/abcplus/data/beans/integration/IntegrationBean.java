/*
 * Holds two long values, sum and frozen, and passes them as a Parcel or through Java
 * serialization. The parcel holds only these two longs, sum first and then frozen, and the Parcel
 * constructor reads them in that order.
 */
package com.ellevan.abcplus.data.beans.integration;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A user's coins.
 */
public class IntegrationBean implements Parcelable, Serializable {

    private static final long serialVersionUID = 1L;

    private long sum;
    /**
     * Nothing here relates sum to frozen, and either one can be set to any long, negatives
     * included.
     */
    private long frozen;

    public IntegrationBean() {
    }

    public long getSum() {
        return sum;
    }

    public void setSum(long sum) {
        this.sum = sum;
    }

    public long getFrozen() {
        return frozen;
    }

    public void setFrozen(long frozen) {
        this.frozen = frozen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sum);
        dest.writeLong(frozen);
    }

    @SuppressWarnings("unchecked")
    protected IntegrationBean(Parcel in) {
        sum = in.readLong();
        frozen = in.readLong();
    }

    public static final Creator<IntegrationBean> CREATOR = new Creator<IntegrationBean>() {
        @Override
        public IntegrationBean createFromParcel(Parcel source) {
            return new IntegrationBean(source);
        }

        @Override
        public IntegrationBean[] newArray(int size) {
            return new IntegrationBean[size];
        }
    };
}
