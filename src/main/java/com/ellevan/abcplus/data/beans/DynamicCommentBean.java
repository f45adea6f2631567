/*
 * Holds one comment as Gson fills it and as DynamicCommentBeanDao stores it, with its nested
 * replies kept in replys. The same object is also passed between Android components as a
 * Parcelable. writeToParcel first lets BaseListBean write its own part and then writes each field
 * in a fixed order. The protected Parcel constructor reads them back in exactly that order, so a
 * field added to one must be added at the same place in the other.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.evratix.baseproject.base.BaseListBean;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a feed. A comment being sent is kept locally under its comment_mark.
 */
public class DynamicCommentBean extends BaseListBean {

    private static final long serialVersionUID = 1L;

    /**
     * DynamicCommentBeanDao uses this as the table's primary key and writes the new row id into it
     * after an insert.
     */
    private Long comment_mark;
    private Long comment_id;
    private Long feed_mark;
    private Long user_id;
    /**
     * These are primitives, so they stay 0 when unset and map to NOT NULL columns; the boxed Long
     * fields above can be null.
     */
    private long pid;
    private long reply_id;
    private long reply_to_user_id;
    private String comment_content;
    private String created_at;
    private String city;
    private int reply_count;
    private int state;
    /**
     * Parcelled as one byte, 1 for true and 0 for false.
     */
    private boolean pinned;
    private String errorMsg;
    /**
     * Gson reads the JSON key "user" into this field, and "reply_user" into replyUser; other
     * fields use their own names as keys.
     */
    @SerializedName("user")
    private UserInfoBean commentUser;
    @SerializedName("reply_user")
    private UserInfoBean replyUser;
    /**
     * Each reply is a DynamicCommentBean itself; the DAO keeps the whole list as one JSON text
     * column, not as separate rows.
     */
    private List<DynamicCommentBean> replys;

    public DynamicCommentBean() {
    }

    public Long getComment_mark() {
        return comment_mark;
    }

    public void setComment_mark(Long comment_mark) {
        this.comment_mark = comment_mark;
    }

    public Long getComment_id() {
        return comment_id;
    }

    public void setComment_id(Long comment_id) {
        this.comment_id = comment_id;
    }

    public Long getFeed_mark() {
        return feed_mark;
    }

    public void setFeed_mark(Long feed_mark) {
        this.feed_mark = feed_mark;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getReply_id() {
        return reply_id;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public long getReply_to_user_id() {
        return reply_to_user_id;
    }

    public void setReply_to_user_id(long reply_to_user_id) {
        this.reply_to_user_id = reply_to_user_id;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getReply_count() {
        return reply_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public UserInfoBean getCommentUser() {
        return commentUser;
    }

    public void setCommentUser(UserInfoBean commentUser) {
        this.commentUser = commentUser;
    }

    public UserInfoBean getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(UserInfoBean replyUser) {
        this.replyUser = replyUser;
    }

    public List<DynamicCommentBean> getReplys() {
        return replys;
    }

    public void setReplys(List<DynamicCommentBean> replys) {
        this.replys = replys;
    }

    /** The commenter as the list shows him; not stored. */
    public UserInfoBean getCommentUserNoDB() {
        return commentUser;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to flag.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseListBean's part goes first, matching super(in) at the start of the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        // writeValue tags each value with its type, so a null Long or object comes back as null
        // from readValue.
        dest.writeValue(comment_mark);
        dest.writeValue(comment_id);
        dest.writeValue(feed_mark);
        dest.writeValue(user_id);
        // Primitive longs are written raw and cannot be null.
        dest.writeLong(pid);
        dest.writeLong(reply_id);
        dest.writeLong(reply_to_user_id);
        dest.writeString(comment_content);
        dest.writeString(created_at);
        dest.writeString(city);
        dest.writeInt(reply_count);
        dest.writeInt(state);
        dest.writeByte((byte) (pinned ? 1 : 0));
        dest.writeString(errorMsg);
        dest.writeValue(commentUser);
        dest.writeValue(replyUser);
        // writeValue writes a List element by element, each again through writeValue, so nested
        // replies are written by this same method.
        dest.writeValue(replys);
    }

    @SuppressWarnings("unchecked")
    protected DynamicCommentBean(Parcel in) {
        super(in);
        // Each readValue uses this class's loader to resolve the classes named in the parcel, such
        // as UserInfoBean for the nested users.
        comment_mark = (Long) in.readValue(DynamicCommentBean.class.getClassLoader());
        comment_id = (Long) in.readValue(DynamicCommentBean.class.getClassLoader());
        feed_mark = (Long) in.readValue(DynamicCommentBean.class.getClassLoader());
        user_id = (Long) in.readValue(DynamicCommentBean.class.getClassLoader());
        pid = in.readLong();
        reply_id = in.readLong();
        reply_to_user_id = in.readLong();
        comment_content = in.readString();
        created_at = in.readString();
        city = in.readString();
        reply_count = in.readInt();
        state = in.readInt();
        // Any nonzero byte reads as true, matching the 1 or 0 written above.
        pinned = in.readByte() != 0;
        errorMsg = in.readString();
        commentUser = (UserInfoBean) in.readValue(DynamicCommentBean.class.getClassLoader());
        replyUser = (UserInfoBean) in.readValue(DynamicCommentBean.class.getClassLoader());
        // The cast is unchecked, as readValue returns a plain List whose element types come from
        // the parcel.
        replys = (List<DynamicCommentBean>) in.readValue(DynamicCommentBean.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a Parcel; it is also what lets the
     * nested replies be read back.
     */
    public static final Creator<DynamicCommentBean> CREATOR = new Creator<DynamicCommentBean>() {
        @Override
        public DynamicCommentBean createFromParcel(Parcel source) {
            return new DynamicCommentBean(source);
        }

        @Override
        public DynamicCommentBean[] newArray(int size) {
            return new DynamicCommentBean[size];
        }
    };
}
