/*
 * Wraps a list of UserNoticeBean in the field data. The list is stored and returned as given, and
 * stays null until setData is called.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;
import java.util.List;

public class UserNoticeContainerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<UserNoticeBean> data;

    public UserNoticeContainerBean() {
    }

    public List<UserNoticeBean> getData() {
        return data;
    }

    public void setData(List<UserNoticeBean> data) {
        this.data = data;
    }
}
