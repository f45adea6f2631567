/*
 * Holds a gift's id, name, integer price and ImageBean effect icon as a Serializable bean, so it
 * can be passed through Java serialization.
 */
package com.ellevan.abcplus.data.beans;

import com.evratix.baseproject.base.ImageBean;

import java.io.Serializable;

/**
 * A gift that can be sent as a reward.
 */
public class GiftBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    /**
     * Primitive int, so a gift that never had a price set reads as 0 rather than null.
     */
    private int price;
    private ImageBean effect_icon;

    public GiftBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public ImageBean getEffect_icon() {
        return effect_icon;
    }

    public void setEffect_icon(ImageBean effect_icon) {
        this.effect_icon = effect_icon;
    }
}
