/*
 * Declares the shop data operations (goods listing and editing, categories, favourites, orders,
 * and the shipments attached to orders), each returning an RxJava Observable that the caller
 * subscribes to for the result. The companion constants supply the string and integer codes that
 * the methods take as filters. Several of them are also the default arguments, such as role,
 * pay_status, both trashed filters, date_key and liked. The list calls take a limit that defaults
 * to TSListFragment.DEFAULT_PAGE_SIZE. Goods and shipment lists use an offset, while
 * getMyOrderList pages by an after value that has no default.
 */
package com.ellevan.abcplus.data.source.repository.i

import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.shop.ExpressCompany
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.SendExpressBean
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.beans.shop.request.CreatOrderRequestBean
import com.evratix.baseproject.base.TSListFragment
import rx.Observable

/**
 * The default argument values declared here apply to calls made through IShopRepository. Kotlin
 * does not let an overriding implementation declare its own defaults, so changing a default means
 * editing this interface.
 */
interface IShopRepository {

    /**
     * These are compile-time constants, so the interface's own default arguments can refer to them
     * unqualified. Callers write IShopRepository.PAY_STATUS_SUCCESS and similar.
     */
    companion object {
        /**
         * Payment states are string codes from "0" to "4", not integers. getMyOrderList defaults
         * pay_status to PAY_STATUS_SUCCESS, so a call that omits it sends "2". Pass another code,
         * or null, to ask for other states.
         */
        const val PAY_STATUS_UNPAY = "0"
        const val PAY_STATUS_WAIT = "1"
        const val PAY_STATUS_SUCCESS = "2"
        const val PAY_STATUS_TIMEOUT = "3"
        const val PAY_STATUS_CANCELED = "4"
        // 角色判断
        const val ROLE_ADMIN = "admin"
        /**
         * ROLE_USER is the default role in getMyOrderList. Per the parameter comments there, the
         * user role pairs with user_id, while the shopkeeper and admin roles pair with
         * shopkeeper_id.
         */
        const val ROLE_USER = "user"
        const val ROLE_SHOPKEEPER = "shopkeeper"
        /**
         * These three values serve both user_trashed and shop_trashed in getMyOrderList, and each
         * of those defaults to "without". Note that USER_TRASHED_ONLY and GOODS_LIKE_TYPE_ONLY
         * both equal "only". Use the constant named for the parameter being filled, so a later
         * change to one value does not silently alter the other.
         */
        const val USER_TRASHED_WITHOUT = "without"
        const val USER_TRASHED_WITH = "with" // 已删除的商品将一并显示
        const val USER_TRASHED_ONLY = "only" // 仅搜索已经被删除的商品
        // date_key
        const val DATE_KEY_CREATED_AT = "created_at"
        /**
         * The date_key value names which timestamp the start_date and end_date parameters of
         * getMyOrderList refer to, and it defaults to created_at. The caller supplies both dates
         * as strings.
         */
        const val DATE_KEY_UPDATED_AT = "updated_at"
        /**
         * Choose paid_at only together with a pay_status whose orders carry a payment time;
         * otherwise the date range has nothing meaningful to compare against.
         */
        const val DATE_KEY_PAID_AT = "paid_at"
        /** 现在 */
        const val GOODS_LIKE_TYPE_CHECK = "check"
        /** 曾经 */
        const val GOODS_LIKE_TYPE_ONLY = "only"
        /** 已评价 */
        const val COMMENTED_OK = 1
        /** 未评价 */
        const val COMMENTED_NULL = 0
    }

    /**
     * 获取商品列表
     */
    fun getGoodsList(
        user_id: Long? = null,
        category_id: Long? = null,
        trashed: String? = null,
        keyword: String? = null,
        liked: String? = GOODS_LIKE_TYPE_CHECK,
        offset: Int? = null,
        limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
        order: String? = "topped_at desc, updated_at desc",
        min_price: Int? = null,
        max_price: Int? = null,
        min_score: Int? = null,
        max_score: Int? = null,
        has_freight: Int? = null,
        with: String? = "brands",
        brand_id: Int? = null,
        type: String? = "member"
    ): Observable<List<GoodsBean>>

    /**
     * 获取分类
     */
    fun getGoodsCategories(): Observable<List<GoodsCategoriesBean>>

    /**
     * 商品发布
     */
    fun createGoods(
        sendGoodsDataBean: SendGoodsDataBean
    ): Observable<GoodsBean>

    /**
     * 修改商品
     */
    fun updateGoods(
        sendGoodsDataBean: SendGoodsDataBean
    ): Observable<GoodsBean>

    /**
     * 获取单个商品详情
     */
    fun getGoodsById(commodity_id: String): Observable<GoodsBean>

    /**
     * 删除商品
     */
    fun deleteGoodsById(
        commodity_id: String
    ): Observable<Any>

    /**
     * 上/下架
     */
    fun handleGoodsUpOrDown(id: Long, down: Boolean,isAdminOperate: Boolean = false): Observable<Any>

    /**
     * 收藏商品
     */
    fun collectGoods(id: String): Observable<Any>

    /**
     * 取消收藏商品
     */
    fun uncollectGoods(id: String): Observable<Any>

    /**
     * 创建订单
     */
    fun createGoodsOrder(
        creatOrderRequestBean: CreatOrderRequestBean?
    ): Observable<GoodsOrderBean>

    /**
     * 获取单个订单详情
     */
    fun getGoddsOrderById(
        orderId: Long?,
        with: String? = null,
        noGroupBy: Int? = 1,
        sub_orders: Int? = 1
    ): Observable<GoodsOrderBean>

    /**
     * 获取订单列表
     */
    fun getMyOrderList(
        role: String = ROLE_USER, // user, shopkeeper, admin
        user_id: Long?=null, // user: my id
        shopkeeper_id: String? = null, // shopkeeper id/admin id
        user_trashed: String? = USER_TRASHED_WITHOUT,
        shop_trashed: String? = USER_TRASHED_WITHOUT,
        pay_status: String? = PAY_STATUS_SUCCESS,
        commented: Int? = null, // 评价1/0
        start_date: String? = null,
        end_date: String? = null,
        date_key: String? = DATE_KEY_CREATED_AT, // created_at, updated_at, paid_at
        after: Long?,
        limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
        with: String? = null,
        noGroupBy: Int? = 1,
        subOrders: Int? = 1
    ): Observable<MutableList<GoodsOrderBean>>

    /**
     * 获取订单下的用户列表
     */
    fun getGoodsOrderSubtitles(goodsId: Long) : Observable<MutableList<UserInfoBean>>

    /**
     * 删除订单
     */
    fun deleteGoddsOrderById(
        orderId: Long?,
        user_remark: String? = null,
        shop_remark: String? = null,
        user_deleted: Int? = null,
        shop_deleted: Int? = null,
        addressId: Int? = null, // 要修改的配送地址id
    ): Observable<Any>


    /////////////////////////////////////////////////物流//////////////////////////////////////////////////

    /**
     * 获取物流列表，获取比较常用的物流，经过筛选过的
     * @param order 支持排序
     */
    fun getExpressCompanies(
        is_popular: Int? = null,
        keyword: String? = null,
        offset: Long? = null,
        limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
        order: String? = null,
        page: String? = null
    ): Observable<MutableList<ExpressCompany>>

    /**
     * 创建物流
     */
    fun addExpress(sendExpressBean: SendExpressBean): Observable<ExpressInfoBean>

    /**
     * 更新物流信息
     */
    fun updExpress(
        expressId: Long?,
        companyId: Long? =null,
        number: String? = null,
        remark: String? = null
    ): Observable<ExpressInfoBean>

    /**
     * 删除物流
     */
    fun delExpress(expressId: Long?) : Observable<Any>

    /**
     * 获取单个物流信息
     */
    fun getSingleExpress(expressId: Long): Observable<ExpressInfoBean>

    /**
     * 根据物流id获取公司
     *@param companyId 快递公司Id
     */
    fun getSingleExpressCompany(companyId: Long?): Observable<ExpressCompany?>


    /**
     * 物流列表
     * @param orderId 获取订单的物流列表
     */
    fun getExpressList(orderId: Long) : Observable<MutableList<ExpressInfoBean>>

}
