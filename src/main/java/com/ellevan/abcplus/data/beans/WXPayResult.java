package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * Outcome of a WeChat payment, posted to the screen that started it.
 */
public class WXPayResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code;

    public WXPayResult() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
