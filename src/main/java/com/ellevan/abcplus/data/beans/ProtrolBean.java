/*
 * Serializable holder for one content string, reached through a getter and setter, and null until
 * set.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * The user agreement text.
 */
public class ProtrolBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;

    public ProtrolBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
