/*
 * Creates a knowledge order on the server and carries out its payment, reporting results back to
 * the order screen. goPay shows a loading message and builds an RxJava chain that creates the
 * order on an IO thread. It then routes by pay type. Alipay runs the SDK payment and then re-reads
 * the order. WeChat hands a pay request to the WeChat app and waits for an event-bus result in
 * wxPayResult. Any other type goes straight to the shared pay subscriber. Each subscription is
 * registered through addSubscrebe.
 */
package com.ellevan.abcplus.modules.kownledge.order

import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.WXPayInfo
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.knowledge.CreateKownRequestBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evratix.baseproject.config.UmengConfig
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import org.simple.eventbus.Subscriber

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * @Description: 知识订单确认页面 P
 */

@FragmentScoped
class KownledgeOrderPresenter @Inject constructor(rootView: KownledgeOrderContract.View) : AppBasePresenter<KownledgeOrderContract.View>(rootView), KownledgeOrderContract.Presenter {
    /**
     * This field is injected, and the companion helpers reach it through the presenter instance
     * passed to them.
     */
    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    override fun getAddress() {
        // Passes the whole address list to updateDefaultAddress; errors get only the base
        // subscriber's own handling.
        addSubscrebe(getBaseDynamicRepository().getGoodsAddress().subscribe(object : BaseSubscribeForV2<List<GoodsAddressBean>>() {
            override fun onSuccess(data: List<GoodsAddressBean>) {
                mRootView.updateDefaultAddress(data)
            }
        }))
    }

    /**
     * @param mKownledge   购买知识
     * @param mChooseNum   购买数量
     */
    override fun goPay(mPayType: String?, mKownledge: KownledgeBean, mChooseNum: Int,
                       mGoodsAddressBean: GoodsAddressBean? ,
                       userRemark:String? ,
                       pay_score:Int? ) {
        mRootView.showSnackLoadingMessage(mApplication.getString(R.string.loading_state))
        // The chain starts from the current user, and observeOn moves createOrder onto an IO
        // thread. Nothing is sent until one of the handlers below subscribes.
        var olrderObserable = Observable.just(AppApplication.currentAuth().user)
                .observeOn(Schedulers.io())
                .flatMap {
                    createOrder(mGoodsAddressBean, userRemark, pay_score, mKownledge, mPayType, this, it)
                }


        // These pay type strings must match the ones in createOrder, which maps them to
        // pay_method. An unknown type creates an order with no pay_method and sends it to the pay
        // subscriber.
        if ("AlipayOrder" == mPayType) {
            handleAlipayOrder(olrderObserable)
        } else if ("WechatOrder" == mPayType) {
            handleWechatOrder(olrderObserable)
        } else {
            addSubscrebe(olrderObserable.observeOn(AndroidSchedulers.mainThread()).subscribe(createPaySubscriber()))
        }
    }

    private fun handleWechatOrder(orderObserable: Observable<KownledgeOrderBean>) {
        // Errors and server failures show a snack message and reset the pay button. Success only
        // launches the WeChat app, and the outcome arrives later through wxPayResult.
        addSubscrebe(orderObserable.observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscribeForV2<KownledgeOrderBean>() {
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                mRootView.showSnackErrorMessage(mApplication.getString(R.string.err_net_not_work))
                mRootView.updatePayButtonState()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
                mRootView.updatePayButtonState()
            }

            override fun onSuccess(data: KownledgeOrderBean) {
                // Copies the server-signed fields from pay_data into a PayReq. The app is
                // registered under the same app id that the request carries.
                var wxEntity: WXPayInfo = data.pay_data
                val api = WXAPIFactory.createWXAPI(mRootView.getCurrentActivity().applicationContext,
                        UmengConfig.WEIXIN_APPID, true)
                api.registerApp(UmengConfig.WEIXIN_APPID)
                val request = PayReq()
                request.appId = UmengConfig.WEIXIN_APPID
                request.partnerId = wxEntity.partnerid
                request.prepayId = wxEntity.prepayid
                request.packageValue = wxEntity.packagestr
                request.nonceStr = wxEntity.noncestr
                request.timeStamp = wxEntity.timestamp
                request.sign = wxEntity.sign
                api.sendReq(request)
            }

        }))
    }

    private fun handleAlipayOrder(orderObserable: Observable<KownledgeOrderBean>) {
        // payV2 waits for the user to finish paying, so it runs on an IO thread. Its result map
        // then decides whether the order is re-read or an error goes to onError.
        addSubscrebe(orderObserable.observeOn(Schedulers.io()).flatMap { payWithAlipay(this,it) }.flatMap { queryOrderResult(this,it) }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(createPaySubscriber()))
    }

    fun onClear() {

    }

    override fun isTouristAllowed(): Boolean {
        return true
    }

    private fun createPaySubscriber(): BaseSubscribeForV2<KownledgeOrderBean> {
        return object : BaseSubscribeForV2<KownledgeOrderBean>() {
            override fun onError(throwable: Throwable?) {
                super.onError(throwable)
                // An integration-check error shows popup 2. Any other error with a message shows
                // that message as a snack. An error with no message shows popup 1.
                if (isIntegrationCheckError(throwable)) {
                    mRootView.showPayResultPop(2)
                } else {
                    if (throwable != null && !throwable.message.isNullOrEmpty()) {
                        mRootView.showSnackErrorMessage(throwable.message)
                    } else {
                        mRootView.showPayResultPop(1)
                    }
                }
                mRootView.updatePayButtonState()
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showPayResultPop(1)
                mRootView.updatePayButtonState()
            }

            override fun onSuccess(data: KownledgeOrderBean) {
                // Spent points are passed negated to addCurrencySum; for example, a total_score of
                // 30 becomes -30.
                if (data.total_score.toLong() > 0) {
                    AppApplication.addCurrencySum(-data.total_score.toInt())
                }
                mRootView.showPayResultPop(0)
            }
        }
    }

    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        // Receives the WeChat result posted with this tag. Code 0 opens popup 0 and code -2 opens
        // popup 1. Any other code only dismisses the snack bar. The pay button is reset in every
        // case.
        when (wxPayResult.code) {
            0,
            -> mRootView.showPayResultPop(0)// 支付成功

            -2,
            -> mRootView.showPayResultPop(1)// 支付取消
            else -> mRootView.dismissSnackBar()
        }
        mRootView.updatePayButtonState()
    }


    companion object {

        fun createOrder(mGoodsAddressBean: GoodsAddressBean?, userRemark: String?, pay_score: Int?,
                        mKownledge: KownledgeBean, mPayType: String?, presenter: KownledgeOrderPresenter,
                        userBean: UserInfoBean): Observable<KownledgeOrderBean> {
            // Sets address_id only when an address was chosen. Remark and points are copied as
            // given, and pay_method is mapped from the pay type string.
            val bean = CreateKownRequestBean()
            if(mGoodsAddressBean != null)
                bean.address_id = mGoodsAddressBean!!.id.toLong()
            bean.user_remark = userRemark
            bean.pay_score = pay_score
            bean.knowledge_id = mKownledge.id

            if ("AlipayOrder" == mPayType) {
                bean.pay_method = "Alipay_AopApp"
            } else if ("WechatOrder" == mPayType) {
                bean.pay_method = "WechatPay_App"
            }
            return presenter!!.kownledgeRepository.createKownOrder(bean)
        }

        fun payWithAlipay(presenter:KownledgeOrderPresenter,
                          bean: KownledgeOrderBean): Observable<Map<String, String>> {
            //支付宝支付

            val alipay = PayTask(presenter.mRootView.getCurrentActivity())

            // pay_data.sign is passed as the order string. orderId is added to the result so that
            // queryOrderResult can re-read the order.
            val result = alipay.payV2(bean.pay_data.sign, true)
            result["orderId"] = bean.id.toString()

            return Observable.just(result)
        }

        fun queryOrderResult(presenter:KownledgeOrderPresenter,
                             map: Map<String, String>): Observable<KownledgeOrderBean> {
            // Statuses "9000" and "8000" both re-read the order by id. Any other status throws
            // with the status and memo joined as the message, which createPaySubscriber shows as a
            // snack.
            if ("9000" == map["resultStatus"]) {
                return presenter!!.kownledgeRepository!!.getKownOrderById(map["orderId"]!!.toLong())
            } else if ("8000" == map["resultStatus"]) {
                return presenter!!.kownledgeRepository!!.getKownOrderById(map["orderId"]!!.toLong())
            } else {
                throw IllegalArgumentException(map["resultStatus"] + map["memo"])
            }
        }
    }


}
