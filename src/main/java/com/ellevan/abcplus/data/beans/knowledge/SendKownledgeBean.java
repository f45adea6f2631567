/*
 * Carries the editable fields of a knowledge item, plus status and the two pin flags, for sending;
 * it is Serializable only. Every field is a boxed type, so each one starts null and stays null
 * unless set, instead of defaulting to 0 or false.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import java.io.Serializable;

/**
 * Changes sent for a knowledge item: its fields when created or edited, its status or its pinning.
 */
public class SendKownledgeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;
    private String subtitle;
    private String intro;
    /**
     * The cover is a String here, while KownledgeBean holds it as an ImageBean.
     */
    private String cover;
    private Long price;
    private Long score;
    private Long category_id;
    /**
     * This Integer and the two Boolean flags can be null, which is distinct from 0 and false. A
     * caller that sets only status leaves the other nine fields null.
     */
    private Integer status;
    private Boolean topped;
    private Boolean category_topped;

    public SendKownledgeBean() {
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Boolean getTopped() {
        return topped;
    }

    public void setTopped(Boolean topped) {
        this.topped = topped;
    }

    public Boolean getCategory_topped() {
        return category_topped;
    }

    public void setCategory_topped(Boolean category_topped) {
        this.category_topped = category_topped;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Long getPrice() {
        return price;
    }

    public void setPrice(Long price) {
        this.price = price;
    }

    public Long getScore() {
        return score;
    }

    public void setScore(Long score) {
        this.score = score;
    }

    public Long getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Long category_id) {
        this.category_id = category_id;
    }
}
