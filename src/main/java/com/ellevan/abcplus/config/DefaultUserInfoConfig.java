package com.ellevan.abcplus.config;

import android.content.Context;

import com.ellevan.abcplus.data.beans.UserInfoBean;

/**
 * The user info shown for a user who is not cached yet.
 */
public class DefaultUserInfoConfig {

    /** A user with the given id, named by it, until the server's copy arrives. */
    public static UserInfoBean getDefaultUserInfo(Context context, long userId) {
        return new UserInfoBean(userId, String.valueOf(userId));
    }
}
