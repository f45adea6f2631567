package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

public class WalletBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    /** Money the user holds, in fen. */
    private long balance;
    /** Of that, the fen held back by withdrawals not yet handled. */
    private long frozen;

    public WalletBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public long getFrozen() {
        return frozen;
    }

    public void setFrozen(long frozen) {
        this.frozen = frozen;
    }
}
