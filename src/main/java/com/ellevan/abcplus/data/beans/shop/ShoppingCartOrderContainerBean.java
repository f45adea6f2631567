/*
 * Serializable holder pairing one shopkeeper's UserInfoBean with that shop's cart lines; the list
 * is kept by reference and stays null until setCommodities is called.
 */
package com.ellevan.abcplus.data.beans.shop;

import com.ellevan.abcplus.data.beans.UserInfoBean;

import java.io.Serializable;
import java.util.List;

/**
 * The cart lines of one shop.
 */
public class ShoppingCartOrderContainerBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserInfoBean shopkeeper;
    /**
     * The getter returns this stored list itself, so callers can change the container's contents
     * through it.
     */
    private List<ShoppingCartOrderBean> commodities;

    public ShoppingCartOrderContainerBean() {
    }

    public UserInfoBean getShopkeeper() {
        return shopkeeper;
    }

    public void setShopkeeper(UserInfoBean shopkeeper) {
        this.shopkeeper = shopkeeper;
    }

    public List<ShoppingCartOrderBean> getCommodities() {
        return commodities;
    }

    public void setCommodities(List<ShoppingCartOrderBean> commodities) {
        this.commodities = commodities;
    }
}
