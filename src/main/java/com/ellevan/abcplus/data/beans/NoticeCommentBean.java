/*
 * Holds one comment notice that Gson fills from JSON and that moves between Android components as
 * a Parcelable. SerializedName alternates let fields accept two JSON shapes; for example, the
 * comment id can arrive as comment_id or id, and the text as comment_content or body. The Parcel
 * constructor and writeToParcel share one fixed order: BaseListBean state first, then three
 * nullable Longs each behind a presence byte, then strings, ids and the two nested users. A field
 * added to one of them must be added at the same position in the other.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.evratix.baseproject.base.BaseListBean;

public class NoticeCommentBean extends BaseListBean implements Parcelable {

    /**
     * Boxed so an absent id stays null rather than 0; that is why the parcel format writes it
     * behind a presence flag.
     */
    @SerializedName(value = "comment_id", alternate = {"id"})
    private Long comment_id;

    private Long feed_mark;
    private Long comment_mark;
    private String created_at;
    private String updated_at;
    @SerializedName(value = "comment_content", alternate = {"body"})
    private String comment_content;

    /**
     * Primitive ids hold 0 when the JSON omits them, so a 0 cannot be told apart from a missing
     * value.
     */
    private long user_id;
    @SerializedName(value = "feed_user_id", alternate = {"target_user"})
    private long feed_user_id;
    /**
     * Nested user objects from the JSON user and reply keys. Either can be null, and
     * writeParcelable and readParcelable carry that null across.
     */
    @SerializedName("user")
    private UserInfoBean commentUser;
    @SerializedName(value = "reply_to_user_id", alternate = {"reply_user"})
    private long reply_to_user_id;
    @SerializedName("reply")
    private UserInfoBean replyUser;
    private long pid;
    private long reply_id;

    public NoticeCommentBean() {
    }

    public NoticeCommentBean(Parcel in) {
        // Superclass state is read first because writeToParcel writes it first.
        super(in);
        // A 0 presence byte means the Long was null and no long follows; a 1 means the next long
        // holds the value, so comment_id 42 is read as 1 followed by 42.
        if (in.readByte() == 0) {
            comment_id = null;
        } else {
            comment_id = in.readLong();
        }
        if (in.readByte() == 0) {
            feed_mark = null;
        } else {
            feed_mark = in.readLong();
        }
        if (in.readByte() == 0) {
            comment_mark = null;
        } else {
            comment_mark = in.readLong();
        }
        created_at = in.readString();
        updated_at = in.readString();
        comment_content = in.readString();
        // feed_user_id comes before user_id here, unlike their declaration order; this order must
        // match writeToParcel exactly.
        feed_user_id = in.readLong();
        user_id = in.readLong();
        commentUser = in.readParcelable(UserInfoBean.class.getClassLoader());
        reply_to_user_id = in.readLong();
        replyUser = in.readParcelable(UserInfoBean.class.getClassLoader());
        pid = in.readLong();
        reply_id = in.readLong();
    }

    public static final Creator<NoticeCommentBean> CREATOR = new Creator<NoticeCommentBean>() {
        @Override
        public NoticeCommentBean createFromParcel(Parcel in) {
            return new NoticeCommentBean(in);
        }

        @Override
        public NoticeCommentBean[] newArray(int size) {
            return new NoticeCommentBean[size];
        }
    };

    public UserInfoBean getCommentUser() {
        return commentUser;
    }

    public String getComment_content() {
        return comment_content;
    }

    public Long getComment_id() {
        return comment_id;
    }

    public Long getComment_mark() {
        return comment_mark;
    }

    public String getCreated_at() {
        return created_at;
    }


    public Long getFeed_mark() {
        return feed_mark;
    }

    public long getFeed_user_id() {
        return feed_user_id;
    }

    public long getPid() {
        return pid;
    }

    public UserInfoBean getReplyUser() {
        return replyUser;
    }

    public long getReply_id() {
        return reply_id;
    }

    public long getReply_to_user_id() {
        return reply_to_user_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setCommentUser(UserInfoBean commentUser) {
        this.commentUser = commentUser;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
    }

    public void setComment_id(Long comment_id) {
        this.comment_id = comment_id;
    }

    public void setComment_mark(Long comment_mark) {
        this.comment_mark = comment_mark;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFeed_mark(Long feed_mark) {
        this.feed_mark = feed_mark;
    }

    public void setFeed_user_id(long feed_user_id) {
        this.feed_user_id = feed_user_id;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setReplyUser(UserInfoBean replyUser) {
        this.replyUser = replyUser;
    }

    public void setReply_id(long reply_id) {
        this.reply_id = reply_id;
    }

    public void setReply_to_user_id(long reply_to_user_id) {
        this.reply_to_user_id = reply_to_user_id;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Mirrors the Parcel constructor: a null Long writes only the 0 byte and a non-null one
        // writes 1 and then the value, so the reader relies on the flag to know whether a long
        // follows.
        if (comment_id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(comment_id);
        }
        if (feed_mark == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(feed_mark);
        }
        if (comment_mark == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(comment_mark);
        }
        dest.writeString(created_at);
        dest.writeString(updated_at);
        dest.writeString(comment_content);
        dest.writeLong(feed_user_id);
        dest.writeLong(user_id);
        dest.writeParcelable(commentUser, flags);
        dest.writeLong(reply_to_user_id);
        dest.writeParcelable(replyUser, flags);
        dest.writeLong(pid);
        dest.writeLong(reply_id);
    }
}
