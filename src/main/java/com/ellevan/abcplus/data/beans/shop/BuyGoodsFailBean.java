/*
 * Holds the error type and message the server returns when it turns an order down, as two plain
 * strings; nothing here maps the error type to a meaning or checks either value.
 */
package com.ellevan.abcplus.data.beans.shop;

import java.io.Serializable;

/**
 * Why the server refused an order.
 */
public class BuyGoodsFailBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String error_type;
    private String message;

    public BuyGoodsFailBean() {
    }

    public String getError_type() {
        return error_type;
    }

    public void setError_type(String error_type) {
        this.error_type = error_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
