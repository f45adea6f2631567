/*
 * Holds one question with its text, offer, counters, the viewer's favourite flag, an adoption
 * flag, times, its author and its first answer, and parcels it for passing between Android
 * components. It extends BaseListBean, and the base class writes and reads its part first. The
 * parcel order is not the field declaration order. writeToParcel and the constructor must
 * therefore match each other, not the field list.
 */
package com.ellevan.abcplus.data.beans.qa;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.BaseListBean;

import java.io.Serializable;

/**
 * A question.
 */
public class QABean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed so it can be null; writeValue and readValue keep that null.
     */
    private Long id;
    private long author_id;
    private String title;
    private String content;
    private long offer;
    /**
     * Counts are int here, while KownledgeBean uses long for its counts.
     */
    private int comments_count;
    private int favorites_count;
    private boolean favorited;
    private String deleted_at;
    /** Whether the asker has adopted an answer. */
    private boolean adoption;
    private String created_at;
    private String updated_at;
    private UserInfoBean author;
    private DynamicDetailBean first_answer;

    public QABean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(long author_id) {
        this.author_id = author_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getOffer() {
        return offer;
    }

    public void setOffer(long offer) {
        this.offer = offer;
    }

    public int getComments_count() {
        return comments_count;
    }

    public void setComments_count(int comments_count) {
        this.comments_count = comments_count;
    }

    public int getFavorites_count() {
        return favorites_count;
    }

    public void setFavorites_count(int favorites_count) {
        this.favorites_count = favorites_count;
    }

    public boolean getFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public boolean getAdoption() {
        return adoption;
    }

    public void setAdoption(boolean adoption) {
        this.adoption = adoption;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getDeleted_at() {
        return deleted_at;
    }

    public void setDeleted_at(String deleted_at) {
        this.deleted_at = deleted_at;
    }

    public UserInfoBean getAuthor() {
        return author;
    }

    public void setAuthor(UserInfoBean author) {
        this.author = author;
    }

    public DynamicDetailBean getFirst_answer() {
        return first_answer;
    }

    public void setFirst_answer(DynamicDetailBean first_answer) {
        this.first_answer = first_answer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay first, matching super(in), so the base class's data leads the parcel.
        super.writeToParcel(dest, flags);
        // Written order: id, author_id, title, content, offer, the two counts, favorited,
        // deleted_at, author, first_answer, adoption, created_at, updated_at. Unlike the field
        // list, deleted_at comes before the nested objects and adoption comes after them.
        dest.writeValue(id);
        dest.writeLong(author_id);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(offer);
        dest.writeInt(comments_count);
        dest.writeInt(favorites_count);
        // Flags are one byte each, 1 for true and 0 for false.
        dest.writeByte((byte) (favorited ? 1 : 0));
        dest.writeString(deleted_at);
        dest.writeValue(author);
        dest.writeValue(first_answer);
        dest.writeByte((byte) (adoption ? 1 : 0));
        dest.writeString(created_at);
        dest.writeString(updated_at);
    }

    @SuppressWarnings("unchecked")
    protected QABean(Parcel in) {
        super(in);
        // Reads mirror the write order step for step. Reading adoption before first_answer, for
        // example, would take a byte where a tagged object was written and misread everything
        // after it.
        id = (Long) in.readValue(QABean.class.getClassLoader());
        author_id = in.readLong();
        title = in.readString();
        content = in.readString();
        offer = in.readLong();
        comments_count = in.readInt();
        favorites_count = in.readInt();
        favorited = in.readByte() != 0;
        deleted_at = in.readString();
        author = (UserInfoBean) in.readValue(QABean.class.getClassLoader());
        first_answer = (DynamicDetailBean) in.readValue(QABean.class.getClassLoader());
        // Any non-zero byte reads as true.
        adoption = in.readByte() != 0;
        created_at = in.readString();
        updated_at = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild questions. createFromParcel
     * runs the protected constructor, which reads the base class part first.
     */
    public static final Creator<QABean> CREATOR = new Creator<QABean>() {
        @Override
        public QABean createFromParcel(Parcel source) {
            return new QABean(source);
        }

        @Override
        public QABean[] newArray(int size) {
            return new QABean[size];
        }
    };
}
