/*
 * Drives the detail screen of a single knowledge item. It re-fetches the item from
 * KownledgeRepository, collects or uncollects it, deletes, publishes and pins it, creates purchase
 * orders and hands them to Alipay, WeChat Pay or a plain score purchase, and builds share content.
 * Every network result becomes a call on the view contract, usually a snackbar plus an update
 * method. Sharing runs through one lazily built UmengSharePolicyImpl, so share() must run first:
 * the later share callbacks, the WeChat branch and the moments poster all read that same policy
 * and its share content. A WeChat Pay outcome does not return through the Rx chain but through the
 * event_wx_pay_result bus event handled by wxPayResult.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.WXPayResult
import com.ellevan.abcplus.data.beans.knowledge.CreateKownRequestBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.knowledge.SendKownledgeBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.beans.shop.SendGoodsDataBean
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.utils.KownledgeUtils
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.SharePolicy
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.UIUtils
import okhttp3.ResponseBody
import org.simple.eventbus.Subscriber
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException
import java.util.concurrent.ExecutionException
import javax.inject.Inject

/**
 * Scoped to the hosting fragment. The view comes through the constructor, while the repositories
 * are lateinit fields filled by injection afterwards, so touching them before injection completes
 * throws.
 */
@FragmentScoped
class KownledgeDetailContanerPresenter @Inject constructor(rootView: KownledgeDetailContanerContract.View) : AppBasePresenter<KownledgeDetailContanerContract.View>(rootView),
        KownledgeDetailContanerContract.Presenter, OnShareCallbackListener {

    @Inject
    lateinit var kownledgeRepository: KownledgeRepository
    /**
     * Local store that checkCanComment hands to KownledgeUtils for its local-comment check.
     */
    @Inject
    lateinit var mDynamicDetailBeanV2GreenDao: DynamicDetailBeanGreenDaoImpl

    /**
     * Last detail request started by getCurrentKownledgeDetail. It is kept so that a second call
     * made while this one is still subscribed is ignored instead of firing a duplicate request.
     */
    private var kownledgeSubscription: Subscription? = null

    /**
     * Two-stage gate before opening the comment editor. A local check runs first, and a hit shows
     * the audit tip with no network call. Otherwise a fresh copy of the item is fetched, so a
     * deleted item is caught before the editor opens. The editor receives the fetched copy, not
     * the passed-in bean.
     */
    override fun checkCanComment(mKownledgeBean: KownledgeBean) {
        if (KownledgeUtils.checkKownledgeSendingOrSendFailedComment(mKownledgeBean, mDynamicDetailBeanV2GreenDao)) {
            mRootView.showAuditTipPopupWindow(mContext.getString(R.string.has_loacl_commented_tip))
        } else {
            val kownled: Observable<KownledgeBean> = kownledgeRepository.getKownledgeById(mKownledgeBean.id.toString(), mRootView.withExtras)
            addSubscrebe(kownled.subscribe(object : BaseSubscribeForV2<KownledgeBean>() {
                override fun onException(throwable: Throwable) {
                    // A 404 from the HTTP layer means the item is gone, so it is handled like a
                    // non-empty deleted_at rather than as a network error.
                    if (throwable is HttpException && throwable.code() == 404) {
                        notifyKownledgeDeleted()
                    } else {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    // A 404 reported as a business failure code is also treated as deletion; any
                    // other code shows the server's message.
                    if (code == 404) {
                        notifyKownledgeDeleted()
                    } else {
                        mRootView.showSnackErrorMessage(message)
                    }
                }

                override fun onSuccess(data: KownledgeBean) {
                    // A non-empty deleted_at marks a soft-deleted item even though the request
                    // itself succeeded.
                    if (!TextUtils.isEmpty(data.deleted_at)) {
                        notifyKownledgeDeleted()
                    } else {
                        mRootView.goSendComment(data)
                    }
                }

            }))
        }
    }

    /**
     * Single place where every deletion signal reaches the view: HTTP 404, failure code 404 and a
     * non-empty deleted_at.
     */
    private fun notifyKownledgeDeleted() {
        mRootView.kownledgeHasBeDeleted()
    }

    /**
     * Returns true for every caller, with no condition.
     */
    override fun isTouristAllowed(): Boolean {
        return true
    }

    /**
     * Sends the delete request for the item's id and reports the outcome only through snackbars;
     * nothing here tells the view to close or refresh.
     */
    override fun deleteKownledge(kownledgeBean: KownledgeBean, mallAdmin: Boolean) {
        val sendGoodsDataBean = SendGoodsDataBean()
        sendGoodsDataBean.deleted = true
        sendGoodsDataBean.goodsId = kownledgeBean.id
        addSubscrebe(kownledgeRepository.delKownledge(kownledgeBean.id.toString())
                .subscribe(object : BaseSubscribeForV2<Any?>() {
                    override fun onException(throwable: Throwable) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: Any?) {
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.delete_success))
                    }
                }))
    }

    /**
     * Created on the first share() call and reused afterwards. onCustomCallBack and the poster
     * code read it, so before share() has run they have no policy to use.
     */
    private var umengSharePolicy: UmengSharePolicyImpl? = null

    /**
     * Fills one TSShareContent from the item and shows the share panel. The presenter registers
     * itself as the callback on every call, so onStart, onCustomCallBack and the result callbacks
     * below all arrive here. The last showShare argument is the inverse of isNotPublished.
     */
    override fun share(mKownledgeBean: KownledgeBean, drawable2BitmapWithWhiteBg: Bitmap?, list: ArrayList<UmengSharePolicyImpl.ShareBean>, isNotPublished: Boolean) {
        if (umengSharePolicy == null) {
            umengSharePolicy = UmengSharePolicyImpl((mRootView as TSFragment<*>).activity)
        }
        umengSharePolicy?.setOnShareCallbackListener(this)
        val shareContent = TSShareContent()
        shareContent.type = 10
        shareContent.bitmap = drawable2BitmapWithWhiteBg
        shareContent.title = mKownledgeBean.title
        shareContent.content = mKownledgeBean.intro
        // The web link and the mini-program path are both built from the item id, so both share
        // targets point at the same item.
        shareContent.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/knowledge?", mKownledgeBean.id)
        shareContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_KOWN, mKownledgeBean.id)
        umengSharePolicy?.setShareContent(shareContent)
        umengSharePolicy?.showShare((mRootView as TSFragment<*>).activity, list, !isNotPublished)
    }

    /**
     * Toggles the collected state based on isLiked(): a liked item is uncollected, and any other
     * item is collected. Each failure path calls updateCollection with the state the item had
     * before the tap, and each success path calls it with the new state. The view therefore shows
     * the new state only after the server call succeeds.
     */
    override fun doCollect(kownledgeBean: KownledgeBean) {
        val collect: Subscription
        if (kownledgeBean.isLiked()) {
            collect = kownledgeRepository.unCollectKownledge(kownledgeBean.id.toString()).subscribe(object : BaseSubscribeForV2<Any?>() {
                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    // On failure the collected state is set back to true, the value it had before
                    // the uncollect attempt.
                    mRootView.updateCollection(true)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.updateCollection(true)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: Any?) {
                    mRootView.updateCollection(false)
                }
            })
        } else {
            collect = kownledgeRepository.collectKownledge(kownledgeBean.id.toString()).subscribe(object : BaseSubscribeForV2<Any?>() {
                override fun onException(throwable: Throwable) {
                    super.onException(throwable)
                    mRootView.updateCollection(false)
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String, code: Int) {
                    super.onFailure(message, code)
                    mRootView.updateCollection(false)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: Any?) {
                    mRootView.updateCollection(true)
                }
            })
        }
        addSubscrebe(collect)
    }

    /**
     * Refreshes the item from the server. If the previous request is still subscribed, the call
     * returns at once, so repeated triggers collapse into one in-flight request. Once that request
     * completes or is unsubscribed, the next call goes through.
     */
    override fun getCurrentKownledgeDetail(data: KownledgeBean) {
        if (kownledgeSubscription != null && !kownledgeSubscription!!.isUnsubscribed) {
            return
        }
        val subscription = kownledgeRepository.getKownledgeById(data.id.toString(), mRootView.withExtras)
                .subscribe(object : BaseSubscribeForV2<KownledgeBean>() {
                    override fun onException(throwable: Throwable) {
                        if (throwable is HttpException && throwable.code() == 404) {
                            notifyKownledgeDeleted()
                        } else {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                        }
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        if (code == 404) {
                            notifyKownledgeDeleted()
                        } else {
                            mRootView.showSnackErrorMessage(message)
                        }
                    }

                    override fun onSuccess(data: KownledgeBean) {
                        if (!TextUtils.isEmpty(data.deleted_at)) {
                            notifyKownledgeDeleted()
                        } else {
                            // needLoadData is false only when the current user is the author and
                            // the item has zero chapters. For example, author_id equal to the
                            // current user with chapters_count 0 gives false, while chapters_count
                            // 3 or a different author gives true.
                            val needLoadData = !(data.author_id == AppApplication.getCurrentUserId() && data.chapters_count == 0L)
                            mRootView.updateCurrentKownledge(data, needLoadData)
                        }
                    }
                })
        // Stored so the guard at the top of this method can tell whether this request is still
        // running.
        kownledgeSubscription = subscription
        addSubscrebe(subscription)
    }

    /**
     * Starts a purchase. The current login user is emitted on the io scheduler and turned into an
     * order-creation request, and the chain is then routed by mPayType. Alipay and WeChat each get
     * their own flow. Any other value, including null, subscribes the plain order chain to
     * createBuySubscriber, so creating the order is itself the whole purchase.
     */
    override fun goPay(mPayType: String?, mKownledgeBean: KownledgeBean, mPayScore: Int?) {
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.loading_state))
        val observable = Observable.just(AppApplication.currentAuth().user).observeOn(Schedulers.io())
                .flatMap { bean: UserInfoBean? -> createKownOrderForUser(mPayScore, mKownledgeBean, mPayType, bean) }
        if ("AlipayOrder" == mPayType) {

            payWithAlipay(observable)
        } else if ("WechatOrder" == mPayType) {
            payWithWechat(observable)
        } else {
            addSubscrebe(observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(createBuySubscriber()))
        }
    }

    /**
     * Builds the order request from the score and the item id. pay_method is set only for the two
     * known pay types; for any other type it keeps the bean's default.
     */
    private fun createKownOrderForUser(payScore: Int?, kownledge: KownledgeBean, payType: String?, user: UserInfoBean?): Observable<KownledgeOrderBean> {
        val createKownRequestBean = CreateKownRequestBean()
        createKownRequestBean.pay_score = payScore
        createKownRequestBean.knowledge_id = kownledge.id
        if (payType == "AlipayOrder") createKownRequestBean.pay_method =
                "Alipay_AopApp"
        else if (payType == "WechatOrder") createKownRequestBean.pay_method =
                "WechatPay_App"

        return kownledgeRepository.createKownOrder(createKownRequestBean)
    }

    private fun payWithAlipay(observable: Observable<KownledgeOrderBean>) {
        // Order creation, the Alipay call and the order lookup all run on the io scheduler. Only
        // the final result moves to the main thread for createBuySubscriber.
        addSubscrebe(observable
                .observeOn(Schedulers.io())
                .flatMap { bean: KownledgeOrderBean -> payByAlipay(bean) }
                .flatMap { map: Map<String, String> -> handleAlipayResult(map) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createBuySubscriber()))
    }

    private fun payByAlipay(bean: KownledgeOrderBean): Observable<Map<String, String>> {
        val alipay = PayTask((mRootView as TSFragment<*>).activity)
        // payV2 returns its result map synchronously, which is why payWithAlipay keeps this step
        // on the io scheduler. The order's pay_data.sign is the string handed to the SDK.
        val result = alipay.payV2(bean.pay_data.sign, true)
        // The order id is added to the SDK's result map, so handleAlipayResult can look up the
        // order without any other state.
        result["orderId"] = bean.id.toString()
        return Observable.just(result)
    }

    /**
     * Maps the Alipay status to the next step. Status 9000 and status 8000 both fetch the order by
     * the id stored in payByAlipay. Any other status throws, and createBuySubscriber receives that
     * in onException. For example, status "1234" with memo "bad" throws with the message
     * "1234bad": the two values are concatenated with no separator.
     */
    private fun handleAlipayResult(map: Map<String, String>): Observable<KownledgeOrderBean> {
        return when {
            "9000" == map["resultStatus"] -> {
                // orderId was put into the map by payByAlipay, so the non-null assertion holds for
                // every map that came through that step.
                kownledgeRepository.getKownOrderById(map["orderId"]!!.toLong())
            }
            "8000" == map["resultStatus"] -> {
                kownledgeRepository.getKownOrderById(map["orderId"]!!.toLong())
            }
            else -> {
                throw IllegalArgumentException(map["resultStatus"] + map["memo"])
            }
        }
    }

    /**
     * Only creates the order here, then sends the WeChat app a PayReq built from the order's
     * pay_data. The payment outcome arrives later through wxPayResult, not through this
     * subscriber.
     */
    private fun payWithWechat(observable: Observable<KownledgeOrderBean>) {
        addSubscrebe(observable
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<KownledgeOrderBean>() {
                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: KownledgeOrderBean) {
                        val wxPayData = data.pay_data

                        var wxapi: IWXAPI? = null
                        val mContext = (mRootView as TSFragment<*>).activity
                        // The WeChat API is created from the hosting activity's application
                        // context and registered with the app id before sendReq is called.
                        wxapi = WXAPIFactory.createWXAPI(mContext?.applicationContext, UmengConfig.WEIXIN_APPID, true)
                        wxapi!!.registerApp(UmengConfig.WEIXIN_APPID)
                        val request = PayReq()
                        request.appId = UmengConfig.WEIXIN_APPID
                        request.partnerId = wxPayData.partnerid
                        request.prepayId = wxPayData.prepayid
                        request.packageValue = wxPayData.packagestr
                        request.nonceStr = wxPayData.noncestr
                        request.timeStamp = wxPayData.timestamp
                        request.sign = wxPayData.sign
                        wxapi!!.sendReq(request)
                    }

                }))
    }

    /**
     * Shared end of the Alipay chain and the plain purchase chain. Exceptions are checked in
     * order: insufficient balance shows the recharge prompt, then a non-empty exception message is
     * shown as is, and only otherwise the generic network error appears. The status-plus-memo text
     * thrown by handleAlipayResult is shown through the second branch.
     */
    private fun createBuySubscriber(): BaseSubscribeForV2<KownledgeOrderBean> {
        return object : BaseSubscribeForV2<KownledgeOrderBean>() {
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                if (isIntegrationCheckError(throwable)) {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.to_recharge))
                } else if (throwable != null && !throwable.message.isNullOrEmpty()) {
                    mRootView.showSnackErrorMessage(throwable.message)
                } else {
                    mRootView.showSnackSuccessMessage(mContext.getString(R.string.err_net_not_work))
                }
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            /**
             * A positive total_score is subtracted from the locally held user score before
             * buySuccessed. For example, total_score 30 calls addCurrencySum(-30), while 0 leaves
             * the score untouched.
             */
            override fun onSuccess(data: KownledgeOrderBean) {
                if (data.total_score.toLong() > 0L) {
                    // 扣除已支付的积分
                    AppApplication.addCurrencySum(-data.total_score.toLong().toInt())
                }
                mRootView.buySuccessed()
            }
        }
    }

    /**
     * Receives the WeChat Pay outcome posted on the event_wx_pay_result tag after payWithWechat's
     * sendReq. Code 0 counts as bought, -2 shows the recharge_cancle message, and any other code
     * only dismisses the snackbar.
     */
    @Subscriber(tag = "event_wx_pay_result")
    fun wxPayResult(wxPayResult: WXPayResult) {
        if (wxPayResult.code == 0) {
            // 购买成功
            mRootView.buySuccessed()
        } else if (wxPayResult.code == -2) {
            mRootView.showSnackSuccessMessage(mContext.getString(R.string.recharge_cancle))
        } else {
            // 购买失败
            mRootView.dismissSnackBar()
        }
    }

    /**
     * Sends an edit carrying only status 1. On success it writes status 1 into the caller's bean
     * rather than using the returned copy, then pushes that bean to the view.
     */
    override fun publishKown(mKownledgeBean: KownledgeBean) {
        val sendKownledgeBean = SendKownledgeBean()
        sendKownledgeBean.status = 1
        addSubscrebe(kownledgeRepository.editKownledge(mKownledgeBean.id.toString(), sendKownledgeBean)
                .subscribe(object : BaseSubscribeForV2<KownledgeBean>() {

                    override fun onException(throwable: Throwable) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: KownledgeBean) {
                        mKownledgeBean.status = 1
                        mRootView.updateCurrentKownledgeData(mKownledgeBean)
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                    }
                }))

    }

    /**
     * The requested pin flag comes from the current state: a null or empty topped_at asks to pin,
     * and a present one asks to unpin. On success, topped_at is copied from the server's answer
     * into the passed bean, so the next call flips the other way.
     */
    override fun topAllOrCancel(kownledgeBean: KownledgeBean) {
        val isTop = kownledgeBean.topped_at.isNullOrEmpty()
        val postTopMsgBean = SendKownledgeBean()
        postTopMsgBean.topped = isTop
        addSubscrebe(kownledgeRepository.editKownledge(kownledgeBean.id.toString(), postTopMsgBean)
                .subscribe(object : BaseSubscribeForV2<KownledgeBean>() {

                    override fun onException(throwable: Throwable) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: KownledgeBean) {
                        kownledgeBean.topped_at = data.topped_at
                        mRootView.updateCurrentKownledgeData(kownledgeBean)
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                    }
                }))

    }

    /**
     * Same toggle as topAllOrCancel, applied to the category pin fields category_topped and
     * category_topped_at.
     */
    override fun topClassifyOrCancel(kownledgeBean: KownledgeBean) {
        val isTop = kownledgeBean.category_topped_at.isNullOrEmpty()
        val postTopMsgBean = SendKownledgeBean()
        postTopMsgBean.category_topped = isTop
        addSubscrebe(kownledgeRepository.editKownledge(kownledgeBean.id.toString(), postTopMsgBean)
                .subscribe(object : BaseSubscribeForV2<KownledgeBean>() {

                    override fun onException(throwable: Throwable) {
                        super.onException(throwable)
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onSuccess(data: KownledgeBean) {
                        kownledgeBean.category_topped_at = data.category_topped_at
                        mRootView.updateCurrentKownledgeData(kownledgeBean)
                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.add_black_list_success))
                    }
                }))

    }

    /**
     * Builds the moments share poster. A mini-program token is fetched and turned into a
     * mini-program code image, then the app-download QR is drawn on the io scheduler. The result
     * map reaches getWechatKownledgeShareImage on the main thread. Any failure in the chain,
     * including the null body from requestMiniQR, only shows share_fail. onCustomCallBack passes
     * the returned Subscription to addSubscrebe.
     */
    fun shareKownledgeToWeixinCicle(mSharePolicy: SharePolicy?, tsFragment: TSFragment<*>, l: OnShareCallbackListener?): Subscription {
        val kownledgeBean = mRootView.kownledge
        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
        return AppApplication.getAppInstance().authRepository.miniToken.observeOn(Schedulers.io())
                .flatMap { data ->
                    requestMiniQR(kownledgeBean, data)
                }
                .observeOn(Schedulers.io())
                .map { responseBody -> buildWechatShareImage(mSharePolicy, responseBody) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {

                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        getWechatKownledgeShareImage(stringMap)
                    }
                })
    }

    /**
     * Asks for the mini-program code only when the token's errcode is 0, using a scene built from
     * the item id. Otherwise it emits null, which buildWechatShareImage rejects by throwing.
     */
    private fun requestMiniQR(kownledge: KownledgeBean, miniToken: MiniToken): Observable<ResponseBody?> {
        if (miniToken.errcode == 0) {
            val scene = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(kownledge.id)
            return AppApplication.getAppInstance().authRepository.
            getMiniQR(miniToken.access_token, scene,
                    UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_KOWN)
        }
        return Observable.just(null)
    }

    /**
     * Turns the mini-program code response into the map read by getWechatKownledgeShareImage. As
     * a side effect, it puts the app-download QR bitmap into the share content as catLogoBitmap.
     */
    private fun buildWechatShareImage(mSharePolicy: SharePolicy?, body: ResponseBody?): HashMap<String, Any?> {
        if (body == null) {
            throw NullPointerException("error data")
        }
        val stringMap = HashMap<String, Any?>()
        // The response is either image bytes or a JSON error body, and the media type's main type
        // tells them apart.
        if ("image" == body.contentType()!!.type) {
            try {
                // 小程序码图片数据
                stringMap["responseBody"] = body.bytes()
            } catch (e: IOException) {
                e.printStackTrace()
                throw IllegalStateException("error data:" + e.message)
            }
        } else {
            //失败处理
            val wxacodeErrorBean: MiniQRResponseBean? = try {
                // An unparsable body gives null here and throws as well, like a parsed errcode
                // other than 0.
                Gson().fromJson<MiniQRResponseBean>(body.string(), MiniQRResponseBean::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (wxacodeErrorBean == null || wxacodeErrorBean.errcode != 0) {
                throw IllegalStateException(wxacodeErrorBean?.errcode.toString() +
                        ": " + wxacodeErrorBean?.errmsg)
            }
        }
        try {
            // 生成应用下载二维码
            val invite = SystemRepository.getSystemConfigBean(mContext).invite
            // The QR encodes the configured app download URL at 58 dp, in black, with the app icon
            // drawn as its logo.
            val codeBitmap = QRCodeEncoder.syncEncodeQRCode(invite?.app_download_url,
                    BGAQRCodeUtil.dp2px(mContext, 58f), Color.parseColor("#000000"),
                    BitmapFactory.decodeResource(mContext.resources, R.mipmap.icon))
            // This writes into the same share content that getWechatKownledgeShareImage later
            // reads through umengSharePolicy, because onCustomCallBack passes that policy in here.
            mSharePolicy?.getShareContent()?.catLogoBitmap = codeBitmap
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        return stringMap
    }

    /**
     * Renders the moments poster offscreen. The layout is inflated without a parent, filled with
     * the item's texts, and given the QR, cover and mini-program code images. The capture and
     * shareMoment run only inside the second Glide callback, after both the cover and the
     * mini-program code have been set.
     */
    fun getWechatKownledgeShareImage(stringMap: HashMap<String, Any?>) {
        val kownledge = mRootView.kownledge
        val localLayoutInflater = (mRootView as TSFragment<*>).layoutInflater
        val view = localLayoutInflater
                .inflate(R.layout.view_wechat_circle_share_kownledge, null)
        val ivPic: ImageView = view.findViewById(R.id.iv_pic)!!
        val ivShareQr: ImageView = view.findViewById(R.id.iv_share_qr)!!
        val ivShareMini: ImageView = view.findViewById(R.id.iv_share_mini)!!
        val tvName: TextView = view.findViewById(cn.goodball.cut.R.id.tv_name)!!
        val tvSub: TextView = view.findViewById(R.id.tv_sub)!!
        val tvService: TextView = view.findViewById(R.id.tv_service)!!
        val tvGold: TextView = view.findViewById(R.id.tv_gold)!!
        val tvGoldName: TextView = view.findViewById(cn.goodball.cut.R.id.tv_gold_name)!!
        val tvDes: TextView = view.findViewById(cn.goodball.cut.R.id.tv_des)!!
        // Title and subtitle fall back to empty text when null.
        tvName.text = kownledge.title ?: ""
        tvSub.text = kownledge.subtitle ?: ""
        tvGold.text = kownledge.score.toString()
        tvGoldName.text = goldName
        tvDes.text = kownledge.intro
        tvService.text = mContext.getString(R.string
                .service_year_format, UIUtils.getTSServiceYear())
        // Reads the QR bitmap that buildWechatShareImage stored in the shared share content.
        val catLogoBitmap = umengSharePolicy?.shareContent?.catLogoBitmap
        Glide.with(view.context).load(catLogoBitmap).into(ivShareQr)
        val bitmap = umengSharePolicy?.shareContent?.bitmap
        // The cover bitmap set by share() loads first. The mini-program code load is nested inside
        // its callback, so the capture cannot happen before both images are on the view.
        Glide.with(view.context).load(bitmap).into(object : SimpleTarget<Drawable?>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                ivPic.setImageDrawable(resource)
                // The mini-program code bytes come from the responseBody entry set in
                // buildWechatShareImage.
                val byteArray = stringMap["responseBody"] as? ByteArray
                if (byteArray == null) {
                    mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
                    return
                }
                Glide.with(ivPic.context).load(byteArray).into(object : SimpleTarget<Drawable?>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
                        ivShareMini.setImageDrawable(resource)
                        val screenWidth = DeviceUtils.getScreenWidth(view.context)
                        // The detached view is laid out at screen width with a fixed 375:602
                        // aspect. For example, a 1080 px wide screen gives 1080 * 602 / 375 = 1733
                        // px of height after integer division.
                        ScreenUtil.layoutView(view, screenWidth, screenWidth * 602 / 375)
                        // The captured poster replaces the cover bitmap in the share content, so
                        // the moments share sends the poster rather than the cover.
                        umengSharePolicy?.getShareContent()?.bitmap = ScreenUtil.getCacheBitmapFromView(view)
                        umengSharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@KownledgeDetailContanerPresenter)
                        mRootView.showSnackSuccessMessage(mContext.getString(R
                                .string.weichat_loading))
                    }
                })
            }
        })
    }

    /**
     * Sends the follow change through userInfoRepository and refreshes the view's follow state
     * when a result arrives.
     */
    override fun handleUserFollowState(userInfo: UserInfoBean) {
        addSubscrebe(userInfoRepository.handleUserFollow(userInfo)
                .subscribe { bean: UserInfoBean? ->
                    onUserFollowStateUpdated(bean)
                })
    }

    private fun onUserFollowStateUpdated(bean: UserInfoBean?) {
        mRootView.updateFollowState()
    }

    /**
     * Dispatches the non-share actions picked in the share panel. Publish and both pin pairs are
     * handled by this presenter using the view's current item. Edit, delete and report are left to
     * the view, and any other entry does nothing here.
     */
    override fun onStart(share: Share?) {
        when (share) {
            Share.PUBLISH -> publishKown(mRootView.kownledge)
            Share.EDIT -> mRootView.editKnowledge()
            Share.DELETE -> mRootView.deleteKowledge()
            Share.REPORT -> mRootView.reportKowledge()
            Share.TOP_TO_ALL,
            Share.CANCEL_TOP_TO_ALL -> topAllOrCancel(mRootView.kownledge)
            Share.TOP_TO_CLASSIFY,
            Share.CANCEL_TOP_TO_CLASSIFY -> topClassifyOrCancel(mRootView.kownledge)
            else -> {}

        }

    }

    /**
     * Runs TSShareContent's share-success task, then shows the success message.
     */
    override fun onSuccess(share: Share, resourceId: Long?) {
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getAppInstance())
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    /**
     * Handles share targets that need custom work. A WeChat friends share goes through the
     * existing policy, but only if share() has already created it. A moments share goes through
     * the poster pipeline, and any other target shows share_fail.
     */
    override fun onCustomCallBack(share: Share?) {
        when (share) {
            Share.WEIXIN -> {
                if (umengSharePolicy != null) {
                    umengSharePolicy!!.shareWechat((mRootView as Fragment).activity, this)
                }

            }
            Share.WEIXIN_CIRCLE -> {
                val mSharePolicy = umengSharePolicy
                // The poster chain is registered with addSubscrebe here, not inside
                // shareKownledgeToWeixinCicle.
                addSubscrebe(shareKownledgeToWeixinCicle(mSharePolicy, mRootView as TSFragment<*>, this))
            }
            else -> {
                mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
            }
        }
    }
}
