/*
 * Presenter for a Q&A detail screen: it loads a question by id, toggles its favourite state,
 * deletes it and answers the share panel's callbacks. Sharing to WeChat Moments runs as a chain: a
 * mini-program token, then the mini-program QR image, then buildShareMap, then
 * getWechatCircleShareQAImage. That last step renders an off-screen poster, screenshots it and
 * hands the bitmap to the share policy. The umengSharePolicy field is created in share() and
 * reused by onCustomCallBack and the poster code, so share() has to run first. Before that, their
 * ?. calls are skipped. Each network subscription is registered with addSubscribe.
 */
package com.ellevan.abcplus.modules.qa.detail

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.QARepository
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.google.gson.Gson
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.SharePolicy
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.UIUtils
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import javax.inject.Inject
import okhttp3.ResponseBody
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class QADetailContanerPresenter @Inject
constructor(rootView: QADetailContanerContract.View) : AppBasePresenter<QADetailContanerContract.View>(rootView),
        QADetailContanerContract.Presenter, OnShareCallbackListener {

    @Inject
    lateinit var mDynamicDetailBeanGreenDao: DynamicDetailBeanGreenDaoImpl
    // Created once in share() from the host Fragment's activity and kept for later calls; stays
    // null if the view was never a Fragment.
    private var umengSharePolicy: UmengSharePolicyImpl? = null
    @Inject
    lateinit var mQARepository: QARepository

    override fun updateCurrentQA(data: QABean) {
    }

    // Picks removeFavorite when the view's current QA is already favourited, otherwise
    // addFavorite. The local flag changes only in onSuccess, so a failed request leaves it as it
    // was.
    override fun collecteOrdisCollect() {
        val collectObservable = if (mRootView.getCurrenQA().favorited)
            mQARepository.removeFavorite(mRootView.getCurrenQA().id.toInt())
        else mQARepository.addFavorite(mRootView.getCurrenQA().id.toInt())
        addSubscribe(collectObservable.subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                // Flips the flag on the object returned by getCurrenQA: true becomes false after a
                // successful removeFavorite, false becomes true after addFavorite.
                with(mRootView) { getCurrenQA().favorited = !getCurrenQA().favorited }
                mRootView.handleCollectSuccessed()
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            // Exceptions such as network or parse errors get a fixed "network not working" string,
            // not the throwable's text.
            override fun onException(throwable: Throwable) {
                mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
            }

        }))
    }

    private fun notifyQaDeleted() {
        mRootView.qaHasBeDeleted()
    }

    // Fetches on the io scheduler and delivers on the main thread. A 404 is treated as "question
    // deleted" on both error paths: a server failure code and an HttpException.
    override fun getCurrentQA(id: Int) {
        addSubscribe(mQARepository.getQA(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<QABean>() {
                    override fun onSuccess(data: QABean) {
                        mRootView.updateCurrentQA(data)
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        // For example, code 404 leads to qaHasBeDeleted, while 500 leads to
                        // updateCurrentQAFailed with the server's message.
                        if (code == 404) {
                            notifyQaDeleted()
                        } else {
                            mRootView.updateCurrentQAFailed(message)
                        }
                    }

                    override fun onException(throwable: Throwable) {
                        // An HttpException carrying 404 also means deletion; every other throwable
                        // shows the generic network error.
                        if (throwable is HttpException && throwable.code() == 404) {
                            notifyQaDeleted()
                        } else {
                            mRootView.updateCurrentQAFailed(mContext.getString(R.string.err_net_not_work))
                        }
                    }
                }))
    }

    // Sends deleteQA for the current QA's id with a request bean whose only non-null argument is
    // the trailing true. The view is told only on success.
    override fun deleteQA() {
        addSubscribe(mQARepository.deleteQA(mRootView.getCurrenQA().id.toInt(), QACreatReqeustBean(
                null,
                null,
                null,
                true))
                .subscribe(object : BaseSubscribeForV2<QABean>() {
                    override fun onSuccess(data: QABean) {
                        mRootView.deleteQASuccess()
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onException(throwable: Throwable) {
                        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                    }
                }))
    }

    override fun onStart(share: Share) {
        // Maps the panel's REPORT, EDIT and DELETE entries to the matching view actions; every
        // other Share value is ignored here.
        when (share) {
            Share.REPORT -> mRootView.reportQA()
            Share.EDIT -> mRootView.editQA()
            Share.DELETE -> mRootView.deleteQA()
            else -> {
            }
        }
    }

    // After a successful share, the share-task hook runs before the success message appears.
    override fun onSuccess(share: Share, sourceId: Long?) {
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getContext())
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    // Returns without showing the panel when there is no QA. It also returns when no policy exists
    // yet and the view is not a Fragment, because the policy needs the Fragment's activity.
    override fun share(mCurrenQA: QABean?, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (mCurrenQA == null) {
            return
        }
        if (umengSharePolicy == null) {
            if (mRootView !is Fragment) {
                return
            }
            val activity = (mRootView as Fragment).activity
            //初始化分享渠道
            umengSharePolicy = UmengSharePolicyImpl(activity)
        }

        // A fresh content object is built on every call, so the title, content, H5 link and
        // mini-program path always reflect the QA passed in. The callback listener is re-attached
        // each time too.
        val mContent = TSShareContent()
        //设置分享事件回调
        umengSharePolicy?.setOnShareCallbackListener(this)


        //标题
        mContent.type = 8
        mContent.title = mCurrenQA.title
        mContent.content = mCurrenQA.content
        // The H5 link joins the "h5/#/qa?" path with this QA's id.
        mContent.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/qa?", mCurrenQA.id.toLong())
        mContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_QA, mCurrenQA.id.toLong())

        // This content must be set before showShare; the WEIXIN branch of onCustomCallBack shares
        // whatever content is stored here.
        umengSharePolicy?.setShareContent(mContent)
        //显示出来
        umengSharePolicy?.showShare(((mRootView as TSFragment<*>).activity), list)
    }

    /**
     * 微信好友/朋友圈分別分享
     */
    override fun onCustomCallBack(share: Share) {
        // WEIXIN_CIRCLE builds the poster asynchronously and registers that subscription. WEIXIN
        // shares the content stored by share() straight away.
        when (share) {
            Share.WEIXIN_CIRCLE -> {
                addSubscribe(shareQAToWeixinCicle(umengSharePolicy, mRootView as TSFragment<*>, this))
            }
            Share.WEIXIN -> {
                umengSharePolicy?.shareWechat((mRootView as Fragment).activity, this)
            }
            else -> {
            }
        }

    }

    // Shows a loading snack, then chains miniToken, fetchMiniQR and buildShareMap on io, and
    // switches to the main thread for the poster. When the token's errcode is non-zero,
    // fetchMiniQR emits null and buildShareMap throws, so the stream errors instead of reaching
    // onSuccess.
    fun shareQAToWeixinCicle(mSharePolicy: SharePolicy?, tsFragment: TSFragment<*>, l: OnShareCallbackListener?): Subscription {
        // Captured once, so the QR scene uses the QA shown when sharing started.
        val mDynamicDetailBean = mRootView.getCurrenQA()

        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
        return AppApplication.getAppInstance().authRepository.miniToken
                .observeOn(Schedulers.io())
                .flatMap { miniToken -> fetchMiniQR(mDynamicDetailBean, miniToken) }
                .observeOn(Schedulers.io())
                .map { responseBody -> buildShareMap(mContext, mSharePolicy, responseBody) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {
                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        getWechatCircleShareQAImage(stringMap)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }
                })

    }

    // Inflates the poster with no parent, so it is never attached to the screen. It fills in the
    // service years, the download QR bitmap (set by buildShareMap), the title, and the comment and
    // favourite counts. The two image loads are nested so that both images are in place before the
    // scroll view is laid out and screenshotted.
    fun getWechatCircleShareQAImage(stringMap: HashMap<String, Any?>) {
        val wechatView: View = mRootView.localLayoutInflater.inflate(
                R.layout.view_wechat_circle_share_view_qa, null)

        val scrollView = wechatView.findViewById<NestedScrollView>(R.id.sc_content)
        val qr = wechatView.findViewById<ImageView>(R.id.iv_share_qr)
        val mini = wechatView.findViewById<ImageView>(R.id.iv_share_mini)
        val tvService = wechatView.findViewById<TextView>(R.id.tv_service)
        val tvTitle = wechatView.findViewById<TextView>(cn.goodball.cut.R.id.tv_title)
        val tvDes = wechatView.findViewById<ImageView>(cn.goodball.cut.R.id.tv_des)
        val tvJoin = wechatView.findViewById<TextView>(R.id.tv_join)

        tvService.text = mContext.getString(R.string.service_year_format, UIUtils.getTSServiceYear())

        // The QR bitmap only exists if buildShareMap ran with a non-null policy; otherwise Glide
        // is given null.
        Glide.with(wechatView.context)
                .load(umengSharePolicy?.shareContent?.catLogoBitmap).into(qr)
        val currentQA = mRootView.getCurrenQA()
        tvTitle.text = currentQA.title
        //分享加入
        tvJoin.text = mContext.getString(
                R.string.qa_tip_format_nooffer,
                ConvertUtils.numberConvert(currentQA.comments_count),
                ConvertUtils.numberConvert(currentQA.favorites_count))

        val screenWidth = DeviceUtils.getScreenWidth(wechatView.context)
        val screenHeight = DeviceUtils.getScreenHeight(wechatView.context)
        // Estimated poster height is the web view's height plus 340, converted from dp to px. For
        // example, 600 becomes dp2px(940).
        val wholeDetailEstiamtedHeight =
                ConvertUtils.dp2px(mContext, mRootView.getInfoWebViewHeight() + 340f)
        // Compared with the screen height to choose the override size for the web view capture
        // below.
        val isMoreRealHeightThanScreen = wholeDetailEstiamtedHeight > screenHeight
        Glide.with(tvDes.context)
                .load(TSRichTextEditor.captureWebView(mRootView.getInfoWebView()))
                .override(
                        if (isMoreRealHeightThanScreen) -1
                        else Target.SIZE_ORIGINAL)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        tvDes.setImageDrawable(resource)
                        // The map holds bytes only when buildShareMap received an image response;
                        // a JSON reply leaves it empty, and sharing stops here with a failure
                        // message.
                        val byteArray = stringMap["responseBody"] as? ByteArray
                        if (byteArray == null) {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
                            return
                        }
                        Glide.with(tvDes.context)
                                .load(byteArray)
                                .into(object : SimpleTarget<Drawable>() {
                                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                        mini.setImageDrawable(resource)
                                        // 注意，这里是动态数据的高度而不是 scrollView 的高度
                                        ScreenUtil.layoutView(scrollView, screenWidth, wholeDetailEstiamtedHeight)
                                        // The screenshot is stored on the policy's share content
                                        // so that shareMoment, called next, sends it.
                                        umengSharePolicy?.shareContent?.bitmap = ScreenUtil.shotScrollView(scrollView, wholeDetailEstiamtedHeight)
                                        umengSharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@QADetailContanerPresenter)
                                        mRootView.showSnackSuccessMessage(mContext.getString(R.string.weichat_loading))
                                    }
                                })
                    }
                })
    }

    companion object {

        /**
         * Requests the QR only when the token's errcode is 0, using a scene derived from the QA id
         * and the QA mini-program page. Otherwise it emits a single null, which buildShareMap
         * turns into an error.
         */
        private fun fetchMiniQR(dataBean: QABean, miniToken: MiniToken): Observable<ResponseBody?> {
            return if (miniToken.errcode == 0) {
                val sence = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(dataBean.id.toLong())
                val page = UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_QA
                AppApplication.getAppInstance().authRepository
                        .getMiniQR(
                                miniToken.access_token,
                                sence,
                                page)
            } else {
                Observable.just<ResponseBody?>(null)
            }
        }


        /**
         * Runs on the io scheduler. A null body throws, failing the share chain. Image content
         * stores its bytes under "responseBody", the key getWechatCircleShareQAImage reads. Any
         * other content is parsed as a JSON error reply. In both cases, the app-download QR code
         * is then encoded onto the policy's share content.
         */
        private fun buildShareMap(context: Context, mSharePolicy: SharePolicy?, responseBody: ResponseBody?): HashMap<String, Any?> {
            if (responseBody == null) {
                throw NullPointerException("error data")
            }
            val stringMap = HashMap<String, Any?>()
            try {
                // A body without a content type fails the !! here with a NullPointerException,
                // which propagates out of the map step.
                if ("image" == responseBody.contentType()!!.type) {

                    try {
                        // bytes() consumes the body; an IOException is rethrown as
                        // IllegalStateException so the share chain errors.
                        val byteArray = responseBody.bytes()
                        stringMap["responseBody"] = byteArray
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw IllegalStateException("error data:" + e.message)
                    }

                } else {

                    var miniQRResponseBean: MiniQRResponseBean? = null
                    try {
                        val gson = Gson()
                        // Parse failures are only printed, leaving the bean null.
                        miniQRResponseBean = gson.fromJson(responseBody.string(), MiniQRResponseBean::class.java)
                    } catch (jsonE: Exception) {
                        jsonE.printStackTrace()
                    }

                    // Throws only for a parsed reply with non-zero errcode, with the message
                    // "errcode: errmsg". A parsed errcode of 0, or a null bean, passes and returns
                    // a map without bytes.
                    check(!(miniQRResponseBean != null && miniQRResponseBean.errcode != 0)) { miniQRResponseBean?.errcode.toString() + ": " + miniQRResponseBean?.errmsg }
                }

                val qrCodeContent = SystemRepository.getSystemConfigBean(context).invite?.app_download_url
                // Encodes the invite download URL as a 58dp black QR code with the app icon as its
                // logo, and stores it on the share content for the poster.
                mSharePolicy?.shareContent?.catLogoBitmap = QRCodeEncoder.syncEncodeQRCode(qrCodeContent,
                        BGAQRCodeUtil.dp2px(context, 58f),
                        Color.parseColor("#000000"),
                        BitmapFactory.decodeResource(context.resources, R.mipmap.icon)
                )
            } catch (e: ExecutionException) {
                // ExecutionException and InterruptedException are only printed, and the map built
                // so far is still returned.
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return stringMap
        }
    }
}
