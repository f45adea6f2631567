/*
 * Wraps a single UserInfoBean, the rewarding user, which stays null until setUser is called.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * A reward of a feed.
 */
public class RewardsListBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfoBean user;

    public RewardsListBean() {
    }

    public UserInfoBean getUser() {
        return user;
    }

    public void setUser(UserInfoBean user) {
        this.user = user;
    }
}
