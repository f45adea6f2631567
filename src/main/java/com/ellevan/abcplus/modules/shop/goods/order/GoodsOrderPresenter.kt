/*
 * Runs the checkout for one shop item: it checks quantity and delivery area, may show a
 * pre-purchase notice, then creates the order through ShopRepository and routes the result by pay
 * type. createOrder builds one Observable that starts on an IO thread, and handleAlipayPay,
 * handleWechatPay or a direct subscription then consumes it. The Alipay path blocks in the SDK and
 * then fetches the order again. The WeChat path only launches the WeChat app, and its outcome
 * arrives later through the event-bus method wxPayResult. Results reach the view as popups or
 * snackbars, and most failure paths call updatePayButtonState so the pay button works again.
 */
package com.ellevan.abcplus.modules.shop.goods.order

import android.text.TextUtils
import androidx.fragment.app.Fragment
import com.alipay.sdk.app.PayTask
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.shop.BuyGoodsFailBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.request.CreatOrderRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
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
class GoodsOrderPresenter @Inject constructor(rootView: GoodsOrderContract.View) :
    AppBasePresenter<GoodsOrderContract.View>(rootView), GoodsOrderContract.Presenter {
    /**
     * Injected after construction; the companion's createOrderObservable reads it through the
     * presenter instance, so it must be set before createOrder runs.
     */
    @Inject
    lateinit var shopRepository: ShopRepository

    /**
     * 处理支付宝支付
     */
    private fun handleAlipayPay(observable: Observable<GoodsOrderBean>) {
        // The switch to an IO thread comes before payWithAlipay because PayTask.payV2 blocks until
        // the user leaves the Alipay flow; the later switch to the main thread is needed because
        // the observer touches the view.
        addSubscribe(observable
            .observeOn(Schedulers.io())
            .flatMap { bean -> payWithAlipay(bean) }
            .flatMap { resultMap -> checkAlipayResult(resultMap) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(createPayObserver()))
    }

    /**
     * 支付宝支付 (IO线程)
     */
    fun payWithAlipay(bean: GoodsOrderBean): Observable<MutableMap<String, String>> {
        // The sign field of pay_data is passed as the whole order string to the SDK, and the
        // returned map carries at least resultStatus and memo, which checkAlipayResult reads.
        val resultMap =
            PayTask(rootView.getCurrentActivity()).payV2(bean.pay_data.sign, true)
        // The order id is put into the same result map so checkAlipayResult can fetch the order
        // again without any shared presenter state.
        resultMap["orderId"] = bean.id.toString()
        return Observable.just(resultMap)
    }

    /**
     * 检查支付宝支付结果 (IO线程)
     */
    fun checkAlipayResult(resultMap: MutableMap<String, String>): Observable<GoodsOrderBean> {
        // Statuses "9000" and "8000" both fetch the order again. Any other status throws, for
        // example status "6001" plus memo text becomes one message string. Inside flatMap this
        // becomes onError, which reaches onException as a non-HTTP error, and because the message
        // is non-empty it is shown as a snackbar.
        return when (resultMap["resultStatus"]) {
            "9000" -> {
                // The !! holds because payWithAlipay always puts orderId into the map before this
                // step.
                shopRepository.getGoddsOrderById(resultMap["orderId"]!!.toLong())
            }
            "8000" -> {
                shopRepository.getGoddsOrderById(resultMap["orderId"]!!.toLong())
            }
            else -> {
                throw IllegalArgumentException(resultMap["resultStatus"] + resultMap["memo"])
            }
        }

    }

    /**
     * 处理微信支付
     */
    private fun handleWechatPay(observable: Observable<GoodsOrderBean>) {
        // For WeChat, success here means only that the order was created; payment has not happened
        // yet, and the final state is reported by wxPayResult.
        val subscription =
            observable.observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscribeForV2<GoodsOrderBean>() {
                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    rootView.showSnackErrorMessage(context.getString(R.string.err_net_not_work))
                    rootView.updatePayButtonState()
                }

                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    rootView.showSnackErrorMessage(message)
                    rootView.updatePayButtonState()
                }

                override fun onSuccess(data: GoodsOrderBean) {
                    // Inside run, partnerid, prepayid, packagestr, noncestr, timestamp and sign
                    // are fields of the server-returned pay_data, copied one by one into the
                    // WeChat PayReq.
                    data.pay_data.run {
                        val req = PayReq()
                        val msgApi = WXAPIFactory.createWXAPI(
                            rootView.getCurrentActivity(),
                            UmengConfig.WEIXIN_APPID, true
                        )
                        // The app id must be registered with the API before sendReq, and the same
                        // id is written into the request.
                        msgApi.registerApp(UmengConfig.WEIXIN_APPID)
                        req.appId = UmengConfig.WEIXIN_APPID
                        req.partnerId = partnerid
                        req.prepayId = prepayid
                        req.packageValue = packagestr
                        req.nonceStr = noncestr
                        req.timeStamp = timestamp
                        req.sign = sign
                        // The button is not reset here; wxPayResult resets it when WeChat reports
                        // back.
                        msgApi.sendReq(req)
                    }
                }

            })
        addSubscribe(subscription)
    }

    /**
     * Shared by the Alipay path and the direct path for any other pay type, so server errors are
     * handled the same way for both.
     */
    private fun createPayObserver(): BaseSubscribeForV2<GoodsOrderBean> {
        return object : BaseSubscribeForV2<GoodsOrderBean>() {
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                // An exact "integration_check" message opens the same result popup (type 2) as the
                // score_not_enough server error.
                val isIntegrationCheck = isIntegrationCheckError(throwable)
                if (isIntegrationCheck) {
                    rootView.showPayResultPop(2)
                } else {
                    // The else branch runs only when the message is null or empty, so the
                    // buy-limit popup then falls back to the generic retry text.
                    if (!throwable?.message.isNullOrEmpty()) {
                        rootView.showSnackErrorMessage(throwable?.message)
                    } else {
                        rootView.showGoodsBuyLimitPop(
                            throwable?.message ?: context.getString(
                                R.string.data_error_retry_later
                            )
                        )
                    }
                }
                rootView.updatePayButtonState()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                rootView.showGoodsBuyLimitPop(if (message == null) context.getString(R.string.data_error_retry_later) else message)
                rootView.updatePayButtonState()
            }

            /**
             * A successful order with total_score above zero subtracts that score from the cached
             * currency total. For example, total_score 300 lowers the sum by 300 without a reload.
             * The pay button is not reset on success.
             */
            override fun onSuccess(data: GoodsOrderBean) {
                if (data.total_score > 0) {
                    // 刷新流量数额
                    AppApplication.addCurrencySum(-data.total_score.toInt())
                }
                rootView.showPayResultPop(0)
            }

            /**
             * HTTP errors with a body are parsed into BuyGoodsFailBean and mapped by error_type.
             * If reading or parsing throws, the original HttpException goes to onException
             * instead. A missing error body calls onFailure with an empty message, which opens the
             * buy-limit popup with that empty text.
             */
            override fun onError(e: Throwable) {
                if (e is HttpException) {
                    val response = e.response()
                    try {
                        if (response?.errorBody() != null) {
                            val message = ConvertUtils.getResponseBodyString(
                                response
                            )
                            // When handleHttpError reports the code as handled, this method
                            // returns at once and does not reset the pay button.
                            if (handleHttpError(e.code(), message)) {
                                return
                            }
                            val failBean = Gson().fromJson(
                                message,
                                BuyGoodsFailBean::class.java
                            )
                            // Known limit errors show the server message in the buy-limit popup,
                            // score_not_enough opens result popup type 2, and an unknown or
                            // missing error_type opens failure popup type 1 with the message
                            // parsed from the raw body.
                            failBean.error_type?.let {
                                when (it) {
                                    // 无法购买额外数量
                                    "buy_limit_qty_and_days" -> {
                                        rootView.showGoodsBuyLimitPop(failBean.message)
                                    }
                                    "score_not_enough" -> {
                                        rootView.showPayResultPop(2)
                                    }
                                    // 未达到起购数量
                                    "order_min_qty" ->{
                                        rootView.showGoodsBuyLimitPop(failBean.message)
                                    }
                                    // 流量不足
                                    "balance_not_enough" -> {
                                        rootView.showGoodsBuyLimitPop(failBean.message)
                                    }
                                    // 当前地址不支持配送
                                    "unsupported_area" -> {
                                        rootView.showGoodsBuyLimitPop(failBean.message)
                                    }
                                    else -> {
                                        rootView.showPayResultPop(1, ConvertUtils.praseErrorMessage(message))
                                    }
                                }
                            } ?: let {
                                rootView.showPayResultPop(1, ConvertUtils.praseErrorMessage(message))
                            }
                            // Runs after every parsed error body, whichever popup was chosen.
                            rootView.updatePayButtonState()
                        } else {
                            onFailure("", e.code())
                        }
                    } catch (exception: Exception) {
                        onException(e)
                    }
                } else {
                    onException(e)
                }
            }
        }
    }

    /**
     * 检查订单数量
     */
    fun checkOrderQuantity(mChooseNum: Int, mGoodsBean: GoodsBean): Boolean {
        // 检查订单数量最小值
        if (mGoodsBean.order_min_qty != 0 && mChooseNum < mGoodsBean.order_min_qty) {
            // A limit of 0 means that side is unchecked. With order_min_qty 3 and a chosen count
            // of 2, the popup shows the minimum and false is returned; with order_max_qty 10, a
            // count of 11 fails the second check.
            rootView.showGoodsBuyLimitPop(context.getString(R.string.goods_order_once_min_num_format,mGoodsBean.order_min_qty))
            rootView.updatePayButtonState()
            return false
        }
        // 检查订单数量最大值
        if (mGoodsBean.order_max_qty != 0 && mChooseNum > mGoodsBean.order_max_qty) {
            rootView.showGoodsBuyLimitPop(context.getString(R.string.goods_order_once_max_num_format,mGoodsBean.order_max_qty))
            rootView.updatePayButtonState()
            return false
        }

        return true
    }

    /**
     * 检查地址是否支持
     */
    fun checkRemoteArea(goodsBean: GoodsBean, goodsAddressBean: GoodsAddressBean):Boolean{
        // voice_quota items skip the area check, matching createOrderObservable, which sends no
        // address for that type.
        if (goodsBean.type == "voice_quota"){
            return true
        }

        // The check is a prefix match of the address province against each remote area. Area "Xi"
        // blocks province "Xinjiang". A null list or a null province lets the order through.
        goodsBean.remote_areas?.let {
            for (str in it) {
                goodsAddressBean.province?.let { province ->
                    if (province.startsWith(str)) {
                        rootView.showGoodsBuyLimitPop(context.getString(R.string.not_support_address))
                        rootView.updatePayButtonState()
                        return false
                    }
                }
            }

        }
        return true
    }

    /**
     * 创建订单
     */
    fun createOrder(
        mGoodsBean: GoodsBean, mGoodsAddressBean: GoodsAddressBean,
        mChooseNum: Int, user_remark: String?, commodity_option: String?,
        isOrigPrice: Boolean, payType: String?
    ) {

        // Observable.just reads the current user at once on the calling thread, and only the
        // request building and network call in flatMap run on IO. Nothing runs until one of the
        // handlers below subscribes.
        val observable = Observable.just(AppApplication.currentAuth().user)
            .observeOn(Schedulers.io())
            .flatMap {
                // 创建订单
                createOrderObservable(
                    mGoodsBean,
                    mGoodsAddressBean,
                    mChooseNum,
                    user_remark,
                    commodity_option,
                    isOrigPrice,
                    payType,
                    this,
                    it
                )
            }

        // Any pay type other than the two SDK names, including null, is subscribed directly with
        // createPayObserver and never calls a third-party SDK.
        when (payType) {
            "AlipayOrder" -> handleAlipayPay(observable)
            "WechatOrder" -> handleWechatPay(observable)
            else -> {
                addSubscribe(
                    observable
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createPayObserver())
                )
            }
        }
    }

    /**
     * Only success is overridden here, so errors get just the base subscriber's default handling.
     */
    override fun getAddress() {
        addSubscribe(
            getBaseDynamicRepository().goodsAddress.subscribe(object : BaseSubscribeForV2<List<GoodsAddressBean>>() {
                override fun onSuccess(data: List<GoodsAddressBean>) {
                    rootView.updateDefaultAddress(data)
                }
            })
        )
    }

    /**
     * Checks run in order: quantity (skipped when the view reports an original-price purchase),
     * then delivery area, then the optional notice. Each failed check has already shown its popup
     * and reset the button before returning.
     */
    override fun goPay(
        mPayType: String?, mGoodsBean: GoodsBean, mChooseNum: Int,
        mGoodsAddressBean: GoodsAddressBean,
        user_remark: String?, commodity_option: GoodsOptionBean?,
        isOrigPrice: Boolean
    ) {
        // 只有在不购买原价的情况下才检测起购数量
        if (!rootView.checkIsBuyOrigin() && !checkOrderQuantity(mChooseNum, mGoodsBean)) {
            return
        }

        // 如果非商品虚拟物品，检测地区信息是否支持配送
        if (!checkRemoteArea(mGoodsBean,mGoodsAddressBean)) {
            return
        }

        // 购买前弹窗
        if (!TextUtils.isEmpty(mGoodsBean.buying_read?.toString())) {
            rootView.showBuyingReadingPop(mGoodsBean.buying_read, object : PayReadingPopWindow.CenterPopWindowItemClickListener {
                override fun onLeftClicked() {
                    // Declining the notice only re-enables the pay button; no order is created.
                    rootView.updatePayButtonState()
                }

                override fun onRightClicked() {

                    // 判断是否是微信支付
                    if (mPayType == "WechatOrder") {
                        // 判断是否安装微信
                        val api = UMShareAPI.get((rootView as Fragment).activity)
                        // This check needs the view to be a Fragment, because its activity is used
                        // for both the share API and the install check.
                        if (!api.isInstall((rootView as Fragment).activity, SHARE_MEDIA.WEIXIN)) {
                            rootView.showSnackWarningMessage(context.getString(R.string.please_install_app))
                            return
                        }
                    }

                    // 不存在限制直接支付
                    createOrder(mGoodsBean,
                        mGoodsAddressBean, mChooseNum, user_remark,
                        commodity_option?.name, isOrigPrice, mPayType)
                }
            })
        } else {
            // 不存在限制直接支付
            createOrder(
                mGoodsBean,
                mGoodsAddressBean,
                mChooseNum,
                user_remark,
                commodity_option?.name,
                isOrigPrice,
                mPayType
            )
        }

    }

    override fun onDestroy() {

    }

    /**
     * True only for the exact message "integration_check"; a null or other message gives false.
     */
    override fun isIntegrationCheckError(throwable: Throwable?): Boolean {
        return null != throwable && !TextUtils.isEmpty(throwable.message) && "integration_check" == throwable.message
    }


    fun isAvailable(): Boolean {
        return true
    }

    /**
     * 当前控制器，订阅一个消息，说支付完成之类的，再promise a 一下，通知刷新
     */
    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        // 支付成功
        if (wxPayResult.code == 0) {
            rootView.showPayResultPop(0)
        } else if (wxPayResult.code == -2) {
            // 支付失败
            rootView.showPayResultPop(1)
        } else {
            // 支付取消
            rootView.dismissSnackBar()
        }
        // Runs for every result code, including the case where only the snackbar is dismissed.
        rootView.updatePayButtonState()
    }

    companion object {
        /**
         * Static builder that turns the UI choices into a CreatOrderRequestBean and returns the
         * repository's create-order Observable. It is called from createOrder's flatMap with that
         * presenter and the current user; the user argument is not read here.
         */
        fun createOrderObservable(
            mGoodsBean: GoodsBean,
            mGoodsAddressBean: GoodsAddressBean,
            mChooseNum: Int,
            user_remark: String?,
            commodity_option: String?,
            isOrigPrice: Boolean,
            payType: String?,
            presenter: GoodsOrderPresenter,
            user: UserInfoBean
        ): Observable<GoodsOrderBean> {
            return presenter.shopRepository.createGoodsOrder(
                CreatOrderRequestBean().apply {
                    commodity_id = mGoodsBean.id
                    // Voice-quota items have no delivery address, so address_id is left unset for
                    // them.
                    if (mGoodsBean.type != "voice_quota") {
                        address_id = mGoodsAddressBean.id.toLong()
                    }
                    quantity = mChooseNum
                    this.user_remark = user_remark
                    this.commodity_option = commodity_option
                    // Below, pay_method is set only for the two SDK pay types; any other payType
                    // leaves it at the request bean's default.
                    is_orig_price = isOrigPrice
                    // 设置支付方式
                    when (payType) {
                        "AlipayOrder" -> pay_method = "Alipay_AopApp"
                        "WechatOrder" -> pay_method = "WechatPay_App"
                    }
                }
            )
        }
    }
}
