/*
 * Holds the error code and message of a reply from the mini-program code service. errcode is a
 * primitive int, so it reads 0 until set, while errmsg stays null.
 */
package com.ellevan.abcplus.data.beans.miniprogram;

import java.io.Serializable;

/**
 * An error answer of the mini-program code service.
 */
public class MiniQRResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int errcode;
    private String errmsg;

    public MiniQRResponseBean() {
    }

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }
}
