/*
 * Carries the fields of a request to order a knowledge item. It is Serializable only, with no
 * parcel code. Every field is boxed, so any of them can be left null when not set.
 */
package com.ellevan.abcplus.data.beans.knowledge;

import java.io.Serializable;

/**
 * An order to create for a knowledge item.
 */
public class CreateKownRequestBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long knowledge_id;
    /**
     * Integer rather than int, so an unset score stays null instead of reading as 0.
     */
    private Integer pay_score;
    private String pay_method;
    private Long address_id;
    private String user_remark;

    public CreateKownRequestBean() {
    }

    public Long getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(Long knowledge_id) {
        this.knowledge_id = knowledge_id;
    }

    public Integer getPay_score() {
        return pay_score;
    }

    public void setPay_score(Integer pay_score) {
        this.pay_score = pay_score;
    }

    public String getPay_method() {
        return pay_method;
    }

    public void setPay_method(String pay_method) {
        this.pay_method = pay_method;
    }

    public Long getAddress_id() {
        return address_id;
    }

    public void setAddress_id(Long address_id) {
        this.address_id = address_id;
    }

    public String getUser_remark() {
        return user_remark;
    }

    public void setUser_remark(String user_remark) {
        this.user_remark = user_remark;
    }
}
