/*
 * Holds the order status codes as string constants, each one equal to its own name. The codes are
 * grouped by prefix: PS_, EP_, RF_, and RT_ with its RT_NEGO_ subgroup, while COMMENTED stands
 * alone. Since they are plain strings, status values must be compared with equals, not by
 * reference.
 */
package com.ellevan.abcplus.modules.shop.goods.order.status;

/**
 * Status codes of a goods order.
 */
public class GoodsOrderStatus {


    public static final String PS_UNPAID = "PS_UNPAID";
    public static final String PS_SUCCEEDED = "PS_SUCCEEDED";
    public static final String PS_EXPIRED = "PS_EXPIRED";
    public static final String PS_CLOSE = "PS_CLOSE";
    public static final String PS_CANCEL = "PS_CANCEL";
    public static final String EP_SEND = "EP_SEND";
    public static final String EP_SIGNED = "EP_SIGNED";
    public static final String EP_TIMEOUT = "EP_TIMEOUT";
    public static final String RF_APPLY = "RF_APPLY";
    public static final String RF_AGREE = "RF_AGREE";
    public static final String RF_REFUSE = "RF_REFUSE";
    public static final String RF_FINISH = "RF_FINISH";
    public static final String RF_OTHER = "RF_OTHER";
    public static final String RF_FAILED = "RF_FAILED";
    public static final String RT_APPLY = "RT_APPLY";
    public static final String RT_REFUND = "RT_REFUND";
    public static final String RT_AGREE = "RT_AGREE";
    public static final String RT_REFUSE = "RT_REFUSE";
    public static final String RT_SENDOUT = "RT_SENDOUT";
    public static final String RT_TIMEOUT = "RT_TIMEOUT";
    /**
     * The value matches the name letter for letter, spelling included, so any status text compared
     * with it must use the same spelling.
     */
    public static final String RT_CONFRIM_REFUND = "RT_CONFRIM_REFUND";
    public static final String RT_OTHER = "RT_OTHER";
    public static final String RT_FINISH = "RT_FINISH";
    public static final String RT_FAILED = "RT_FAILED";
    public static final String RT_CONFRIM_TIMEOUT = "RT_CONFRIM_TIMEOUT";
    public static final String RT_CONFRIM_NEGOTIATE = "RT_CONFRIM_NEGOTIATE";
    public static final String RT_NEGO_APPLY = "RT_NEGO_APPLY";

    public static final String RT_NEGO_AGREE = "RT_NEGO_AGREE";

    public static final String RT_NEGO_REFUSE = "RT_NEGO_REFUSE";

    public static final String RT_NEGO_FINISH = "RT_NEGO_FINISH";

    public static final String RT_NEGO_OTHER = "RT_NEGO_OTHER";

    public static final String RT_NEGO_FAILED = "RT_NEGO_FAILED";

    /**
     * The only code without a group prefix.
     */
    public static final String COMMENTED = "COMMENTED";
}
