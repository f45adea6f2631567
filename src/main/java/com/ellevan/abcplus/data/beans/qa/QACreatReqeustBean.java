/*
 * Carries a question's title, content, offer and deleted flag for sending. It is Serializable
 * only, and all four fields are boxed, so any of them can be null.
 */
package com.ellevan.abcplus.data.beans.qa;

import java.io.Serializable;

/**
 * A question to publish or change.
 */
public class QACreatReqeustBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String content;
    private Long offer;
    private Boolean deleted;

    public QACreatReqeustBean() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getOffer() {
        return offer;
    }

    public void setOffer(Long offer) {
        this.offer = offer;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Sets all four fields in one call, in the order title, content, offer, deleted. The
     * no-argument constructor instead leaves all four null.
     */
    public QACreatReqeustBean(String title, String content, Long offer, Boolean deleted) {
        this.title = title;
        this.content = content;
        this.offer = offer;
        this.deleted = deleted;
    }
}
