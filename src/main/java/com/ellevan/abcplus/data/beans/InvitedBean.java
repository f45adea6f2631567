/*
 * Serializable result holding the list of invited users plus two totals that are stored as given,
 * not computed from the list.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

/**
 * Users the user invited and what it earned.
 */
public class InvitedBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null until set; it can stay null if the source data has no users.
     */
    private List<UserInfoBean> users;
    /**
     * Kept on its own; it is not derived from users.size() and need not match it.
     */
    private int users_count;
    /**
     * A long, so totals past the int range still fit.
     */
    private long scores_count;

    public InvitedBean() {
    }

    public List<UserInfoBean> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfoBean> users) {
        this.users = users;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }

    public long getScores_count() {
        return scores_count;
    }

    public void setScores_count(long scores_count) {
        this.scores_count = scores_count;
    }
}
