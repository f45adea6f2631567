/*
 * Holds the text and images of an appeal, with a refusal held as another GoodsOrderAppealBean in
 * refusal_reason, so the structure can nest. It is Serializable only, so when an order is
 * parcelled it goes through Java serialization with its images and any nested refusal, which must
 * therefore be serializable too.
 */
package com.ellevan.abcplus.data.beans.shop;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;
import java.util.List;

/**
 * The buyer's appeal to the platform about an order, or the platform's refusal of it.
 */
public class GoodsOrderAppealBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private GoodsOrderAppealBean refusal_reason;
    private List<ImageBean> images;

    public GoodsOrderAppealBean() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
}
