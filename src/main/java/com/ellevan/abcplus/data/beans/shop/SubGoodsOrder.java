/*
 * A list of GoodsOrderBean that can itself go into a Parcel, by writing and reading its own
 * elements as a typed list through GoodsOrderBean.CREATOR.
 */
package com.ellevan.abcplus.data.beans.shop;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SubGoodsOrder extends ArrayList<GoodsOrderBean> implements Parcelable {
    private static final long serialVersionUID = -6311201255551611229L;

    public SubGoodsOrder() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes this list's own elements with a count first; the Parcel constructor reads back
        // into the same new instance, keeping element count and order.
        dest.writeTypedList(this);
    }

    public SubGoodsOrder(Parcel in) {
        // readTypedList fills this freshly created empty list, so no copy is made.
        in.readTypedList(this, GoodsOrderBean.CREATOR);
    }

    public static final Parcelable.Creator<SubGoodsOrder> CREATOR = new Parcelable.Creator<SubGoodsOrder>() {
        @Override
        public SubGoodsOrder createFromParcel(Parcel source) {
            return new SubGoodsOrder(source);
        }

        @Override
        public SubGoodsOrder[] newArray(int size) {
            return new SubGoodsOrder[size];
        }
    };
}
