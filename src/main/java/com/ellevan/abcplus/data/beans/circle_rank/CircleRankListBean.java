/*
 * Pairs a CircleListBean with an int rank and a string total, and parcels them after
 * BaseListBean's data. writeToParcel and the Parcel constructor share one order: superclass data,
 * then topic, rank and total.
 */
package com.ellevan.abcplus.data.beans.circle_rank;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.CircleListBean;
import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A circle's place in the reward ranking.
 */
public class CircleRankListBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private CircleListBean topic;
    private int rank;
    /**
     * Kept as a string, so nothing here parses or adds it up.
     */
    private String total;

    public CircleRankListBean() {
    }

    public CircleListBean getTopic() {
        return topic;
    }

    public void setTopic(CircleListBean topic) {
        this.topic = topic;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // topic goes through writeValue so a null topic survives, and the constructor reads it
        // with the class loader to resolve its recorded class.
        dest.writeValue(topic);
        dest.writeInt(rank);
        dest.writeString(total);
    }

    @SuppressWarnings("unchecked")
    protected CircleRankListBean(Parcel in) {
        super(in);
        topic = (CircleListBean) in.readValue(CircleRankListBean.class.getClassLoader());
        rank = in.readInt();
        total = in.readString();
    }

    /**
     * CREATOR rebuilds an instance through the protected constructor.
     */
    public static final Creator<CircleRankListBean> CREATOR = new Creator<CircleRankListBean>() {
        @Override
        public CircleRankListBean createFromParcel(Parcel source) {
            return new CircleRankListBean(source);
        }

        @Override
        public CircleRankListBean[] newArray(int size) {
            return new CircleRankListBean[size];
        }
    };
}
