/*
 * Carries a chapter's title, free and paid text, publish flag and owning knowledge id for sending.
 * It is Serializable only and has no parcel code.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import java.io.Serializable;

/**
 * A chapter to publish or change.
 */
public class SendChapterBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it can be left null, while published is a primitive that is false until set.
     */
    private Long knowledge_id;
    /**
     * Unlike ChapterBean, this class has no id, sequence or has_paid_content.
     */
    private String title;
    private String free_content;
    private String paid_content;
    private boolean published;

    public SendChapterBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFree_content() {
        return free_content;
    }

    public void setFree_content(String free_content) {
        this.free_content = free_content;
    }

    public String getPaid_content() {
        return paid_content;
    }

    public void setPaid_content(String paid_content) {
        this.paid_content = paid_content;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public Long getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(Long knowledge_id) {
        this.knowledge_id = knowledge_id;
    }
}
