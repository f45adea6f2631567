/*
 * Runs the comment-blocking checks against a real DynamicDetailBeanGreenDaoImpl on the Robolectric
 * application. The store starts empty, gets one queued comment tied to knowledge 3, and that
 * comment is then marked as sent.
 */
package com.ellevan.abcplus.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean;
import com.ellevan.abcplus.data.beans.shop.GoodsBean;
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A comment still in the local send queue blocks a new comment on the same goods or knowledge. */
@RunWith(RobolectricTestRunner.class)
public class KownledgeUtilsTest {

    @Test
    public void aQueuedCommentBlocksUntilItIsSent() {
        DynamicDetailBeanGreenDaoImpl dao = new DynamicDetailBeanGreenDaoImpl(RuntimeEnvironment.getApplication());
        KownledgeBean kownledge = new KownledgeBean();
        kownledge.setId(3L);
        GoodsBean goods = new GoodsBean();
        goods.setId(5L);
        KownledgeOrderBean order = new KownledgeOrderBean();
        order.setKnowledge(kownledge);
        // With an empty store, nothing blocks.
        assertFalse(KownledgeUtils.checkKownledgeSendingOrSendFailedComment(kownledge, dao));

        DynamicDetailBean queued = new DynamicDetailBean();
        queued.setFeed_mark(1L);
        // State 0 is not the sent state, so this comment still counts as pending.
        queued.setState(0);
        queued.setKnowledge(kownledge);
        dao.saveSingleData(queued);
        assertTrue(KownledgeUtils.checkKownledgeSendingOrSendFailedComment(kownledge, dao));
        // An order is blocked through the knowledge it holds.
        assertTrue(KownledgeUtils.checkKownledgeOrderSendingOrSendFailedComment(order, dao));
        // Goods 5 has no comment of its own, and a knowledge comment does not block goods.
        assertFalse(ShopUtils.checkGoodsSendingOrSendFailedComment(goods, dao));

        queued.setState(ShopUtils.DYNAMIC_SEND_SUCCESS);
        // The test relies on this save of the same bean replacing the stored row; a second state-0
        // row would keep the block.
        dao.saveSingleData(queued);
        assertFalse(KownledgeUtils.checkKownledgeSendingOrSendFailedComment(kownledge, dao));
    }
}
