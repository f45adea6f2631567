/*
 * Carries one publish-permission flag, false unless set, with no parceling support.
 */
package com.ellevan.abcplus.data.beans.shop;

public class SendGoodsOrKownPermissionBean {
    private boolean can_publish;

    public boolean isCan_publish() {
        return can_publish;
    }

    public void setCan_publish(boolean can_publish) {
        this.can_publish = can_publish;
    }
}
