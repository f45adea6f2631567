/*
 * Presents an information detail screen: it loads the detail, deletes it, toggles collect and like
 * state, and drives sharing through a Umeng share policy. Sharing starts in share, which may fetch
 * the first media image off the main thread and then hands it to prepareShare to build the content
 * and open the share panel. The panel reports back through the OnShareCallbackListener methods. A
 * WeChat Moments choice runs shareInfoToWeixinCicle, which fetches a mini program token and QR
 * code on the io scheduler and turns them into a map in buildShareImageMap;
 * getWechatCircleShareInfoImage then renders a poster from that map on the main thread. The
 * sharePolicy field is created in prepareShare and read by every later share step, so the Moments
 * path does nothing useful until the panel has been opened once.
 */
package com.ellevan.abcplus.modules.infomation.detail

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.repository.InfoRepository
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.ellevan.abcplus.modules.dynamic.list.BaseDynamicPresenter
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.google.gson.Gson
import com.trycatch.mysnackbar.ScreenUtil
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.config.UmengConfig.TSH5ShareUtils
import com.evratix.baseproject.config.UmengConfig.TSMiniprogramShareUtils
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.OnShareCallbackListener
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.share.ShareContent
import com.evratix.baseproject.share.SharePolicy
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.UIUtils
import okhttp3.ResponseBody
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ExecutionException
import javax.inject.Inject

@FragmentScoped
class InfoDetailPresenter @Inject constructor(rootView: InfoDetailContract.View) :
    AppBasePresenter<InfoDetailContract.View>(rootView), InfoDetailContract.Presenter, OnShareCallbackListener {

    /**
     * Injected by field injection after construction, so it must not be used from the constructor.
     */
    @Inject
    lateinit var infoRepository: InfoRepository

    /**
     * Stays null until prepareShare first runs, then is reused for every later share; each read
     * here goes through a safe call, so share steps quietly do nothing while it is null.
     */
    var sharePolicy: UmengSharePolicyImpl? = null

    /**
     * Called from doAfterTerminate in handleCollect, so the collect button becomes usable again
     * after success and after error alike.
     */
    private fun enableCollectClick() {
        mRootView.setCollectClickEnable(true)
    }

    private fun enableLikeClick() {
        mRootView.setLikeClickEnable(true)
    }

    /**
     * Emits the QR code response only when the token reports errcode 0. Any other code emits null,
     * which makes buildShareImageMap throw, so the stream ends in an error instead of producing a
     * share image.
     */
    private fun fetchMiniQR(bean: InfoBean?, miniToken: MiniToken): Observable<ResponseBody?> {
        return if (miniToken.errcode == 0) {
            AppApplication.getAppInstance().authRepository
                .getMiniQR(miniToken.access_token, TSMiniprogramShareUtils.getMiniprogramSence(bean?.id ?: 0L),
                    TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_INFO)
        } else {
            Observable.just(null)
        }
    }


    /**
     * Runs on the io scheduler because the Glide submit().get() calls below block. The returned
     * map holds the mini program QR bytes under "responseBody". The app download QR bitmap and the
     * author avatar bytes go straight into the share policy's content rather than into the map.
     */
    private fun buildShareImageMap(policy: SharePolicy?, infoBean: InfoBean?, responseBody: ResponseBody?): HashMap<String, Any?> {
        if (responseBody == null) {
            throw NullPointerException("error data")
        } else {
            val map = HashMap<String, Any?>()
            try {
                // The QR endpoint answers either with an image or with a JSON error body, so the
                // content type decides how the body is read. A missing content type makes the !!
                // throw, which ends the stream with an error.
                if ("image" == responseBody.contentType()!!.type) {
                    try {
                        // Mini program QR code image bytes
                        val bytes = responseBody.bytes()
                        map.put("responseBody", bytes)

                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw IllegalStateException("error data:" + e.message)
                    }

                } else {
                    var miniQRResponseBean: MiniQRResponseBean? = null
                    try {
                        val gson = Gson()
                        miniQRResponseBean = gson.fromJson(responseBody.string(), MiniQRResponseBean::class.java)
                    } catch (jsonE: java.lang.Exception) {
                        jsonE.printStackTrace()
                    }

                    // Throws IllegalStateException carrying "errcode: errmsg" only when the JSON
                    // parsed and reported a non-zero errcode. If parsing failed, the bean is null
                    // and the method carries on with an empty map; getWechatCircleShareInfoImage
                    // then finds no bytes and shows the share failure message.
                    check(!(miniQRResponseBean != null && miniQRResponseBean.errcode != 0)) {
                        miniQRResponseBean?.errcode.toString() + ": " + miniQRResponseBean?.errmsg
                    }
                }
                // App download QR code
                val qrCodeContent = SystemRepository.getSystemConfigBean(mContext).invite?.app_download_url

                // Encodes the configured download URL as a 58 dp black QR code with the app icon
                // in its centre, and stores it as the content's logo bitmap for the poster.
                val appQrCodeBitmap = QRCodeEncoder.syncEncodeQRCode(qrCodeContent, BGAQRCodeUtil.dp2px(
                    mContext, 58f), Color.parseColor("#000000"), BitmapFactory.decodeResource(mContext.resources, R.mipmap.icon))
                policy?.shareContent?.setCatLogoBitmap(appQrCodeBitmap)

                // Author avatar
                if (infoBean?.author?.avatar?.url != null) {
                    // Blocks until Glide delivers a 200 by 200 bitmap. A load failure surfaces as
                    // ExecutionException, which is caught below, so the map is still returned,
                    // just without avatar bytes in the content.
                    val catBgbytes = BaseDynamicPresenter.getBitmap2Bytes(Glide.with(mContext).asBitmap().load(infoBean.author?.avatar?.url
                            ?: "").submit(200, 200).get())
                    policy?.shareContent?.setBytes(catBgbytes)
                }

            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return map
        }
    }

    /**
     * Builds an off-screen poster: title, service-year text, app QR code and author avatar come
     * first. Then the web view snapshot loads, and inside its callback the mini program QR loads.
     * The capture and the Moments share run only after both loads finish, so the shot never misses
     * either image.
     */
    fun getWechatCircleShareInfoImage(stringMap: HashMap<String, Any?>) {
        val shareView = mRootView.localLayoutInflater.inflate(R.layout.view_wechat_circle_share_view_info, null)
        val goodsPicView = shareView.findViewById<ImageView>(cn.goodball.cut.R.id.iv_goods_pic)
        val contentScrollView = shareView.findViewById<NestedScrollView>(R.id.sc_content)
        val screenWidth = DeviceUtils.getScreenWidth(shareView.context)
        val screenHeight = DeviceUtils.getScreenHeight(shareView.context)
        val shareQrView = shareView.findViewById<ImageView>(R.id.iv_share_qr)
        val miniProgramCodeView = shareView.findViewById<ImageView>(R.id.iv_share_mini)
        val serviceTextView = shareView.findViewById<TextView>(R.id.tv_service)
        val liveCoverView = shareView.findViewById<ImageView>(R.id.iv_live_cover)

        liveCoverView.setImageResource(R.mipmap.pic_default_secret)

        shareView.findViewById<TextView>(cn.goodball.cut.R.id.tv_name).text = mRootView.info?.title ?: ""

        serviceTextView.text = mContext.getString(R.string.service_year_format, UIUtils.getTSServiceYear())
        // Reads the bitmap that buildShareImageMap stored on the shared content, so this must run
        // after that map step.
        Glide.with(goodsPicView.context).load(sharePolicy?.shareContent?.catLogoBitmap).into(shareQrView)
        sharePolicy?.shareContent?.getBytes()?.let {
            Glide.with(goodsPicView.context).load(sharePolicy?.shareContent?.getBytes()).into(liveCoverView)
        }

        // The capture covers the web view's height plus 280 dp for the header and footer around
        // it. For example, a web view height of 500 gives 780 dp before it is converted to pixels.
        val captureHeight = ConvertUtils.dp2px(mContext, mRootView.webViewHegiht.toFloat() + 280)
        val tallerThanScreen = if (captureHeight > screenHeight) 1 else 0
        // Int.MIN_VALUE is Glide's original-size marker. The other value is used only when the
        // capture would be taller than the screen.
        val overrideSize = if (tallerThanScreen != 0) -1 else Int.MIN_VALUE
        Glide.with(goodsPicView.context)
                .load(TSRichTextEditor.getWebViewBitmap(mRootView.infoWebView))
                .override(overrideSize)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        goodsPicView.setImageDrawable(resource)
                        // Missing when the QR response was not an image, so sharing stops here
                        // with a failure message.
                        val bytes = stringMap.get("responseBody") as? ByteArray
                        if (bytes == null) {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
                            return
                        }
                        Glide.with(goodsPicView.context).load(bytes).into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                miniProgramCodeView.setImageDrawable(resource)
                                // The inflated view has no parent and is never attached, so it
                                // must be laid out at screenWidth x captureHeight before shotScrollView
                                // can draw it.
                                ScreenUtil.layoutView(contentScrollView, screenWidth, captureHeight)
                                sharePolicy?.shareContent?.setBitmap(ScreenUtil.shotScrollView(contentScrollView, captureHeight))
                                // Passes this presenter as the callback, so the result arrives in
                                // onSuccess, onError or onCancel.
                                sharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@InfoDetailPresenter)
                                mRootView.showSnackSuccessMessage(mContext.getString(R.string.weichat_loading))
                            }
                        })
                    }
                })
    }

    /**
     * Rebuilds the share content on every call but reuses the existing policy. It also
     * re-registers this presenter as the listener, so panel choices come back to onStart and
     * onCustomCallBack.
     */
    private fun prepareShare(mInfoBean: InfoBean, bitmap: Bitmap?, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (sharePolicy == null) {
            val activity: FragmentActivity? = (mRootView as TSFragment<*>).activity
            sharePolicy = UmengSharePolicyImpl(activity)
        }

        val umengSharePolicy = sharePolicy as UmengSharePolicyImpl

        umengSharePolicy.setOnShareCallbackListener(this)
        val content: ShareContent = TSShareContent()
        content.setBitmap(bitmap)
        content.setType(5)
        content.setTitle(mInfoBean.title)
        content.setContent(mInfoBean.summary)
        // The H5 link and the mini program path both carry the info id, so both shared targets
        // open the same item.
        content.setUrl(TSH5ShareUtils.getShareH5Path("h5/#/consultation?", mInfoBean.id))
        content.setPath(TSMiniprogramShareUtils.getMiniprogramPath(TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_INFO, mInfoBean.id))
        sharePolicy?.setShareContent(content)
        sharePolicy?.showShare((mRootView as TSFragment<*>).activity, list)
    }


    /**
     * The token request and the QR request are made on the io scheduler, and so is the map step
     * that blocks on image loads. Only the subscriber's callbacks move to the main thread, where
     * the views can be touched. The subscription is returned so the caller can register it for
     * cleanup.
     */
    fun shareInfoToWeixinCicle(mSharePolicy: SharePolicy?, tsFragment: TSFragment<*>, l: OnShareCallbackListener?): Subscription {
        val info = mRootView.info
        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
        return AppApplication.getAppInstance().authRepository.miniToken.observeOn(Schedulers.io()).flatMap { miniToken: MiniToken ->
            fetchMiniQR(info, miniToken)
        }.observeOn(Schedulers.io())
                .map { responseBody ->
                    buildShareImageMap(mSharePolicy, info, responseBody)
                }
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {
                    // A server failure and a thrown exception, including the null and errcode
                    // errors from buildShareImageMap, both show the same share failure warning.
                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        getWechatCircleShareInfoImage(stringMap)

                    }

                })
    }


    /**
     * Shows the network message on exceptions and the server message on failures. Only success
     * tells the view the item is gone.
     */
    override fun deleteInfo(mInfoBean: InfoBean) {
        val id = mInfoBean.id
        addSubscribe(infoRepository.deleteInfo(id.toLong())
                .subscribe(object : BaseSubscribeForV2<Any>() {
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
                        mRootView.deleteSuccess()
                    }
                }))
    }

    override fun handleCollect(mInfoBean: InfoBean) {
        // The current flag picks cancel or collect. The bean is changed only after the server
        // accepts the call, so a failed request leaves the shown state as it was.
        val observable = if (mInfoBean.isFavorited) infoRepository.cancelCollectInfo(mInfoBean.id.toLong()) else infoRepository.collectInfo(mInfoBean.id.toLong())
        addSubscribe(observable.doAfterTerminate { enableCollectClick()
        }.subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                if (mInfoBean.isFavorited) {
                    mInfoBean.isFavorited = false
                    // For example, a favorited item with 3 favorites becomes unfavorited with 2.
                    mInfoBean.favorites_count = mInfoBean.favorites_count - 1
                } else {
                    mInfoBean.isFavorited = true
                    mInfoBean.favorites_count = mInfoBean.favorites_count + 1
                }
                mRootView.updateCollectDisplay()
            }
        }))
    }

    /**
     * Works like handleCollect but for likes: the flag picks the request, the count moves by one
     * on success, and the like button is re-enabled whatever the outcome.
     */
    override fun handleLike(mInfoBean: InfoBean) {
        val observable = if (mInfoBean.isLiked) infoRepository.cancelLikeInfo(mInfoBean.id.toLong()) else infoRepository.likeInfo(mInfoBean.id.toLong())
        addSubscribe(observable.doAfterTerminate { enableLikeClick()
        }.subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                if (mInfoBean.isLiked) {
                    mInfoBean.isLiked = false
                    mInfoBean.likes_count = mInfoBean.likes_count - 1
                } else {
                    mInfoBean.isLiked = true
                    mInfoBean.likes_count = mInfoBean.likes_count + 1
                }
                mRootView.updateLikeDisplay()
            }
        }))
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    /**
     * Requires loaded info, because the Moments poster reads the title and web view from the view.
     * WeChat chat shares directly with the prepared content; Moments first builds the poster
     * image. Other targets are ignored.
     */
    override fun onCustomCallBack(share: Share?) {
        if (mRootView.info==null) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
            return
        }
        when (share) {
            Share.WEIXIN -> sharePolicy?.shareWechat((mRootView as Fragment).activity, this)
            Share.WEIXIN_CIRCLE -> addSubscribe(shareInfoToWeixinCicle(sharePolicy, mRootView as TSFragment<*>, this))
            else -> {
            }
        }
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    /**
     * Report and delete entries in the share panel are routed to the view instead of starting a
     * share; delete runs only after the user confirms.
     */
    override fun onStart(share: Share?) {
        when (share) {
            Share.REPORT -> mRootView.goReport()
            Share.DELETE -> mRootView.showDeleteConfirm { info -> deleteInfo(info) }
            else -> {
            }
        }
    }

    override fun onSuccess(share: Share, resourceId: Long?) {
        // Runs the app's share-success task before telling the user.
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getContext())
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    override fun share(mInfoBean: InfoBean, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        // With media present, the first image's URL is loaded at original size on the io
        // scheduler. Any load error leaves the thumbnail null, and the share still opens from the
        // main thread, just without a bitmap.
        if (mInfoBean.content_medias != null && mInfoBean.content_medias.isNotEmpty()) {
            addSubscribe(Observable.just(mInfoBean).observeOn(Schedulers.io()).map { infoBean ->
                var thumbnail: Bitmap? = null
                try {
                    thumbnail = Glide.with(mContext).asBitmap().load(mInfoBean.content_medias.get(0).image?.url.toString())
                            .submit(Integer.MIN_VALUE, Integer.MIN_VALUE).get() as Bitmap
                } catch (e:Exception) {
                    e.printStackTrace()
                }
                return@map thumbnail
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { bitmap ->
                prepareShare(mInfoBean, bitmap, list)
                }
            )
        } else {
            prepareShare(mInfoBean, null, list)
        }
    }

    override fun updateCurrentInfo(infoId: Long) {
        // Asks the server to include the author's verification and the category with the detail.
        addSubscribe(infoRepository.getInfoDetail(infoId, "author.verification,category")
                .subscribe(object : BaseSubscribeForV2<InfoBean>() {
                    override fun onException(throwable: Throwable) {
                        mRootView.onResponseError(throwable)
                    }

                    override fun onFailure(message: String, code: Int) {
                        super.onFailure(message, code)
                        // A 404 means the item no longer exists, so the view is told it was
                        // deleted instead of being shown an error message.
                        if (code == 404) {
                            mRootView.infoHasBeDeleted()
                        } else {
                            mRootView.showSnackErrorMessage(message)
                        }
                    }

                    override fun onSuccess(data: InfoBean) {
                        mRootView.updateInfo(data)
                    }
                }))
    }
}
