/*
 * Serializable holder for a single UserInfoBean, reached through a plain getter and setter; the
 * field is null until set.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * A row of the friends list.
 */
public class MessageItemBeanV2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfoBean userInfo;

    public MessageItemBeanV2() {
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
