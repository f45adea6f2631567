/*
 * Carries one Q&A topic with its creator, feed count and latest feed, and moves it between Android
 * components as a Parcel. writeToParcel and the protected Parcel constructor must handle the
 * fields in the same order, after the BaseListBean part, because a Parcel is read back strictly in
 * the order it was written. Nullable members go through writeValue/readValue, which store a type
 * tag so that null comes back as null.
 */
package com.ellevan.abcplus.data.beans.qatopic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A Q&A topic.
 */
public class QATopicListBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String title;
    private String description;
    private UserInfoBean creator;
    /**
     * CountsBean implements only Serializable, so writeValue stores it as a serialized object
     * rather than through a Parcelable creator.
     */
    private QATopicListBean.CountsBean counts;
    private DynamicDetailBean last_feed;

    public QATopicListBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserInfoBean getCreator() {
        return creator;
    }

    public void setCreator(UserInfoBean creator) {
        this.creator = creator;
    }

    public QATopicListBean.CountsBean getCounts() {
        return counts;
    }

    public void setCounts(QATopicListBean.CountsBean counts) {
        this.counts = counts;
    }

    public DynamicDetailBean getLast_feed() {
        return last_feed;
    }

    public void setLast_feed(DynamicDetailBean last_feed) {
        this.last_feed = last_feed;
    }

    public static class CountsBean implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * Primitive, so a count missing from the source reads as 0 rather than null.
         */
        private long feeds;

        public long getFeeds() {
            return feeds;
        }

        public void setFeeds(long feeds) {
            this.feeds = feeds;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class's data goes first and the constructor below reads it first with
        // super(in); swapping either side would shift every later field.
        super.writeToParcel(dest, flags);
        dest.writeValue(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeValue(creator);
        dest.writeValue(counts);
        dest.writeValue(last_feed);
    }

    @SuppressWarnings("unchecked")
    protected QATopicListBean(Parcel in) {
        super(in);
        // The class loader lets readValue find the classes of nested objects written by
        // writeValue; the cast throws ClassCastException if the stored value has another type.
        id = (Long) in.readValue(QATopicListBean.class.getClassLoader());
        title = in.readString();
        description = in.readString();
        creator = (UserInfoBean) in.readValue(QATopicListBean.class.getClassLoader());
        counts = (QATopicListBean.CountsBean) in.readValue(QATopicListBean.class.getClassLoader());
        last_feed = (DynamicDetailBean) in.readValue(QATopicListBean.class.getClassLoader());
    }

    /**
     * Android finds this field by name to rebuild instances; createFromParcel hands the Parcel to
     * the protected constructor, and newArray only allocates an array of nulls of the given size.
     */
    public static final Creator<QATopicListBean> CREATOR = new Creator<QATopicListBean>() {
        @Override
        public QATopicListBean createFromParcel(Parcel source) {
            return new QATopicListBean(source);
        }

        @Override
        public QATopicListBean[] newArray(int size) {
            return new QATopicListBean[size];
        }
    };
}
