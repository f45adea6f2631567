package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

public class WalletBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public WalletBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
