/*
 * Runs the shopping-cart checkout screen. It loads delivery addresses, checks every cart line
 * against per-item quantity limits and remote-area rules, then builds a single order request and
 * pays with Alipay or WeChat. The Alipay result returns synchronously from PayTask on the io
 * scheduler and is followed by fetching the order. WeChat hands off to the WeChat app, and its
 * outcome arrives later as an event to wxPayResult. goPay runs both validations before it sends
 * anything to the server.
 */
package com.ellevan.abcplus.modules.shop.shopping_cart.order

import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.WXPayInfo
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.shop.BuyGoodsFailBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartOrderBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartRequestBean
import com.ellevan.abcplus.data.beans.shop.request.ShoppingCartUpdateRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evratix.baseproject.config.UmengConfig
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import javax.inject.Inject
import org.simple.eventbus.Subscriber
import retrofit2.HttpException
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class ShoppingCartOrderPresenter @Inject constructor(rootView: ShoppingCartOrderContract.View) :
    AppBasePresenter<ShoppingCartOrderContract.View>(rootView), ShoppingCartOrderContract.Presenter {

    /**
     * Set by field injection after construction, so it must be populated before goPay, placeOrder
     * or updateGoodsNum run.
     */
    @Inject
    lateinit var shopRepository: ShopRepository

    fun onDetach() = Unit

    /**
     * Reads addresses from the base dynamic repository, not shopRepository, and passes the whole
     * list to updateDefaultAddress.
     */
    override fun getAddress() {
        addSubscribe(
            getBaseDynamicRepository().getGoodsAddress().subscribe(object : BaseSubscribeForV2<List<GoodsAddressBean>>() {
                override fun onSuccess(data: List<GoodsAddressBean>) {
                    mRootView.updateDefaultAddress(data)
                }
            })
        )
    }

    fun isPayEnabled(): Boolean = true

    /**
     * The checks run in order, quantities first and remote areas second. The first failing check
     * stops the flow, so no order request is sent.
     */
    override fun goPay(mPayType: String?, mShoppingCartOrderBeans: ArrayList<ShoppingCartOrderBean>, mGoodsAddressBean: GoodsAddressBean, userRemark: String?) {
        if (!validateQuantities(mShoppingCartOrderBeans)) return
        if (!validateRemoteAreas(mShoppingCartOrderBeans, mGoodsAddressBean)) return
        placeOrder(mShoppingCartOrderBeans, mGoodsAddressBean, userRemark, mPayType)
    }

    /**
     * Returns false at the first line that breaks a limit, after showing the limit popup. A limit
     * of 0 means no limit, and lines with a null commodity are skipped. Example: order_min_qty 2
     * with quantity 1 fails, while order_max_qty 0 with quantity 50 passes.
     */
    fun validateQuantities(datas: ArrayList<ShoppingCartOrderBean>): Boolean {
        for (beanInfo in datas) {
            val itemCommodity = beanInfo.commodity ?: continue
            if (itemCommodity.order_min_qty != 0 && beanInfo.quantity < itemCommodity.order_min_qty) {
                mRootView.showGoodsBuyLimitPop(
                    mContext.getString(
                        R.string.goods_order_once_min_num_format2,
                        itemCommodity.title,
                        itemCommodity.order_min_qty
                    )
                )
                mRootView.updatePayButtonState()
                return false
            }
            if (itemCommodity.order_max_qty != 0 && beanInfo.quantity > itemCommodity.order_max_qty) {
                mRootView.showGoodsBuyLimitPop(
                    mContext.getString(
                        R.string.goods_order_once_max_num_format2,
                        itemCommodity.title,
                        itemCommodity.order_max_qty
                    )
                )
                mRootView.updatePayButtonState()
                return false
            }
        }
        return true
    }

    /**
     * Matching is by substring: a line is blocked when the address province contains any entry of
     * its remote_areas. A null province never matches, and an empty or null remote_areas list is
     * skipped.
     */
    fun validateRemoteAreas(datas: ArrayList<ShoppingCartOrderBean>, goodsAddressBean: GoodsAddressBean): Boolean {
        val userPro = goodsAddressBean.province
        for (beanInfo in datas) {
            val itemCommodity = beanInfo.commodity ?: continue
            if (itemCommodity.remote_areas.isNullOrEmpty()) continue
            for (pro in itemCommodity.remote_areas) {
                val inRemoteArea = userPro?.contains(pro) ?: false
                if (inRemoteArea) {
                    mRootView.showGoodsBuyLimitPop(mContext.getString(R.string.not_support_address2, itemCommodity.title))
                    mRootView.updatePayButtonState()
                    return false
                }
            }
        }
        return true
    }

    /**
     * Builds one request with every cart line, turning a null commodity_option into an empty
     * string.
     */
    fun placeOrder(datas: ArrayList<ShoppingCartOrderBean>, mGoodsAddressBean: GoodsAddressBean, userRemark: String?, mPayType: String?) {
        val requestBean = ShoppingCartRequestBean()
        for (beanInfo in datas) {
            val commodityBean = GoodsRequestBean()
            commodityBean.commodity_id = beanInfo.commodity_id
            commodityBean.quantity = beanInfo.quantity
            commodityBean.commodity_option = beanInfo.commodity_option ?: ""
            requestBean.commodities.add(commodityBean)
        }
        requestBean.address_id = mGoodsAddressBean.id
        requestBean.user_remark = userRemark

        // "AlipayOrder" and "WechatOrder" start the matching payment flow. Any other value,
        // including null, still creates an Alipay order but subscribes straight to
        // createOrderSubscriber without opening the Alipay payment.
        if ("AlipayOrder" == mPayType) {
            requestBean.pay_method = "Alipay_AopApp"
            payByAlipay(shopRepository.createAlipayCartOrder(requestBean))
        } else if ("WechatOrder" == mPayType) {
            requestBean.pay_method = "WechatPay_App"
            payByWechat(shopRepository.createWechatCartOrder(requestBean))
        } else {
            requestBean.pay_method = "Alipay_AopApp"
            addSubscribe(shopRepository.createAlipayCartOrder(requestBean).subscribe(createOrderSubscriber()))
        }
    }

    /**
     * The local row changes only after the server confirms the update. position must still index
     * the same row of getShoppingCartData when the response arrives.
     */
    override fun updateGoodsNum(quantity: Int, position: Int) {
        addSubscribe(
            shopRepository.updateShoppingCartQuantity(
                mRootView.getShoppingCartData()[position].id,
                ShoppingCartUpdateRequestBean(quantity)
            ).subscribe(object : BaseSubscribeForV2<Any>() {
                override fun onFailure(message: String?, code: Int) {
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onException(throwable: Throwable?) {
                    handleError(throwable)
                }

                override fun onSuccess(data: Any?) {
                    mRootView.getShoppingCartData()[position].quantity = quantity
                    // A quantity of zero or less removes the row instead of keeping it with that
                    // count.
                    if (quantity <= 0) {
                        mRootView.getShoppingCartData().removeAt(position)
                    }
                    mRootView.updateGoodsNumSuccess()
                }
            })
        )
    }

    /**
     * Switches to io before the flatMaps because payV2 blocks until the user finishes paying. It
     * then returns to the main thread so the subscriber can touch the view.
     */
    private fun payByAlipay(observable: Observable<GoodsOrderBean>) {
        addSubscribe(observable
            .observeOn(Schedulers.io())
            .flatMap { goodsOrderBean -> requestAlipayPayment(goodsOrderBean) }
            .flatMap { stringStringMap -> fetchOrderAfterPay(stringStringMap) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(createOrderSubscriber())
        )
    }

    private fun requestAlipayPayment(bean: GoodsOrderBean): Observable<MutableMap<String, String>> {
        val alipay = PayTask(mRootView.getCurrentActivity())
        val result = alipay.payV2(bean.pay_data.sign, true)
        // Adds the order id to the Alipay result map so fetchOrderAfterPay can reload this order.
        result["orderId"] = bean.id.toString()
        return Observable.just(result)
    }

    /**
     * Result statuses "9000" and "8000" both reload the order. Any other status throws inside
     * flatMap, so the chain ends in the subscriber's onError with the status and memo joined as
     * the message.
     */
    private fun fetchOrderAfterPay(resultStatus: Map<String, String>): Observable<GoodsOrderBean> {
        return when {
            "9000" == resultStatus["resultStatus"] -> {
                shopRepository.getGoddsOrderById(resultStatus["orderId"]!!.toLong())
            }
            "8000" == resultStatus["resultStatus"] -> {
                shopRepository.getGoddsOrderById(resultStatus["orderId"]!!.toLong())
            }
            else -> {
                throw IllegalArgumentException(resultStatus["resultStatus"] + resultStatus["memo"])
            }
        }
    }

    private fun payByWechat(observable: Observable<WXPayInfo>) {
        addSubscribe(observable
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<WXPayInfo>() {
                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                    mRootView.updatePayButtonState()
                }

                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    mRootView.updatePayButtonState()
                }

                override fun onSuccess(wxPayInfo: WXPayInfo) {
                    // The API is built with the application context and registered before sendReq.
                    // Nothing here waits for the payment result, which arrives through
                    // wxPayResult.
                    val api: IWXAPI = WXAPIFactory.createWXAPI(mRootView.getCurrentActivity().applicationContext, UmengConfig.WEIXIN_APPID, true)
                    api.registerApp(UmengConfig.WEIXIN_APPID)
                    val payReq = PayReq()
                    payReq.appId = UmengConfig.WEIXIN_APPID
                    payReq.partnerId = wxPayInfo.partnerid
                    payReq.prepayId = wxPayInfo.prepayid
                    payReq.packageValue = wxPayInfo.packagestr
                    payReq.nonceStr = wxPayInfo.noncestr
                    payReq.timeStamp = wxPayInfo.timestamp
                    payReq.sign = wxPayInfo.sign
                    api.sendReq(payReq)
                }
            })
        )
    }

    /**
     * Shared by the Alipay payment chain and the fallback order path. Result popup codes are 0 for
     * paid and 2 for the integration or score failures.
     */
    private fun createOrderSubscriber() = object : BaseSubscribeForV2<GoodsOrderBean>() {
        override fun onSuccess(data: GoodsOrderBean) {
            // Only a positive total_score is taken off the app's currency sum, after conversion
            // with toInt.
            if (data.total_score > 0) {
                AppApplication.addCurrencySum(-data.total_score.toInt())
            }
            mRootView.showPayResultPop(0)
        }

        override fun onException(throwable: Throwable?) {
            super.onException(throwable)
            if (isIntegrationCheckError(throwable)) {
                mRootView.showPayResultPop(2)
            } else if (throwable?.message.isNullOrEmpty()) {
                mRootView.showGoodsBuyLimitPop(throwable?.message ?: mContext.getString(R.string.data_error_retry_later))
            } else {
                mRootView.showSnackErrorMessage(throwable?.message)
            }
            mRootView.updatePayButtonState()
        }

        override fun onFailure(message: String?, code: Int) {
            super.onFailure(message, code)
            mRootView.showGoodsBuyLimitPop(message ?: mContext.getString(R.string.data_error_retry_later))
            mRootView.updatePayButtonState()
        }

        // Handles HTTP errors itself and sends every other error to onException. With no error
        // body, it calls onFailure with the HTTP code. Otherwise handleHttpError gets the first
        // chance. If that returns false, the body is parsed as BuyGoodsFailBean and error_type
        // picks the popup.
        override fun onError(e: Throwable) {
            if (e is HttpException) {
                val response = e.response()
                try {
                    if (response?.errorBody() == null) {
                        onFailure("", e.code())
                    } else {
                        val body = ConvertUtils.getResponseBodyString(response)
                        if (!handleHttpError(e.code(), body)) {
                            val faileBean = Gson().fromJson(body, BuyGoodsFailBean::class.java)
                            // Listed limit types show the server message, and "score_not_enough"
                            // shows result popup 2. Any other error_type shows nothing, but the
                            // button state is still updated.
                            when (faileBean.error_type) {
                                "buy_limit_qty_and_days", "order_min_qty", "balance_not_enough", "unsupported_area" -> {
                                    mRootView.showGoodsBuyLimitPop(faileBean.message)
                                }
                                "score_not_enough" -> {
                                    mRootView.showPayResultPop(2)
                                }
                            }
                            mRootView.updatePayButtonState()
                        }
                    }
                } catch (ignored: Exception) {
                    onException(e)
                }
            } else {
                onException(e)
            }
        }
    }

    /**
     * True only when the message is exactly "integration_check".
     */
    override fun isIntegrationCheckError(throwable: Throwable?): Boolean {
        return (throwable != null
                && !TextUtils.isEmpty(throwable.message)
                && "integration_check" == throwable.message)
    }

    /**
     * Runs when an event tagged event_wx_pay_result carries a WXPayResult. ERR_OK shows popup 0,
     * user cancel shows popup 1, and any other code only dismisses the snackbar.
     * updatePayButtonState runs in every case.
     */
    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        when (wxPayResult.code) {
            BaseResp.ErrCode.ERR_OK -> {
                mRootView.showPayResultPop(0)
            }
            BaseResp.ErrCode.ERR_USER_CANCEL -> {
                mRootView.showPayResultPop(1)
            }
            else -> {
                mRootView.dismissSnackBar()
            }
        }
        mRootView.updatePayButtonState()
    }

}
