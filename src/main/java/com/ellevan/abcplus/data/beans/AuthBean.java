/*
 * Holds a signed-in session: the access and refresh tokens, their lifetimes in seconds, the time
 * the tokens were requested, the user, and lists of permissions and feed types. The two expiry
 * checks compare System.currentTimeMillis() with token_request_time plus a lifetime scaled by
 * 1000, so token_request_time must be epoch milliseconds. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order, so the two must always change together.
 */
package com.ellevan.abcplus.data.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in session: tokens and the user.
 */
public class AuthBean implements Parcelable, Serializable {

    /**
     * Fixed version for Java serialization; changing it makes earlier serialized instances
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    private Long user_id;
    private String token;
    private String refresh_token;
    /**
     * Access-token lifetime in seconds; zero or a negative value makes getToken_is_expired always
     * return false.
     */
    private int expires;
    private int refresh_expires;
    /**
     * Epoch milliseconds, because both expiry checks compare it with System.currentTimeMillis().
     */
    private long token_request_time;
    private UserInfoBean user;
    private List<UserPermissions> userPermissions;
    private List<FeedTypeBean> feedTypeBeans;

    public AuthBean() {
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getRefresh_expires() {
        return refresh_expires;
    }

    public void setRefresh_expires(int refresh_expires) {
        this.refresh_expires = refresh_expires;
    }

    public long getToken_request_time() {
        return token_request_time;
    }

    public void setToken_request_time(long token_request_time) {
        this.token_request_time = token_request_time;
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }

    public List<UserPermissions> getUserPermissions() {
        return userPermissions;
    }

    public void setUserPermissions(List<UserPermissions> userPermissions) {
        this.userPermissions = userPermissions;
    }

    public List<FeedTypeBean> getFeedTypeBeans() {
        return feedTypeBeans;
    }

    public void setFeedTypeBeans(List<FeedTypeBean> feedTypeBeans) {
        this.feedTypeBeans = feedTypeBeans;
    }

    /** The access token's lifetime (expires, in seconds from token_request_time) has passed. */
    public boolean getToken_is_expired() {
        // The 1000L makes the product a long, so large lifetimes do not overflow int. Example:
        // expires 3600 and token_request_time 1,000,000 give 1,000,000 + 3,600,000 = 4,600,000, so
        // the token counts as expired only once the clock passes 4,600,000 ms.
        return expires > 0 && System.currentTimeMillis() > token_request_time + expires * 1000L;
    }

    /** The refresh token's lifetime (refresh_expires, in seconds) has passed. */
    public boolean getRefresh_token_is_expired() {
        // Uses the same token_request_time base as the access token, with its own lifetime.
        return refresh_expires > 0 && System.currentTimeMillis() > token_request_time + refresh_expires * 1000L;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps a null user_id, which writeLong cannot do. The write order here must
        // match the read order in AuthBean(Parcel).
        dest.writeValue(user_id);
        dest.writeString(token);
        dest.writeString(refresh_token);
        dest.writeInt(expires);
        dest.writeInt(refresh_expires);
        dest.writeLong(token_request_time);
        // writeValue works only if each value is a type Parcel supports; otherwise it throws at
        // runtime.
        dest.writeValue(user);
        dest.writeValue(userPermissions);
        dest.writeValue(feedTypeBeans);
    }

    @SuppressWarnings("unchecked")
    protected AuthBean(Parcel in) {
        // AuthBean's class loader is passed so Parcel can resolve the nested bean classes when it
        // reads them back.
        user_id = (Long) in.readValue(AuthBean.class.getClassLoader());
        token = in.readString();
        refresh_token = in.readString();
        expires = in.readInt();
        refresh_expires = in.readInt();
        token_request_time = in.readLong();
        user = (UserInfoBean) in.readValue(AuthBean.class.getClassLoader());
        userPermissions = (List<UserPermissions>) in.readValue(AuthBean.class.getClassLoader());
        feedTypeBeans = (List<FeedTypeBean>) in.readValue(AuthBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<AuthBean> CREATOR = new Creator<AuthBean>() {
        @Override
        public AuthBean createFromParcel(Parcel source) {
            return new AuthBean(source);
        }

        @Override
        public AuthBean[] newArray(int size) {
            return new AuthBean[size];
        }
    };
}
