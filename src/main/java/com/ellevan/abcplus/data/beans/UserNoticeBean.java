/*
 * Holds one notice as plain string fields, each with a getter and setter. It is Serializable so it
 * can be passed whole, and UserNoticeContainerBean carries a list of these.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * A notice to the user.
 */
public class UserNoticeBean implements Serializable {

    private static final long serialVersionUID = 1L;


    private String id;
    /** 通知正文 */
    private String content;
    /**
     * Kept as the raw string it arrives as; nothing here parses it into a date.
     */
    private String created_at;

    public UserNoticeBean() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
