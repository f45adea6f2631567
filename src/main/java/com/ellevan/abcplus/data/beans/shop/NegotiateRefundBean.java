/*
 * Serializable holder of one refund negotiation round, built with the no-argument constructor and
 * filled through setters; each setter stores the given reference as is, so the images list stays
 * shared with the caller.
 */
package com.ellevan.abcplus.data.beans.shop;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * One round of a refund negotiation.
 */
public class NegotiateRefundBean implements Serializable {

    /**
     * Fixed version id; changing it makes Java serialization reject instances that were written
     * under the old value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it stays null until set, while pay_amount and pay_score default to 0.
     */
    private Long id;
    private String reason;
    private GoodsOrderAppealBean refusal_reason;
    private List<ImageBean> images;
    private long pay_amount;
    private long pay_score;

    public NegotiateRefundBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public GoodsOrderAppealBean getRefusal_reason() {
        return refusal_reason;
    }

    public void setRefusal_reason(GoodsOrderAppealBean refusal_reason) {
        this.refusal_reason = refusal_reason;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public void setImages(List<ImageBean> images) {
        this.images = images;
    }

    public long getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(long pay_amount) {
        this.pay_amount = pay_amount;
    }

    public long getPay_score() {
        return pay_score;
    }

    public void setPay_score(long pay_score) {
        this.pay_score = pay_score;
    }
}
