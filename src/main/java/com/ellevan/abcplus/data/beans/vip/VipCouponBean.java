/*
 * A read-only view of a member coupon: this class gives its fields getters but no setters.
 * isAvailable turns the status string into a flag.
 */
package com.ellevan.abcplus.data.beans.vip;

import java.io.Serializable;

/**
 * @Describe 显示会员是否有优惠的实体
 */

public class VipCouponBean implements Serializable {

    private String channel_code;
    private int    amount;
    private String description;
    private String status;
    private long   id;
    private String name;
    private String expires_at;
    private String used_at;

    public int getAmount() {
        return amount;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public String getDescription() {
        return description;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getUsed_at() {
        return used_at;
    }

    /**
     * Makes an exact, case-sensitive match on "available". The constant is the receiver of equals,
     * so a null status gives false and does not throw.
     */
    public boolean isAvailable() {
        return "available".equals(status);
    }
}
