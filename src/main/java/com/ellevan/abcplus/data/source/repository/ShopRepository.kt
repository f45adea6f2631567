/*
 * Wraps the shop client taken from the injected ServiceManager and exposes its goods, order,
 * express, refund, merchant, brand and shopping-cart calls as RxJava 1 Observables. Most methods
 * forward their arguments unchanged and add subscribeOn(io) and observeOn(mainThread), so the
 * request runs on the IO scheduler and results reach subscribers on the Android main thread. A few
 * methods change data before or after the call: goods create and update rewrite fields of the
 * passed bean, goods detail reorders media through the companion's sortVideoFirst, and shelving
 * and multi-order confirm build a request map. getGoodsCategories, getShoppingCartList and
 * getGoodsOrderSubtitles do not add the main-thread hop, so their callers pick the delivery
 * thread.
 */
package com.ellevan.abcplus.data.source.repository

import android.annotation.SuppressLint
import com.ellevan.abcplus.data.beans.WXPayInfo
import com.ellevan.abcplus.data.beans.shop.ExpressCompany
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.MerchantInfoBean
import com.ellevan.abcplus.data.beans.shop.MerchantInfoCheckBean
import com.ellevan.abcplus.data.beans.shop.SendExpressBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.beans.shop.request.CreatOrderRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsNegotiateRefundRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsOrderFeedbackRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundOrReturnRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundRefusedRequestContainerBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsReturnRequestBean
import com.ellevan.abcplus.data.beans.shop.request.MerchantInfoRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartDeleteMultipleRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartUpdateRequestBean
import com.ellevan.abcplus.data.source.ossscale.OSSScaleParamsUtils
import com.ellevan.abcplus.data.source.remote.ServiceManager
import com.ellevan.abcplus.data.source.repository.i.IShopRepository
import com.evratix.baseproject.base.TSListFragment

import java.util.Comparator

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Injected repository implementing IShopRepository; the remote client is read once at construction
 * and shared by every method below.
 */
class ShopRepository @Inject constructor(serviceManager: ServiceManager) : IShopRepository {
    /**
     * Captured once, so every call uses the client the ServiceManager held when this repository
     * was built.
     */
    private val shopClient = serviceManager.shopClient

    /**
     * Only subscribeOn is applied, so emissions are not moved to the main thread; subscribers that
     * touch views must add observeOn themselves.
     */
    override fun getGoodsCategories(): Observable<List<GoodsCategoriesBean>> {
        return shopClient.getGoodsCategories()
            .subscribeOn(Schedulers.io())
    }

    /**
     * 产品列表
     */
    override fun getGoodsList(
        user_id: Long?,
        category_id: Long?,
        trashed: String?,
        keyword: String?,
        liked: String?,
        offset: Int?,
        limit: Int?,
        order: String?,
        min_price: Int?,
        max_price: Int?,
        min_score: Int?,
        max_score: Int?,
        has_freight: Int?,
        with: String?,
        brand_id: Int?,
        type: String?
    ): Observable<List<GoodsBean>> {
        // The sixteen filters are passed through positionally, nulls included, and the OSS
        // image-scale parameters from OSSScaleParamsUtils.getGoodsListParams() are appended as the
        // final argument.
        return shopClient.getGoodsList(
            user_id,
            category_id,
            trashed,
            keyword,
            liked,
            offset,
            limit,
            order,
            min_price,
            max_price,
            min_score,
            max_score,
            has_freight,
            with,
            brand_id,
            type,
            OSSScaleParamsUtils.getGoodsListParams()
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * 产品详情
     */
    @SuppressLint("CheckResult")
    override fun getGoodsById(commodity_id: String): Observable<GoodsBean> {
        // map sits after subscribeOn and before observeOn, so sortVideoFirst runs on the IO thread
        // and the reordered bean is what reaches the main thread.
        return shopClient.getGoodsById(commodity_id).subscribeOn(Schedulers.io()).map {
            sortVideoFirst(it)
        }.observeOn(AndroidSchedulers.mainThread())
    }

    override fun updateGoods(sendGoodsDataBean: SendGoodsDataBean): Observable<GoodsBean> {
        // Only an explicit true takes this short path; null and false both fall through to the
        // full normalization below. The bean is sent without the score or blank-text adjustments.
        if (sendGoodsDataBean.updateState == true) {
            // The flag is reset on the caller's own bean, so reusing the same bean for another
            // call takes the full path.
            sendGoodsDataBean.updateState = null
            return shopClient.updateGoods(
                sendGoodsDataBean.goodsId.toString(),
                sendGoodsDataBean
            ) .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
        // The normal path clears the flag too, so after any updateGoods call updateState is null
        // on the passed bean.
        sendGoodsDataBean.updateState = null
        // For score-type goods, extra is dropped before sending; createGoods applies the same
        // rule.
        if (sendGoodsDataBean.type == "score"){
            sendGoodsDataBean.extra = null
        }
        // Null or empty text fields become a single space instead of being sent empty; the
        // caller's bean keeps the space after the call. This applies to buying_read, bottom_text
        // and top_text.
        if(sendGoodsDataBean.buying_read.isNullOrEmpty()){
            sendGoodsDataBean.buying_read=" "
        }
        if(sendGoodsDataBean.bottom_text.isNullOrEmpty()){
            sendGoodsDataBean.bottom_text=" "
        }
        if(sendGoodsDataBean.top_text.isNullOrEmpty()){
            sendGoodsDataBean.top_text=" "
        }
        return shopClient.updateGoods(
            sendGoodsDataBean.goodsId.toString(),
            sendGoodsDataBean
        ) .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Unlike updateGoods, creation only applies the score-type rule; empty text fields are sent as
     * they are.
     */
    override fun createGoods(sendGoodsDataBean: SendGoodsDataBean): Observable<GoodsBean> {
        if (sendGoodsDataBean.type == "score"){
            sendGoodsDataBean.extra = null
        }
        return shopClient.createGoods(sendGoodsDataBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
    /**
     * No schedulers are attached, so the request runs on whatever thread subscribes and results
     * arrive there.
     */
    override fun getGoodsOrderSubtitles(goodsId: Long) =
        shopClient.getGoodsOrderSubtitles(goodsId)

    override fun deleteGoodsById(commodity_id: String): Observable<Any> {
        return shopClient.deleteGoodsById(commodity_id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * collectGoods and uncollectGoods take the goods id as a String and return an untyped
     * Observable<Any>.
     */
    override fun collectGoods(id: String): Observable<Any> {
        return shopClient.collectGoods(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun uncollectGoods(id: String): Observable<Any> {
        return shopClient.uncollectGoods(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * down sets the flag value and isAdminOperate picks which key carries it.
     */
    override fun handleGoodsUpOrDown(
        id: Long,
        down: Boolean,
        isAdminOperate: Boolean
    ): Observable<Any> {
        // The map always holds exactly one key. For example, isAdminOperate=true with down=true
        // sends {"admin_deleted": true}, while a merchant call with down=false sends {"deleted":
        // false}.
        val param = HashMap<String, Boolean>()
        if (isAdminOperate) { // 区分管理员和商户调用上下架
            param["admin_deleted"] = down
        } else {
            param["deleted"] = down
        }
        return shopClient.handleGoodsUpOrDown(id, param).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The request bean is nullable and forwarded as is; no null check happens here.
     */
    override fun createGoodsOrder(creatOrderRequestBean: CreatOrderRequestBean?): Observable<GoodsOrderBean> {
        return shopClient.createGoodsOrder(creatOrderRequestBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun deleteGoddsOrderById(
        orderId: Long?,
        user_remark: String?,
        shop_remark: String?,
        user_deleted: Int?,
        shop_deleted: Int?,
        addressId: Int?
    ): Observable<Any> {
        // Deletion goes through the order update call; the user_deleted and shop_deleted flags are
        // sent together with the remarks and addressId, in that order.
        return shopClient.updateGoddsOrderById(
            orderId,
            user_remark,
            shop_remark,
            user_deleted,
            shop_deleted,
            addressId
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getMyOrderList(
        role: String,
        user_id: Long?,
        shopkeeper_id: String?,
        user_trashed: String?,
        shop_trashed: String?,
        pay_status: String?,
        commented: Int?,
        start_date: String?,
        end_date: String?,
        date_key: String?,
        after: Long?,
        limit: Int?,
        with: String?,
        noGroupBy: Int?,
        subOrders: Int?
    ): Observable<MutableList<GoodsOrderBean>> {
        // The OSS scale parameters are inserted between with and noGroupBy; the client call is
        // positional, so this order must match its signature.
        return shopClient.getMyOrderList(
            role,
            user_id,
            shopkeeper_id,
            user_trashed,
            shop_trashed,
            pay_status,
            commented,
            start_date,
            end_date,
            date_key,
            after,
            limit,
            with,
            OSSScaleParamsUtils.getGoodsListParams(),
            noGroupBy,
            subOrders
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getGoddsOrderById(
        orderId: Long?,
        with: String?,
        noGroupBy: Int?,
        sub_orders: Int?
    ): Observable<GoodsOrderBean> {
        // orderId is nullable and forwarded unchecked, like the other order lookups.
        return shopClient.getGoddsOrderById(orderId, with, noGroupBy, sub_orders)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getExpressCompanies(
        is_popular: Int?,
        keyword: String?,
        offset: Long?,
        limit: Int?,
        order: String?,
        page: String?
    ): Observable<MutableList<ExpressCompany>> {
        // Forwards to the client's getExpressCompnies with the six paging and filter arguments in
        // the same order.
        return shopClient.getExpressCompnies(is_popular, keyword, offset, limit, order, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The element type is nullable, so subscribers must handle a null company.
     */
    override fun getSingleExpressCompany(companyId: Long?): Observable<ExpressCompany?> {
        return shopClient.getSingleExpressCompany(companyId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getExpressList(orderId: Long): Observable<MutableList<ExpressInfoBean>> {
        return shopClient.getExpressList(orderId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun getSingleExpress(expressId: Long): Observable<ExpressInfoBean> {
        return shopClient.getSingleExpress(expressId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun addExpress(sendExpressBean: SendExpressBean): Observable<ExpressInfoBean> {
        return shopClient.addExpress(sendExpressBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun delExpress(expressId: Long?): Observable<Any> {
        return shopClient.delExpress(expressId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    override fun updExpress(
        expressId: Long?,
        companyId: Long?,
        number: String?,
        remark: String?
    ): Observable<ExpressInfoBean> {
        // All four update fields are nullable and forwarded as they are.
        return shopClient.updExpress(expressId, companyId, number, remark).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * From here the return types are inferred from the shop client calls, so they change if the
     * client's signatures change.
     */
    fun addBuyerRefundExpress(sendExpressBean: SendExpressBean) =
        shopClient.buyyerRefundExpress(sendExpressBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun addMultipleExpress(sendExpressBean: SendExpressBean) =
        shopClient.multipleAddExpress(sendExpressBean).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getRefundSingleExpress(expressId: Long) =
        shopClient.getRefundSingleExpress(expressId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The three refuse methods (negotiated return, refund, return) all take the same container
     * bean with the id of the request being refused.
     */
    fun refuseNegotiateReturn(id: Long, data: GoodsRefundRefusedRequestContainerBean) =
        shopClient.refusedNegotiateReturn(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun agreeNegotiateReturn(id: Long) =
        shopClient.agreeNegotiateReturn(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun agreeRefund(id: Long) =
        shopClient.agreeRefund(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun refuseRefund(id: Long, data: GoodsRefundRefusedRequestContainerBean) =
        shopClient.refusedRefund(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Agreeing to a return sends the return address bean along with the id.
     */
    fun agreeReturn(id: Long, address: GoodsReturnRequestBean) =
        shopClient.agreeReturn(id, address).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun refuseReturn(id: Long, data: GoodsRefundRefusedRequestContainerBean) =
        shopClient.refusedReturn(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    fun cancelRefundApply(id: Long) =
        shopClient.cancleRefundApply(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun applyNegotiateRefund(id: Long, data: GoodsNegotiateRefundRequestBean) =
        shopClient.applyNegotiateRefund(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun refundOrReturnOrder(id: Long, data: GoodsRefundOrReturnRequestBean) =
        shopClient.goodsOrderRefundOrReturn(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Refund request on an order that has already shipped, identified by id only.
     */
    fun interceptShippedRefund(id: Long) =
        shopClient.interceptRefundWithShipped(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun confirmReceiptAndOpenNegotiate(id: Long) =
        shopClient.comfirmReciveAndOpenNegotiate(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun confirmReceiptAndReturn(id: Long) =
        shopClient.comfirmReciveAndReturn(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun cancelOrder(orderId: Long) =
        shopClient.canceledOrder(orderId).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    fun confirmOrder(id: Long) =
        shopClient.orderConfirm(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * A null list sends an empty map, and a list sends a single "orders" key. For example, [3, 5]
     * becomes {"orders": [3, 5]}.
     */
    fun confirmMultipartOrders(orders: List<Long>?) =
        HashMap<String, List<Long>>().apply {
            orders?.run { put("orders", orders) }
        }.let {
            shopClient.multipartOrderConfirm(it).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }

    /**
     * appType is nullable and forwarded so the client can choose the payment channel.
     */
    fun rePayOrder(orderId: Long, appType: String?): Observable<GoodsOrderBean> =
        shopClient.rePayOrder(orderId, appType).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun sendOrderFeedback(id: Long, data: GoodsOrderFeedbackRequestBean?) =
        shopClient.goodsOrderFeedback(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun appealOrder(id: Long, data: GoodsOrderFeedbackRequestBean?) =
        shopClient.goodsOrderAppeal(id, data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun checkMerchantInfo(): Observable<MerchantInfoCheckBean> =
        shopClient.checkMerchantInfo().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Reads the client's merchantInfo property instead of calling a method with arguments.
     */
    fun getMerchantInfo(): Observable<MerchantInfoBean> =
        shopClient.merchantInfo.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun updateMerchantInfo(data: MerchantInfoRequestBean) =
        shopClient.updateMerchantInfo(data).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * The Alipay cart order emits a GoodsOrderBean, while the WeChat variant below emits WXPayInfo
     * from the same request bean.
     */
    fun createAlipayCartOrder(shoppingCartRequestBean: ShoppingCartRequestBean): Observable<GoodsOrderBean> =
        shopClient.createShoppingCartOrderByAlipay(shoppingCartRequestBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun createWechatCartOrder(shoppingCartRequestBean: ShoppingCartRequestBean): Observable<WXPayInfo> =
        shopClient.createShoppingCartOrderByWechat(shoppingCartRequestBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun getGoodsSnapshot(id: Long): Observable<GoodsBean?> =
        shopClient.getGoodsSnapshot(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Defaults allow calling with no arguments: offset 0 and limit
     * TSListFragment.DEFAULT_PAGE_SIZE converted to Int, with the other filters null.
     */
    fun getBrandList(
        keyword: String? = null,
        recommend: Boolean? = null,
        category_id: Int? = null,
        user_id: Long? = null,
        order: String? = null,
        offset: Int = 0,
        limit: Int = TSListFragment.DEFAULT_PAGE_SIZE.toInt()
    ) = shopClient.getBrandList(
        keyword,
        recommend,
        category_id,
        user_id,
        order,
        offset,
        limit
    ).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    // ============================================带货========================================================
    fun getShoppingCartCount() =
        shopClient.shoppingCartCount.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Only subscribeOn is applied, so list pages arrive off the main thread. The limit defaults to
     * the shared page size.
     */
    fun getShoppingCartList(offset: Int, limit: Int = TSListFragment.DEFAULT_PAGE_SIZE.toInt()) =
        shopClient.getShoppingCartList(offset, limit)
            .subscribeOn(Schedulers.io())

    /**
     * 加入购物车
     *
     * @param commodityId  商品id
     * @param quantity   加入数量
     * @param commodityOption 所选的规格
     */
    fun addToShoppingCart(commodityId: Int, quantity: Int, commodityOption: String? = null) =
        shopClient.addToShoppingCartNum(commodityId, quantity, commodityOption)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * 更新购物车商品数量接口
     *
     * @param shoppingCartId                 购物车条目id
     * @param shoppingCartUpdateRequestBean 更新的数量
     */
    fun updateShoppingCartQuantity(
        shoppingCartId: Int,
        shoppingCartUpdateRequestBean: ShoppingCartUpdateRequestBean
    ) =
        shopClient.updateShoppingCartNum(shoppingCartId, shoppingCartUpdateRequestBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * deleteShoppingCart removes one entry by id; deleteShoppingCarts sends a request bean for
     * several entries in one call.
     */
    fun deleteShoppingCart(shoppingCartId: Int) =
        shopClient.deleteShoppingCart(shoppingCartId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun deleteShoppingCarts(shoppingCartDeleteMultipleRequestBean: ShoppingCartDeleteMultipleRequestBean) =
        shopClient.deleteShoppingCartMultiple(shoppingCartDeleteMultipleRequestBean)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * sortVideoFirst lives in the companion so it can be called without a repository instance;
     * getGoodsById applies it to every detail it loads.
     */
    companion object {
        /**
         * 如果第一个媒体不是视频，就把视频排到最前面
         */
        fun sortVideoFirst(bean: GoodsBean): GoodsBean {
            // Sorting happens only when the list is non-empty and its first item has no video. A
            // list that already starts with a video is left untouched, even if later videos follow
            // images. Example: [image A, video B, image C, video D] gets keys 1,0,1,0 and becomes
            // [B, D, A, C], since Kotlin's sortWith is stable and keeps the original order within
            // each group.
            if(!bean.photos.isNullOrEmpty() && bean.photos[0].video == null){
                // Items of the same kind compare equal. Any item with a video compares lower than an
                // item without one, so video items are moved ahead of items without one.
                bean.photos?.sortWith(object: Comparator<GoodsBean.MediaBean> {
                    // A null element counts as a non-video item (key 1). For example,
                    // compare(video, image) is 0 - 1 = -1, so the video sorts first.
                    override fun compare(o1: GoodsBean.MediaBean?, o2: GoodsBean.MediaBean?): Int =
                        (if(o1?.video != null) 0 else 1) - (if(o2?.video != null) 0 else 1)
                })
            }
            // The same instance is returned after being reordered in place, so the caller's bean
            // is changed too.
            return bean
        }
    }
}
