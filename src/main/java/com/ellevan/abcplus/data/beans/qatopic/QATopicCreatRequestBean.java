/*
 * Holds the title and description of a Q&A topic as a plain serializable value, filled through the
 * two-argument constructor or the setters; nothing here checks either field.
 */
package com.ellevan.abcplus.data.beans.qatopic;

import java.io.Serializable;

/**
 * A Q&A topic to create or change.
 */
public class QATopicCreatRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String description;

    public QATopicCreatRequestBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores both values as given, so null or empty text passes through unchanged.
     */
    public QATopicCreatRequestBean(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
