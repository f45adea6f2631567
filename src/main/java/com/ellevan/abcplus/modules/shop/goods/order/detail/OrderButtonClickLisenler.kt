/*
 * Declares the callbacks an order detail screen gets when a button on one order line is pressed:
 * refund, return, negotiated refund, comment, and viewing earlier applications. All of them
 * receive the order bean and its list position, so the handler can act on that order and refresh
 * its row.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean

interface OrderButtonClickLisenler {

    fun handleRefundClick(goodsOrderBean: GoodsOrderBean, position: Int)

    fun handleReturnClick(goodsOrderBean: GoodsOrderBean, position: Int)

    /**
     * The three look-up callbacks also carry the isShopper flag, passed through unchanged from the
     * caller.
     */
    fun lookApplyForReturnInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean)

    fun lookApplyNegotiateRefundInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean)

    fun lookApplyRefundInfoClick(goodsOrderBean: GoodsOrderBean, position: Int, isShopper: Boolean)

    /**
     * The three apply callbacks also carry refundCount and remainChance, which the caller supplies
     * with the click.
     */
    fun applyForReturnClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int)

    fun applyNegotiateRefundClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int)

    fun applyRefundClick(goodsOrderBean: GoodsOrderBean, position: Int, refundCount: Int, remainChance: Int)

    fun commentClick(goodsOrderBean: GoodsOrderBean, position: Int)


}
