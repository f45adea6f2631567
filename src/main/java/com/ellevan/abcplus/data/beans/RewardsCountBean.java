/*
 * Two long totals, count and amount, with getters and setters and no other logic.
 */
package com.ellevan.abcplus.data.beans;

import java.io.Serializable;

/**
 * The reward totals of a feed.
 */
public class RewardsCountBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both are primitives, so an unset value reads as 0, never null.
     */
    private long count;
    private long amount;

    public RewardsCountBean() {
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
