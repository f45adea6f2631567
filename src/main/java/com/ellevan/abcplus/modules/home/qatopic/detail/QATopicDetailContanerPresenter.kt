/*
 * Drives the Q&A topic detail screen: it fetches a topic by id or title from the API, merges it
 * with local data, pushes it to the view and writes it back to the greenDAO cache. It also drives
 * sharing through a UmengSharePolicyImpl that is created lazily and reports back to this
 * presenter. That policy calls onStart, onSuccess, onError and onCancel here. Sharing to Moments
 * is a chain: fetch a mini-program token, request the mini-program code image, build an app
 * download QR bitmap, then render an offscreen layout into a screenshot that goes to the share
 * policy. share must run before any share callback, because umengSharePolicy stays null until
 * then.
 */
package com.ellevan.abcplus.modules.home.qatopic.detail

import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.local.DynamicDetailBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.local.QATopicListBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.SystemRepository
import com.google.gson.Gson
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

import java.io.IOException
import java.util.concurrent.ExecutionException

import javax.inject.Inject

import okhttp3.ResponseBody

import org.simple.eventbus.EventBus

import retrofit2.HttpException

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Scoped to one fragment and built by Dagger with the view it drives. mRootView, mContext and
 * apiService come from AppBasePresenter. mRootView is cast to Fragment or TSFragment wherever an
 * activity is needed.
 */
@FragmentScoped
class QATopicDetailContanerPresenter @Inject
constructor(rootView: QATopicDetailContanerContract.View) : AppBasePresenter<QATopicDetailContanerContract.View>(rootView), QATopicDetailContanerContract.Presenter, OnShareCallbackListener{

    // Field-injected after construction, so it is not usable in the constructor. Here it serves
    // lookups by id and by title, inserts and deletes.
    @Inject
    lateinit var qaTopicListBeanGreenDao: QATopicListBeanGreenDaoImpl

    // Only read here, to find a topic's last feed when neither the server nor the topic on screen
    // supplies one.
    @Inject
    lateinit var dynamicDetailBeanGreenDao: DynamicDetailBeanGreenDaoImpl

    // Null until share is first called with a Fragment view, then reused. Its shareContent carries
    // the QR bitmap and the final screenshot between the steps of the Moments flow.
    private var umengSharePolicy: UmengSharePolicyImpl? = null

    // idOrTile goes to the API unchanged. The request runs on the IO scheduler, results arrive on
    // the main thread, and addSubscription ties the request to the presenter's lifetime.
    override fun getCurrentTopic(idOrTile: String?, isNeedInitViewPager: Boolean) {
        val subscription = mBaseDynamicRepository.getQATopicDetail(idOrTile)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<QATopicListBean>() {

                    override fun onSuccess(data: QATopicListBean) {
                        updateCurrentTopic(data, isNeedInitViewPager)
                    }

                    override fun onException(throwable: Throwable) {
                        // A 404 means the topic is gone on the server, so the local copy is
                        // dropped and the view is told. Any other exception is shown as a network
                        // error.
                        if (throwable is HttpException && throwable.code() == 404) {
                            deleteCurrentTopic()
                        } else {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work))
                        }
                    }

                    override fun onFailure(message: String, code: Int) {
                        // The base handling runs first. Then a 404 code is treated like a 404 HTTP
                        // exception, while other codes show the server's message.
                        super.onFailure(message, code)
                        if (code == 404) {
                            deleteCurrentTopic()
                        } else {
                            mRootView.showSnackErrorMessage(message)
                        }
                    }
                })
        addSubscribe(subscription)
    }

    // Called by the share policy for channels that need custom handling. Without a current topic
    // there is nothing to share, so it fails early.
    override fun onCustomCallBack(share: Share) {
        if (mRootView.getCurrenQATopic() == null) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
            return
        }
        when (share) {
            Share.WEIXIN -> {
                umengSharePolicy?.shareWechat((mRootView as Fragment).activity, this)
            }
            // Moments needs the mini-program code and a rendered image first, so it starts the
            // asynchronous chain and keeps its subscription. Plain WeChat above shares directly.
            Share.WEIXIN_CIRCLE -> addSubscribe(shareToWeixinCircle(umengSharePolicy, mRootView as TSFragment<*>, this))
            else -> {
            }
        }
    }

    override fun onSuccess(share: Share, sourceId: Long?) {
        showShareSuccess(share, sourceId!!)
    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    // qaTopic is dereferenced with !!, so it must be non-null. If the view is not a Fragment, no
    // policy can be created and nothing is shared.
    override fun share(qaTopic: QATopicListBean?, shareBeans: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (umengSharePolicy == null) {
            if (mRootView is Fragment) {
                umengSharePolicy = UmengSharePolicyImpl((mRootView as Fragment).activity)
            } else {
                return
            }
        }
        val shareContent = TSShareContent()
        // The listener is set on every call, so callbacks still reach this presenter when the
        // policy was created earlier.
        umengSharePolicy?.setOnShareCallbackListener(this)
        shareContent.type = 6
        shareContent.title = qaTopic!!.title
        shareContent.content = qaTopic.description
        // The H5 url and the mini-program path are both built from the topic id, so both point at
        // the same topic.
        shareContent.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/theme?", qaTopic.id)
        shareContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_THEME, qaTopic.id)
        umengSharePolicy!!.shareContent = shareContent
        // The last argument is true only when the topic has a creator.
        umengSharePolicy?.showShare(
                (mRootView as TSFragment<*>).activity,
                shareBeans,
                qaTopic.creator != null)
    }

    // Report and edit come from the same share panel and are forwarded to the view instead of
    // being shared.
    override fun onStart(share: Share) {
        when (share) {
            Share.REPORT -> mRootView.reportQATopic()
            Share.EDIT -> mRootView.editQATopic()
            else -> {
            }
        }
    }

    /**
     * 分享朋友圈此时拉取要分享的类型的小程序码
     */
    fun shareToWeixinCircle(mSharePolicy: SharePolicy?,
                            tsFragment: TSFragment<*>,
                            l: OnShareCallbackListener?): Subscription {
        // The topic is read once, on the calling thread, so the background steps use the topic as
        // it was when sharing started.
        val currenQATopic = mRootView.getCurrenQATopic()
        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))
        // Token, then a mini-program code request, then a map holding the image bytes (built while
        // the download QR is also made), then rendering on the main thread. A failure at any step
        // ends in a share-fail warning.
        return AppApplication.getAppInstance().authRepository.miniToken
                .observeOn(Schedulers.io())
                .flatMap { miniToken -> requestMiniQR(currenQATopic, miniToken) }
                .observeOn(Schedulers.io())
                .map { body -> buildShareQRMap(mSharePolicy, body) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any?>>() {
                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }

                    override fun onSuccess(stringMap: HashMap<String, Any?>) {
                        buildWechatCircleShareImage(stringMap)
                    }
                })
    }

    // Merges the fetched topic with what the view shows, updates the view, persists the result and
    // broadcasts a change when needed. A null topic is ignored.
    override fun updateCurrentTopic(data: QATopicListBean?, isNeedInitViewPager: Boolean) {
        var data = data
        if (data == null) {
            return
        }

        // Changes count only against an existing, non-null old value. An old title "A" and a new
        // title "B" give true. No current topic, or a null old title, gives false, so the first
        // load never fires the event.
        val titleIsChanged = mRootView.getCurrenQATopic() != null && mRootView.getCurrenQATopic()?.title != null && mRootView.getCurrenQATopic()?.title != data.title
        val descChanged = mRootView.getCurrenQATopic() != null && mRootView.getCurrenQATopic()?.description != null && mRootView.getCurrenQATopic()?.description != data.description

        // 补全最新动态：先查本地缓存，否则沿用当前话题的
        if (mRootView.getCurrenQATopic()?.last_feed == null && data.last_feed == null && data.id != 0L) {
            // Reached only when neither topic has a last feed and the id is not 0. A cache miss
            // leaves last_feed null.
            val localLastFeed = dynamicDetailBeanGreenDao.getLastFeedByTopicId(data.id)
            if (localLastFeed != null) {
                data.last_feed = localLastFeed
            }
        } else if (data.last_feed == null) {
            // Otherwise a missing last feed is carried over from the topic on screen, so a refresh
            // does not blank it.
            data.last_feed = if (mRootView.getCurrenQATopic() != null) mRootView.getCurrenQATopic()?.last_feed else null
        }

        mRootView.updateCurrentTopic(data, isNeedInitViewPager)

        // Saved after the merge, so a later local load shows the same last feed.
        qaTopicListBeanGreenDao.insertOrReplace(data)

        if (titleIsChanged || descChanged) {
            // Subscribers listen on the tag "event_qa_topic_updated" and receive the merged topic.
            EventBus.getDefault().post(data, "event_qa_topic_updated")
        }
    }

    // Tries the argument as an id first. "42" reads the cache entry with id 42, while "Kotlin"
    // fails to parse and falls back to a title search. A null argument fails at !! and also
    // reaches findByTitle.
    override fun getCurrentTopicFromLocal(requstIdorTitle: String?): QATopicListBean? {

        return try {
            val id = java.lang.Long.parseLong(requstIdorTitle!!)
            qaTopicListBeanGreenDao.getSingleDataFromCache(id)
        } catch (e: Exception) {
            qaTopicListBeanGreenDao.findByTitle(requstIdorTitle)
        }

    }

    /**
     * 删除本地缓存的当前话题，并通知界面话题已被删除
     */
    private fun deleteCurrentTopic() {
        if (mRootView.getCurrenQATopic()?.id == null || mRootView.getCurrenQATopic()?.id != 0L) {
            qaTopicListBeanGreenDao.deleteSingleCache(mRootView.getCurrenQATopic()?.id)
        }
        // The view is told in every case, whether or not a cache entry was removed.
        mRootView.qaTopicHasBeDeleted()
    }

    /**
     * 分享成功后
     */
    fun showShareSuccess(share: Share, sourceId: Long) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }

    /**
     * 创建微信朋友圈分享图
     */
    fun buildWechatCircleShareImage(stringMap: HashMap<String, Any?>) {
        // Inflates the share layout with no parent and fills it from the topic on screen. A
        // missing title, description or feed count becomes empty text. The screenshot is taken
        // only after the mini-program code loads, so that it contains the code.
        val inflater = (mRootView as Fragment).layoutInflater
        // 加载分享专用布局
        val shareView = inflater.inflate(R.layout.view_wechat_circle_share_view_qa_topic, null)
        val scrollView = shareView.findViewById<NestedScrollView>(R.id.sc_content)
        val qrImage = shareView.findViewById<ImageView>(R.id.iv_share_qr)
        val miniImage = shareView.findViewById<ImageView>(R.id.iv_share_mini)
        val tvService = shareView.findViewById<TextView>(R.id.tv_service)
        val title = shareView.findViewById<TextView>(cn.goodball.cut.R.id.tv_title)
        val des = shareView.findViewById<TextView>(cn.goodball.cut.R.id.tv_des)
        val join = shareView.findViewById<TextView>(R.id.tv_join)
        title.text = if (mRootView.getCurrenQATopic()?.title != null) mRootView.getCurrenQATopic()?.title else ""
        des.text = if (mRootView.getCurrenQATopic()?.description != null) mRootView.getCurrenQATopic()?.description else ""
        join.text = mContext.getString(R.string.qa_join_num_format, if (mRootView.getCurrenQATopic()?.counts?.feeds != null) mRootView.getCurrenQATopic()?.counts?.feeds.toString() else "")
        tvService.text = mContext.getString(R.string.service_year_format, UIUtils.getTSServiceYear())

        // 加载小程序码及其他图片
        qrImage.setImageBitmap(umengSharePolicy?.shareContent?.catLogoBitmap)
        // The screen size bounds the first layout pass below.
        val deviceScreenWidth = DeviceUtils.getScreenWidth(shareView.context)
        val deviceScreenHeight = DeviceUtils.getScreenHeight(shareView.context)

        // The bytes that buildShareQRMap stored under "responseBody".
        val bytes = stringMap["responseBody"] as ByteArray

        Glide.with(shareView.context)
                .load(bytes)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        miniImage.setImageDrawable(resource)

                        // 测量微信分享专用布局的宽高，这里仅仅是宽,获取高度需要重新计算一下计算高度
                        ScreenUtil.layoutView(scrollView, deviceScreenWidth, deviceScreenHeight)
                        // The first pass uses the full screen height. Summing the child heights
                        // gives the real content height: children of 400 and 900 px give 1300. The
                        // second pass lays out at that height, so the screenshot holds the whole
                        // content, neither cut off nor padded to the screen.
                        val childCount = scrollView.childCount
                        var contentHeight = 0
                        if (childCount > 0) {
                            for (i in 0 until childCount) {
                                contentHeight += scrollView.getChildAt(i).height
                            }
                        }
                        // 刷新宽高
                        ScreenUtil.layoutView(scrollView, deviceScreenWidth, contentHeight)
                        // The screenshot becomes the share bitmap, then Moments sharing starts
                        // with this presenter as the listener.
                        umengSharePolicy?.shareContent?.setBitmap(ScreenUtil.shotScrollView(scrollView))
                        umengSharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@QATopicDetailContanerPresenter)
                        (mRootView as QATopicDetailContanerContract.View).showSnackSuccessMessage(mContext.getString(R.string.weichat_loading))
                    }
                })
    }

    /**
     * 构建小程序码对应的 bitmap
     */
    private fun buildShareQRMap(mSharePolicy: SharePolicy?, body: ResponseBody?): HashMap<String, Any?> {
        // 获取到图片
        if (body == null) {
            // A null body ends the Rx chain with an error, and the subscriber shows the share-fail
            // warning.
            throw NullPointerException("error data")
        } else {
            val map = HashMap<String, Any?>()
            try {
                var miniQRResponseBean: MiniQRResponseBean? = null
                // An image content type means the server returned the mini-program code itself.
                // Anything else is read as a JSON payload.
                when (body.contentType()!!.type) {
                    "image" -> try {
                        map["responseBody"] = body.bytes()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        // Rethrown so the chain fails instead of going on without the image.
                        throw IllegalStateException("error data:" + e.message)
                    }

                    else -> {
                        try {
                            val gson = Gson()
                            miniQRResponseBean = gson.fromJson(body.string(), MiniQRResponseBean::class.java)
                        } catch (jsonE: Exception) {
                            jsonE.printStackTrace()
                        }

                        // A parsed payload with a non-zero errcode becomes an exception reading
                        // "errcode: errmsg". Any other payload carries no image and also fails.
                        if (miniQRResponseBean != null && miniQRResponseBean.errcode != 0) {
                            throw IllegalStateException(miniQRResponseBean?.errcode.toString() + ": " + miniQRResponseBean?.errmsg)
                        }
                        throw IllegalStateException("error data")
                    }
                }
                // 生成应用下载二维码
                val bitmap = QRCodeEncoder.syncEncodeQRCode(
                        SystemRepository.getSystemConfigBean(mContext).getInvite()?.getApp_download_url(),
                        BGAQRCodeUtil.dp2px(mContext, 58f),
                        Color.parseColor("#000000"),
                        BitmapFactory.decodeResource(mContext.resources, R.mipmap.icon)
                )
                // Encodes the app download url from the app config as a 58dp QR code with the app
                // icon as its logo. It is stored on the share content, where
                // buildWechatCircleShareImage loads it into the QR view.
                mSharePolicy?.shareContent
                        ?.catLogoBitmap = bitmap
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            // The map is returned even when one of the exceptions above was only logged.
            return map
        }
    }

    companion object {

        /**
         * 获取小程序码
         */
        private fun requestMiniQR(qaTopic: QATopicListBean?, miniToken: MiniToken): Observable<ResponseBody?> {
            // 拿到 token 请求小程序码
            return if (miniToken.errcode == 0) {
                // The scene is built from the topic id and the target is the theme page. A
                // non-zero token errcode skips the request and emits null, which buildShareQRMap
                // turns into an error.
                AppApplication.getAppInstance().authRepository.getMiniQR(miniToken.access_token,
                        UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(qaTopic?.id ?: 0L),
                        UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_THEME)
            } else Observable.just(null)
        }
    }

}
