package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * A notice to the user.
 */
public class UserNoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;


    public UserNoticeBean() {
    }
}
