/*
 * Reports whether a knowledge item, given directly or through an order, has a comment still
 * sending or failed in the local queue. The cache scan is handed to ShopUtils with its goods flag
 * set to false.
 */
package com.ellevan.abcplus.utils;

import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;

/**
 * Knowledge helpers: whether a comment on a knowledge item is still in the local send queue.
 */
public final class KownledgeUtils {
    private KownledgeUtils() {
    }

    public static boolean checkKownledgeSendingOrSendFailedComment(KownledgeBean kownledgeBean, DynamicDetailBeanGreenDaoImpl dao) {
        return kownledgeBean != null && ShopUtils.hasUnsentComment(dao, kownledgeBean.getId(), false);
    }

    public static boolean checkKownledgeOrderSendingOrSendFailedComment(KownledgeOrderBean order, DynamicDetailBeanGreenDaoImpl dao) {
        // An order without a knowledge item yields false before the dao is read.
        return order != null && order.getKnowledge() != null
                && ShopUtils.hasUnsentComment(dao, order.getKnowledge().getId(), false);
    }
}
