/*
 * Holds the access token and error code from a mini-program token reply. errcode is a primitive
 * int and reads 0 until set, while access_token stays null.
 */
package com.ellevan.abcplus.data.beans.miniprogram;

import java.io.Serializable;

/**
 * An access token of the mini-program service.
 */
public class MiniToken implements Serializable {

    private static final long serialVersionUID = 1L;

    private String access_token;
    private int errcode;

    public MiniToken() {
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }
}
