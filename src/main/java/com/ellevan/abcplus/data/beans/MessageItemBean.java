/*
 * Carries one entry of a message list, holding a user, a conversation and its unread count, and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ellevan.abcplus.data.beans.im.Conversation;
import com.evratix.baseproject.base.BaseListBean;

public class MessageItemBean extends BaseListBean implements Parcelable {

    private UserInfoBean userInfo;
    private Conversation conversation;
    private int unReadMessageNums;

    public MessageItemBean() {
    }

    /**
     * Reads fields in the order writeToParcel writes them. The cast throws ClassCastException if
     * anything other than a Conversation was serialized at that position.
     */
    public MessageItemBean(Parcel in) {
        userInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
        conversation = (Conversation) in.readSerializable();
        unReadMessageNums = in.readInt();
    }

    public static final Creator<MessageItemBean> CREATOR = new Creator<MessageItemBean>() {
        @Override
        public MessageItemBean createFromParcel(Parcel in) {
            return new MessageItemBean(in);
        }

        @Override
        public MessageItemBean[] newArray(int size) {
            return new MessageItemBean[size];
        }
    };

    @Override
    public String toString() {
        return "MessageItemBean{" +
                "userInfo=" + userInfo +
                ", conversation=" + conversation +
                ", unReadMessageNums=" + unReadMessageNums +
                '}';
    }

    public Conversation getConversation() {
        return conversation;
    }


    public int getUnReadMessageNums() {
        return unReadMessageNums;
    }

    /**
     * Never returns null: a missing userInfo yields a new empty UserInfoBean on each call, and it
     * is not stored, so changes made to it are lost.
     */
    public UserInfoBean getUserInfo() {
        if (userInfo == null) {
            return new UserInfoBean();
        }
        return userInfo;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }


    public void setUnReadMessageNums(int unReadMessageNums) {
        this.unReadMessageNums = unReadMessageNums;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(userInfo, flags);
        // Conversation goes through Java serialization rather than Parcelable, so it only needs to
        // be Serializable.
        dest.writeSerializable(conversation);
        dest.writeInt(unReadMessageNums);
    }
}
