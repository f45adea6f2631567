/*
 * Drives a shop order detail screen: paying again, cancelling, deleting, confirming receipt,
 * reloading the order, changing its address and deciding whether a comment may be written. Each
 * action takes an observable from ShopRepository, subscribes to it with a BaseSubscribeForV2 and
 * registers it through addSubscribe, then reports back to the view and often rebroadcasts the
 * order on EventBus tags such as "update_goods_order". Alipay is paid in-process and then checked
 * by fetching the order again, while WeChat Pay only hands a request to WeChat and finishes when
 * an "event_wx_pay_result" event arrives. The view's goodOrder is the shared state: its id is read
 * for requests, and it is changed in place on payment success and address change.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail

import com.alipay.sdk.app.PayTask
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.shop.BuyGoodsFailBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.utils.ShopUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evratix.baseproject.config.UmengConfig
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import javax.inject.Inject
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * @Describe:商品订单详情
 */
@FragmentScoped
class OrderDetailPresenter @Inject constructor(rootView: OrderDetailContract.View) : AppBasePresenter<OrderDetailContract.View>(rootView), OrderDetailContract.Presenter {


    /**
     * Filled by field injection after the constructor runs, so it is usable only once injection
     * has finished; lateinit throws if it is read earlier.
     */
    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * Local store of dynamics, read only by checkCanSendingComment to find comments that are still
     * sending or failed to send.
     */
    @Inject
    lateinit var mDynamicDetailBeanV2GreenDao: DynamicDetailBeanGreenDaoImpl


    /**
     * 支付
     *
     * @param payType pay_type
     */
    override fun continueToPay(payType: String) {
        // Only these two type strings start a payment; any other value does nothing. Both branches
        // dereference the view's goodOrder id with !!, so an order must already be shown.
        when (payType) {
            "Alipay_AopApp" -> payByAlipay(mShopRepository.rePayOrder(mRootView.goodOrder?.id!!, payType))
            "WechatPay_App" -> payByWechat(mShopRepository.rePayOrder(mRootView.goodOrder?.id!!, payType))
        }
    }

    /**
     * Alipay path: re-pay order, client payment, order refetch, then createPaySubscriber on the
     * main thread.
     */
    private fun payByAlipay(observable: Observable<GoodsOrderBean>) {
        // The switch to the io scheduler before flatMap makes PayTask.payV2 run off the main
        // thread, because it blocks until the user leaves the payment page.
        addSubscribe(observable.observeOn(Schedulers.io())
                .flatMap { goodsOrderBean ->
                    val task = PayTask(mRootView.currentActivity)
                    // The order id is added to the Alipay result map so that the next flatMap can
                    // refetch the same order without reading the outer bean again.
                    Observable.just(task.payV2(goodsOrderBean?.pay_data?.sign, true).apply { put("orderId", goodsOrderBean?.id.toString()) })
                }
                .flatMap { map: Map<String?, String?> ->
                    val observableVerify: Observable<GoodsOrderBean>
                    // For both 9000 and 8000 the order is fetched again rather than trusting the
                    // client result. Any other status throws with resultStatus followed by memo,
                    // which reaches onError, then onException, and shows as a snack message.
                    if ("9000" == map["resultStatus"]) {
                        //支付成功，去同步给业务服务器订单状态
                        observableVerify = mShopRepository.getGoddsOrderById(map["orderId"]!!.toLong())
                    } else if ("8000" == map["resultStatus"]) {
                        //支付结果确认中
                        observableVerify = mShopRepository.getGoddsOrderById(map["orderId"]!!.toLong())
                    } else {
                        //其他状态，包括取消，失败
                        throw IllegalArgumentException(map["resultStatus"] + map["memo"])
                    }
                    // The refetched order, not the client status, is what createPaySubscriber
                    // receives in onSuccess.
                    observableVerify
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createPaySubscriber()))
    }

    /**
     * WeChat path. Success here only means the request was handed to WeChat; the outcome arrives
     * later in wxPayResult, which also re-enables the pay button.
     */
    private fun payByWechat(observable: Observable<GoodsOrderBean>) {
        addSubscribe(observable.observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscribeForV2<GoodsOrderBean>() {
            override fun onSuccess(data: GoodsOrderBean) {
                val payData = data.pay_data
                // An API object is created and the app id is registered on every payment, before
                // any PayReq is sent.
                val wxApi = WXAPIFactory.createWXAPI(mRootView.currentActivity.applicationContext, UmengConfig.WEIXIN_APPID, true)
                wxApi.registerApp(UmengConfig.WEIXIN_APPID)
                val request = PayReq()
                request.appId = UmengConfig.WEIXIN_APPID
                // Each PayReq field is copied one-to-one from the server's pay_data, including the
                // server-made sign, so these values must match what the server signed.
                request.partnerId = payData.partnerid
                request.prepayId = payData.prepayid
                request.packageValue = payData.packagestr
                request.nonceStr = payData.noncestr
                request.timeStamp = payData.timestamp
                request.sign = payData.sign
                wxApi.sendReq(request)
            }

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                // Exceptions (no HTTP response) get a generic network message, and the pay button
                // is reset so the user can retry.
                mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                mRootView.updatePayButtonState()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
                mRootView.updatePayButtonState()
            }
        }))
    }

    /**
     * Shared by the Alipay path; it turns the refetched order or any error along the chain into
     * view feedback.
     */
    private fun createPaySubscriber(): BaseSubscribeForV2<GoodsOrderBean> {
        return object : BaseSubscribeForV2<GoodsOrderBean>() {

            override fun onSuccess(bean: GoodsOrderBean) {
                // Spends the order's points from the app-wide currency sum: total_score 150 gives
                // addCurrencySum(-150); zero or negative totals leave it alone.
                if (bean.getTotal_score() > 0) {
                    AppApplication.addCurrencySum(-bean.getTotal_score().toInt())
                }
                handlePaySuccess()
            }

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                // When isIntegrationCheckError reports true, the view shows the same result popup
                // (2) as the "score_not_enough" case in onError.
                if (isIntegrationCheckError(throwable)) {
                    mRootView.showPayResultPop(2)
                } else {
                    // A null message goes to the buy-limit popup with the retry-later text; a
                    // non-empty message, such as an Alipay status plus memo, is shown as a snack.
                    if (throwable?.message.isNullOrEmpty()) {
                        mRootView.showGoodsBuyLimitPop(throwable?.message ?: mContext.getString(R.string.data_error_retry_later))
                    } else {
                        mRootView.showSnackErrorMessage(throwable?.message)
                    }
                }
                mRootView.updatePayButtonState()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                // A null message falls back to the retry-later text.
                mRootView.showGoodsBuyLimitPop(message ?: mContext.getString(R.string.data_error_retry_later))
                mRootView.updatePayButtonState()
            }

            /**
             * super.onError is not called, so this body decides the whole error path. A parse
             * failure of the error body falls back to onException with the original HttpException.
             */
            override fun onError(e: Throwable) {
                // Anything that is not an HttpException, including the IllegalArgumentException
                // thrown for a failed Alipay status, goes straight to onException.
                if (e is HttpException) {
                    val response = e.response()
                    try {
                        if (response?.errorBody() != null) {
                            val bodyString = ConvertUtils.getResponseBodyString(response)
                            // If handleHttpError takes the code and body, this returns at once,
                            // and updatePayButtonState is not called on that path.
                            if (handleHttpError(e.code(), bodyString)) {
                                return
                            }
                            // The body is read as a BuyGoodsFailBean so that error_type can choose
                            // the popup.
                            val buyGoodsFailBean = Gson().fromJson(bodyString, BuyGoodsFailBean::class.java)
                            if (buyGoodsFailBean.getError_type() != null) {
                                // Example: error_type "order_min_qty" shows the buy-limit popup
                                // with the server's message, while an unlisted type such as "x"
                                // shows result popup 1 with the message parsed from the raw body.
                                when (buyGoodsFailBean.getError_type()) {
                                    "score_not_enough" -> mRootView.showPayResultPop(2)
                                    "balance_not_enough", "buy_limit_qty_and_days", "order_min_qty", "unsupported_area" -> {
                                        mRootView.showGoodsBuyLimitPop(buyGoodsFailBean.getMessage())
                                    }
                                    else -> {
                                        mRootView.showPayResultPop(1, ConvertUtils.praseErrorMessage(bodyString))
                                    }
                                }
                            } else {
                                mRootView.showPayResultPop(1, ConvertUtils.praseErrorMessage(bodyString))
                            }
                            // Reached by every error_type branch, so the pay button is reset after
                            // each popup.
                            mRootView.updatePayButtonState()
                        } else {
                            // With no error body, onFailure runs with an empty message and the
                            // HTTP code.
                            onFailure("", e.code())
                        }
                    } catch (exception: Exception) {
                        // Any failure while reading or parsing the body is passed on as the
                        // original HttpException, not the parse error.
                        onException(e)
                    }
                } else {
                    onException(e)
                }
            }
        }
    }

    /**
     * Shared by Alipay success and WeChat result code 0. It marks the shown order with pay_status
     * 2, redraws it, shows result popup 0 and rebroadcasts the same order object.
     */
    private fun handlePaySuccess() {
        mRootView.goodOrder?.pay_status = Integer.parseInt("2")
        mRootView.updateGoodsOrder()
        mRootView.showPayResultPop(0)
        EventBus.getDefault().post(mRootView.goodOrder, "update_goods_order")
    }

    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        // Code 0 means paid, -2 shows result popup 1, and any other code only dismisses the snack
        // bar; in every case the pay button state is updated.
        if (wxPayResult.getCode() == 0) {
            handlePaySuccess()
        } else if (wxPayResult.getCode() == -2) {
            mRootView.showPayResultPop(1)
        } else {
            mRootView.dismissSnackBar()
        }
        mRootView.updatePayButtonState()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * 删除订单
     *
     * @param mGoodsOrderBean
     */
    override fun deleteOrder(mGoodsOrderBean: GoodsOrderBean, mIsSaleOrder: Boolean) {
        // A sale order is deleted with shop_deleted = 1, any other order with user_deleted = 1;
        // only that named argument differs.
        val delete = if (mIsSaleOrder)
            mShopRepository.deleteGoddsOrderById(mGoodsOrderBean.id, shop_deleted = 1)
        else
            mShopRepository.deleteGoddsOrderById(mGoodsOrderBean.id, user_deleted = 1)
        addSubscribe(delete
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        // The delete event is posted before the view is told, so listeners get the
                        // removed bean first.
                        EventBus.getDefault().post(mGoodsOrderBean, "delete_goods_order")
                        mRootView.deleteOrderSuccess()
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }
                }))
    }

    /**
     * 取消订单
     *
     * @param data
     */
    override fun canceledOrder(data: GoodsOrderBean) {
        addSubscribe(mShopRepository.cancelOrder(data.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {

                    override fun onSuccess(result: Any?) {
                        // On success the local bean and each of its sub orders are marked
                        // cancelled (status "PS_CANCEL", pay_status 4) without a refetch; null
                        // sub_orders are skipped.
                        data.status = "PS_CANCEL"
                        data.pay_status = Integer.parseInt("4")
                        data.sub_orders?.forEach {
                            it.status = "PS_CANCEL"
                            it.pay_status = Integer.parseInt("4")
                        }
                        mRootView.canceledOrderSuccess(data)
                        EventBus.getDefault().post(data, "update_goods_order")
                    }

                    override fun onException(throwable: Throwable?) {
                        // Unlike the other subscribers, these overrides do not call super.
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                }))
    }

    /**
     * 确认订单
     *
     * @param goodsOrderBean
     */
    override fun confirmOrder(goodsOrderBean: List<GoodsOrderBean>?) {
        // A null or empty input list returns before any request; null ids are dropped only when
        // the request is built.
        val list = mutableListOf<Long?>()
        goodsOrderBean?.forEach { list.add(it.id) }
        if (list.isEmpty()) return
        addSubscribe(mShopRepository.confirmMultipartOrders(list.filterNotNull())
                .subscribe(object : BaseSubscribeForV2<Any>() {

                    override fun onSuccess(data: Any?) {
                        mRootView.goodOrder?.let {
                            // Reloads the shown order so that its updated state arrives through
                            // the "event_update_goods_order" event.
                            getOrderDetail(it.id)
                        }
                        mRootView.confirmOrderSuccess()
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }
                }))
    }

    /**
     * 订单详情
     *
     * @param id 订单id
     */
    override fun getOrderDetail(id: Long) {
        // The with string asks for related data (user, shopkeeper, express companies, refund,
        // apply, appeal) in one request.
        addSubscribe(mShopRepository.getGoddsOrderById(id, with = "user,shopkeeper,expresses.company,refund.expresses.company,refund.negotiates,apply,appeal")
                .subscribe(object : BaseSubscribeForV2<GoodsOrderBean?>() {

                    // The view is not updated here; the result reaches it only through the posted
                    // event. A null result posts nothing.
                    override fun onSuccess(data: GoodsOrderBean?) {
                        data?.apply {
                            // Each sub order is given the parent's user and shopkeeper, so
                            // listeners can read them from any sub order.
                            sub_orders.forEach {
                                it.user = data.user
                                it.shopkeeper = data.shopkeeper
                            }
                            EventBus.getDefault().post(this, "event_update_goods_order")
                        }

                    }

                    override fun onException(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }
                }))
    }

    /**
     * Reacts only to dynamics with a positive id and an attached commodity; observeOn moves the
     * refresh and snack message onto the main thread whatever thread posted the event.
     */
    @Subscriber(tag = "event_send_dynamic_to_List", mode = ThreadMode.POST)
    fun handleSendDynamic(dynamicBean: DynamicDetailBean) {
        if ((dynamicBean.id != null && dynamicBean.id.toLong() > 0) && (dynamicBean.commodity != null)) {
            addSubscribe(Observable.just(dynamicBean)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Without a shown order nothing happens, and errors are only printed.
                        if (mRootView.goodOrder != null) {
                            getOrderDetail(mRootView.goodOrder!!.id)
                            mRootView.showSnackSuccessMessage(mContext.getString(R.string.goods_comment_success))
                        }
                    }, { it.printStackTrace() }))
        }
    }

    /**
     * 更新当前订单收货地址
     *
     * @param element 新的地址
     */
    override fun udpateOrderAddress(element: GoodsAddressBean) {
        // The new address id is passed through deleteGoddsOrderById's addressId argument, without
        // the deletion flags used by deleteOrder.
        addSubscribe(mShopRepository.deleteGoddsOrderById(mRootView.goodOrder?.id, addressId = element.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {

                    override fun onSuccess(data: Any?) {
                        // The shown order's address is replaced only after the server accepts it,
                        // and then the updated order is rebroadcast.
                        mRootView.goodOrder?.apply {
                            address = element
                        }
                        mRootView.updateAddressSuccess(element)
                        EventBus.getDefault().post(mRootView.goodOrder, "update_goods_order")
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                }))
    }

    override fun checkCanSendingComment(goodsOrderBean: GoodsOrderBean) {
        // If a comment for this order is still sending or failed locally, a tip is shown and no
        // request is made.
        if (ShopUtils.checkGoodsOrderSendingOrSendFailedComment(goodsOrderBean, mDynamicDetailBeanV2GreenDao)) {
            mRootView.showAuditTipPopupWindow(mContext.getString(R.string.has_loacl_commented_tip))
        } else {
            addSubscribe(mShopRepository.getGoddsOrderById(goodsOrderBean.id)
                    .subscribe(object : BaseSubscribeForV2<GoodsOrderBean>() {
                        override fun onSuccess(data: GoodsOrderBean) {
                            // Opens the comment screen only when the fresh order has comment_id 0;
                            // otherwise nothing visible happens, and errors go to the base
                            // subscriber's default handling.
                            if (data.comment_id == 0L)
                                mRootView.goSendGoodsComment(goodsOrderBean)
                        }
                    }))
        }
    }
}
