/*
 * Runs the VIP screen's server calls and payment flows and reports each result back to the VIP
 * view. The config, coupon and upgrade requests go through the shared repository, and their
 * subscriptions are registered with addSubscribe. An Alipay purchase fetches an order, runs the
 * Alipay SDK pay task inside the same stream, and reports the outcome as a snackbar. A WeChat
 * purchase only fetches an order and sends a pay request to the WeChat app. Its outcome arrives
 * later as an event-bus event tagged "event_wx_pay_result", which wxPayResult handles.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import androidx.fragment.app.Fragment

import com.alipay.sdk.app.PayTask
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.vip.VipAlipayPayOrderBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.beans.vip.VipCouponBean
import com.ellevan.abcplus.data.beans.vip.VipWechatPayOrderBean
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.evratix.baseproject.config.UmengConfig
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import org.simple.eventbus.Subscriber

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@FragmentScoped
class VipPresenter @Inject constructor(rootView: VipContract.View) : AppBasePresenter<VipContract.View>(rootView), VipContract.Presenter {

    /**
     * Returning true lets tourist users call these actions.
     */
    override fun isTouristAllowed(): Boolean {
        return true
    }

    /**
     * Only success is handled here; errors fall to the default handling of BaseSubscribeForV2.
     */
    override fun getVipConfig() {
        addSubscribe(mBaseDynamicRepository.vipConfig
                .subscribe(object : BaseSubscribeForV2<VipConfigBean>() {
                    override fun onSuccess(data: VipConfigBean) {
                        mRootView.getVipConfigSuccess(data)
                    }
                }))
    }

    override fun getVipCoupons() {
        addSubscribe(mBaseDynamicRepository.vipCoupons
                .subscribe(object : BaseSubscribeForV2<List<VipCouponBean>>() {
                    override fun onSuccess(data: List<VipCouponBean>) {
                        mRootView.getVipCouponsSuccess(data)
                    }
                }))
    }

    /**
     * The first argument to the order request is always 1. payWithAlipay runs inside flatMap, so
     * the blocking payV2 call runs on whatever thread emits the order. observeOn then moves the
     * result callbacks to the main thread, where they touch the view.
     */
    override fun goPayWithAlipay(mCurrentVipType: String, mCurrentCostType: Int, couponId: Long?) {
        addSubscribe(mBaseDynamicRepository.getAlipayVipPayOrder(1, mCurrentCostType, mCurrentVipType, couponId)
                .flatMap { bean -> payWithAlipay(bean) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<String>() {
                    // Errors raised by payWithAlipay carry the Alipay memo as their message, so
                    // that text is shown as it is. A null throwable, or one with an empty message,
                    // goes to handleError instead.
                    override fun onException(throwable: Throwable?) {
                        if (null != throwable && !throwable.message.isNullOrEmpty()) {
                            mRootView.showSnackErrorMessage(throwable.message)
                        } else {
                            handleError(throwable)
                        }
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                    // The emitted string is empty and unused; reaching onSuccess means the result
                    // status was "9000".
                    override fun onSuccess(data: String) {
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.pay_success))
                    }
                })
        )
    }

    /**
     * Success here means only that the pay request was sent to WeChat. The real payment result
     * comes back through wxPayResult.
     */
    override fun goPayWithWechat(mCurrentVipType: String, mCurrentCostType: Int, couponId: Long?) {
        addSubscribe(mBaseDynamicRepository.getWechatVipPayOrder(1, mCurrentCostType, mCurrentVipType, couponId)
                .subscribe(object : BaseSubscribeForV2<VipWechatPayOrderBean>() {
                    override fun onException(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: VipWechatPayOrderBean?) {
                        // If data or pay_data is null, every PayReq field below except appId stays
                        // null, and the request is still sent.
                        val payData = data?.pay_data
                        val api = WXAPIFactory.createWXAPI(mApplication, UmengConfig.WEIXIN_APPID, true)
                        // The app id is registered with the WeChat API object before sendReq is
                        // called on it.
                        api.registerApp(UmengConfig.WEIXIN_APPID)
                        val request = PayReq()
                        request.appId = UmengConfig.WEIXIN_APPID
                        request.partnerId = payData?.partnerid
                        request.prepayId = payData?.prepayid
                        request.packageValue = payData?.packagestr
                        request.nonceStr = payData?.noncestr
                        request.timeStamp = payData?.timestamp
                        request.sign = payData?.sign
                        api.sendReq(request)
                    }
                })
        )
    }

    /**
     * The upgrade target is always the literal "middle".
     */
    override fun upgradeVip() {
        addSubscribe(mBaseDynamicRepository.vipUpgrade("middle")
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onException(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: Any?) {
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.add_black_list_success))
                    }
                }))
    }

    /**
     * The view must be a Fragment, or the cast throws ClassCastException; its activity hosts the
     * Alipay UI. The true argument asks the SDK to show its loading UI. Only the status "9000"
     * becomes a value; any other status becomes an IllegalArgumentException carrying
     * result["memo"]. That error reaches goPayWithAlipay's onException.
     */
    private fun payWithAlipay(bean: VipAlipayPayOrderBean): Observable<String> {
        val orderInfo = bean.pay_data
        val zhiPayTask = PayTask((mRootView as Fragment).activity)
        val result = zhiPayTask.payV2(orderInfo, true)
        return when (result["resultStatus"]) {
            "9000" -> Observable.just("")
            else -> Observable.error(IllegalArgumentException(result["memo"]))
        }
    }

    /**
     * 微信支付结果
     *
     * @param wxPayResult 结果
     */
    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        /**
         *  0 支付成功
         *  -2 取消
         */
        if (wxPayResult.code == 0) {
            // Each handled code returns early, so the dismiss call below is skipped.
            mRootView.showSnackSuccessMessage(mApplication.getString(R.string.recharge_success))
            return
        } else if (wxPayResult.code == -2) {
            mRootView.showSnackSuccessMessage(mApplication.getString(R.string.recharge_cancle))
            return
        }
        // Any code other than 0 or -2 shows no message and only dismisses the current snackbar.
        mRootView.dismissSnackBar()
    }

}
