/*
 * Drives an activity detail screen: it deletes the activity, toggles interest, marks want-join,
 * reloads the activity and runs sharing. Repository calls are wrapped in BaseSubscribeForV2
 * subscribers whose callbacks push results to the view, and addSubscription registers them.
 * share() must run first because it creates sharePolicy and its content, which every later share
 * callback reads. For the WeChat-moments case, a chain fetches a mini-program token, fetches a
 * mini-program code image, builds an app-download QR code, then renders an offscreen layout. That
 * layout is captured as the share bitmap and handed to sharePolicy.
 */
package com.ellevan.abcplus.modules.activities.detail

import android.graphics.Bitmap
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
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniQRResponseBean
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.share.TSShareContent
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository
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
import java.util.HashMap
import java.util.concurrent.ExecutionException
import javax.inject.Inject
import okhttp3.ResponseBody
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@FragmentScoped
class ActivitiesDetailPresenter @Inject
constructor(rootView: ActivitiesDetailContract.View) : AppBasePresenter<ActivitiesDetailContract.View>(rootView), ActivitiesDetailContract.Presenter, OnShareCallbackListener {


    // Created lazily by share() and reused afterwards; until then every sharePolicy?. call here
    // does nothing.
    var sharePolicy: UmengSharePolicyImpl? = null

    @Inject
    lateinit var mActivitiesRepository: ActivitiesRepository

    // Returning true is what lets updateActivityWantJodinStatus receive the tagged bus event.
    override fun useEventBus(): Boolean {
        return true
    }

    override fun deleteActivity(mActivitiesBean: ActivitiesBean) {
        // On success the view is only told; nothing on the bean is changed here.
        addSubscribe(mActivitiesRepository.deleteActivity(mActivitiesBean.id).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                mRootView.deleteActivitySuccesss()
            }

            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                handleError(throwable)
            }
        }))
    }

    override fun handleIntrest(mActivitiesBean: ActivitiesBean) {
        // The button stays disabled until the request ends, so taps cannot send overlapping toggle
        // requests.
        mRootView.enableIntrestButton(false)
        // The request is picked from the current flag: not interested sends intrestActivity,
        // interested sends cancelIntrestActivity.
        val doIntresting = !mActivitiesBean.isInterested
        val observable = if (doIntresting)
            mActivitiesRepository.intrestActivity(mActivitiesBean.id)
        else
            mActivitiesRepository.cancelIntrestActivity(mActivitiesBean.id)
        // doAfterTerminate re-enables the button after both success and error.
        addSubscribe(observable.doAfterTerminate { this.mRootView.enableIntrestButton(true) }.subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                // The bean is only updated after the server accepts, so a failed request leaves
                // flag and count unchanged. Example: count 3 and cancelling gives 2; count 0 and
                // cancelling stays 0 because of the guard.
                mActivitiesBean.isInterested = doIntresting
                if (mActivitiesBean.isInterested)
                    mActivitiesBean.interesteds_count++
                else {
                    if (mActivitiesBean.interesteds_count > 0)
                        mActivitiesBean.interesteds_count--
                }
                mRootView.handleIntrestSuccess()
            }

            override fun onFailure(message: String?, code: Int) {
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                handleError(throwable)
            }
        }))
    }

    override fun onCancel(share: Share) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_cancel))
    }

    // Handles the custom WeChat entries from the share panel; WEIXIN_CIRCLE needs a generated
    // image, so it starts the asynchronous chain and keeps its Subscription.
    override fun onCustomCallBack(share: Share?) {
        when(share){
            Share.WEIXIN->sharePolicy?.shareWechat((mRootView as Fragment).activity,this)
            Share.WEIXIN_CIRCLE->{
                addSubscribe(shareActivitiesToWeixinCicle(sharePolicy,mRootView as TSFragment<*>,this))
            }
            else -> {
            }
        }

    }

    override fun onError(share: Share, throwable: Throwable) {
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_fail))
    }

    // Edit, delete and report are offered as share-panel items, so they arrive here and are
    // forwarded to the view.
    override fun onStart(share: Share?) {
        when (share) {
            Share.EDIT -> mRootView.editActivities()
            Share.DELETE -> mRootView.deleteActivities()
            Share.REPORT -> mRootView.reportActivities()
            else -> {
            }
        }
    }

    // The share task runs before the success message is shown.
    override fun onSuccess(share: Share, resourceId: Long?) {
        TSShareContent.doShareTaskWhenShareSuccess(AppApplication.getContext())
        mRootView.showSnackSuccessMessage(mContext.getString(R.string.share_sccuess))
    }


    // Called on the main thread with the map built by buildShareMap, so catLogoBitmap is already
    // set on the share content by the time it is read here.
    fun getWechatCircleShareActivityImage(stringMap: HashMap<String, Any>) {
        // Inflated with no parent, so the layout exists only to be drawn into a bitmap.
        val viewActivity = mRootView.localLayoutInflater.inflate(R.layout.view_wechat_circle_share_view_activity, null)
        val scView: NestedScrollView = viewActivity.findViewById(R.id.sc_content)
        val qrImg: ImageView = viewActivity.findViewById(R.id.iv_share_qr)
        val miniImg: ImageView = viewActivity.findViewById(R.id.iv_share_mini)

        val activitiesCover: ImageView = viewActivity.findViewById(cn.goodball.cut.R.id.iv_activities_cover)
        val tv_service: TextView = viewActivity.findViewById(R.id.tv_service)
        val tv_title: TextView = viewActivity.findViewById(cn.goodball.cut.R.id.tv_activities_title)
        val wv_content: ImageView = viewActivity.findViewById(cn.goodball.cut.R.id.wv_activites_content)
        val tv_join_des: TextView = viewActivity.findViewById(cn.goodball.cut.R.id.tv_activities_join_des)
        val tv_creator: TextView = viewActivity.findViewById(cn.goodball.cut.R.id.tv_activities_creator)
        val tv_time: TextView = viewActivity.findViewById(cn.goodball.cut.R.id.tv_activities_time)
        val tv_address: TextView = viewActivity.findViewById(cn.goodball.cut.R.id.tv_activities_address)

        tv_service.setText(mContext.getString(R.string.service_year_format, UIUtils.getTSServiceYear()))

        // catLogoBitmap is the app-download QR code that buildShareMap generated.
        val catLogoBitmap = sharePolicy?.shareContent?.catLogoBitmap
        Glide.with(viewActivity.context).load(catLogoBitmap).into(qrImg)

        // This is the bitmap passed to share(); it is later replaced by the screenshot.
        val bitmap = sharePolicy?.shareContent?.bitmap
        Glide.with(viewActivity.context).load(bitmap).into(activitiesCover)

        val activity = mRootView.getCurrentActivity()
        tv_title.setText(activity.title)
        // A count of zero switches to the no-person text instead of formatting the number.
        var precontent = if(activity.interesteds_count>0) mContext.getString(R.string.activity_intrest_person_format,activity.interesteds_count) else mContext.getString(R.string.activity_intrest_noperson)
        var wantjoin = if(activity.want_joins_count>0) mContext.getString(R.string.activity_want_join_person_format,activity.want_joins_count) else mContext.getString(R.string.activity_want_join_noperson)
        tv_join_des.setText(precontent + "/" + wantjoin)
        tv_creator.text = activity.creator?.name

        var timeStr = activity.date
        // A value with a 00:00:00 time keeps only the text around it, trimmed.
        if(timeStr!=null) timeStr = timeStr.replace("00:00:00", "").trim()
        tv_time.text = timeStr;

        // Area and address are joined by a space. Example: area A and address B give "A B"; with
        // no area the text is " B", and with neither it is empty.
        var addressDesc = ""
        if ( activity.area != null && !activity.area.isEmpty() ) {
            addressDesc = addressDesc + activity.area;
        }

        if ( activity.address != null && !activity.address.isEmpty() ) {
            addressDesc = addressDesc + " " + activity.address;
        }
        tv_address.text = addressDesc

        // These sizes are read here, before the callbacks, and reused inside them.
        val screenWidth = DeviceUtils.getScreenWidth(viewActivity.context)
        val screenHeight = DeviceUtils.getScreenHeight(viewActivity.context)
        // The capture height is 540 dp plus the view's web-content height, converted to pixels.
        // Example: 300 gives 840 dp in px.
        val htmlHeight = ConvertUtils.dp2px(mContext,540f+mRootView.getInfoWebViewHeight())
        // When the capture is taller than the screen, -1 is passed; otherwise Int.MIN_VALUE,
        // Glide's original-size value.
        Glide.with(wv_content.context).load(TSRichTextEditor.formatContent(mRootView.getWebInfoView()))
                .override(if (htmlHeight > screenHeight) -1 else Int.MIN_VALUE).into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        wv_content.setImageDrawable(resource)

                        // Reads the mini-program code bytes that buildShareMap stores under this
                        // key.
                        val byteArray = stringMap.get("responseBody") as? ByteArray ?: run {
                            mRootView.showSnackErrorMessage(mContext.getString(R.string.share_fail))
                            return
                        }

                        // The second load is nested in the first, so both images are set before
                        // the capture below.
                        Glide.with(wv_content.context).load(byteArray).into(object : SimpleTarget<Drawable>() {

                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                miniImg.setImageDrawable(resource)

                                // The detached view is laid out at screen width and capture
                                // height, then shot. The result replaces the share bitmap before
                                // shareMoment reads it.
                                ScreenUtil.layoutView(scView, screenWidth, htmlHeight)
                                sharePolicy?.shareContent?.bitmap = (ScreenUtil.shotScrollView(scView, htmlHeight))

                                sharePolicy?.shareMoment((mRootView as TSFragment<*>).activity, this@ActivitiesDetailPresenter)

                                mRootView.showSnackSuccessMessage(mContext.getString(R.string.weichat_loading))
                            }
                        })
                    }
                })
    }

    // Returns the Subscription so the caller can register it. The loading snackbar stays until a
    // later message replaces it.
    fun shareActivitiesToWeixinCicle(mSharePolicy: SharePolicy?, tsFragment: TSFragment<*>, l: OnShareCallbackListener?) : Subscription {
        val activity = mRootView.getCurrentActivity()
        // Keeps the presenter reachable inside the anonymous subscriber, where this would mean the
        // subscriber.
        val forRootView = this
        tsFragment.showSnackLoadingMessage(tsFragment.getString(R.string.loading_state))

        // Token, then mini-code response, then share map; both fetching steps are moved to the io
        // scheduler, and only the final callbacks are moved back to the main thread.
        return AppApplication.getAppInstance().authRepository.miniToken
                .observeOn(Schedulers.io())
                .flatMap { miniToken -> buildMiniQRObservable(activity, miniToken) }
                .observeOn(Schedulers.io())
                .map { body -> buildShareMap(forRootView, mSharePolicy, body) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<HashMap<String, Any>>() {
                    override fun onSuccess(stringMap: HashMap<String, Any>) {
                        forRootView.getWechatCircleShareActivityImage(stringMap)
                    }

                    // Any error in the chain ends here, including the NullPointerException
                    // buildShareMap throws for a null body.
                    override fun onException(throwable: Throwable?) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))

                    }

                    override fun onFailure(message: String?, code: Int) {
                        tsFragment.showSnackWarningMessage(tsFragment.getString(R.string.share_fail))
                    }
                })

    }


    // Builds fresh share content on each call, but keeps the same policy instance. The callback
    // listener is set on every call before the panel opens.
    override fun share(mActivitiesBean: ActivitiesBean, drawable2BitmapWithWhiteBg: Bitmap?, list: ArrayList<UmengSharePolicyImpl.ShareBean>) {
        if (sharePolicy == null) {
            sharePolicy = UmengSharePolicyImpl((mRootView as Fragment).activity)
        }
        val shareContent = TSShareContent()
        sharePolicy?.setOnShareCallbackListener(this)
        shareContent.type = 7
        shareContent.bitmap = drawable2BitmapWithWhiteBg
        shareContent.title = mActivitiesBean.title
        // The H5 link and the mini-program path both carry the activity id.
        shareContent.url = UmengConfig.TSH5ShareUtils.getShareH5Path("h5/#/activity?", mActivitiesBean.id)
        shareContent.path = UmengConfig.TSMiniprogramShareUtils.getMiniprogramPath(UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_ACTIVITY, mActivitiesBean.id)
        sharePolicy?.setShareContent(shareContent)

        sharePolicy?.showShare((mRootView as TSFragment<*>).activity, list)
    }


    // Delivered on the main thread for bus events posted with this tag; the id is passed straight
    // to the view.
    @Subscriber(mode = ThreadMode.MAIN, tag = "activity_want_join")
    fun updateActivityWantJodinStatus(activityId:Int){
        mRootView.updateActivityWantJoin(activityId.toLong())
    }

    override fun updateCurrentActivities(activitesId: Long) {
        // Reloads the activity and replaces the view's copy.
        addSubscribe(mActivitiesRepository.getActivity(activitesId).subscribe(object : BaseSubscribeForV2<ActivitiesBean>() {
            override fun onSuccess(data: ActivitiesBean) {
                mRootView.updateActivities(data)
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                // A 404 is treated as the activity having been deleted; other codes show the
                // server message.
                if (code == 404) {
                    mRootView.activityHasBeDeleted()
                } else {
                    mRootView.showSnackErrorMessage(message)
                }
            }

            override fun onException(throwable: Throwable) {
                mRootView.onResponseError(throwable)
            }
        }))
    }

    override fun wantJoinActivity(c: Long) {
        // Unlike the other calls here, this chain sets its own schedulers.
        addSubscribe(mActivitiesRepository.wantJoinActivity(c).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                // The view is told the id on success, just as the bus event does.
                mRootView.updateActivityWantJoin(c)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                handleError(throwable)
            }
        }))
    }

    companion object {
        /**
         * A nonzero errcode yields a single null item instead of a request; buildShareMap then
         * throws on it, so the chain ends in an error.
         */
        fun buildMiniQRObservable(dataBean: ActivitiesBean, miniToken: MiniToken): Observable<ResponseBody?> {
            //errcode 为 0 表示请求成功
            if (miniToken.errcode != 0) return Observable.just(null)

            val miniprogramSence = UmengConfig.TSMiniprogramShareUtils.getMiniprogramSence(dataBean.id)
            val pages = UmengConfig.TSMiniprogramShareUtils.WEIXIN_MINI_PAGES_ACTIVITY
            return AppApplication.getAppInstance().authRepository.getMiniQR(miniToken.access_token, miniprogramSence, pages)
        }

        /**
         * Runs on the io scheduler. It only puts the mini-code bytes under responseBody when the
         * response content type is an image.
         */
        fun buildShareMap(presenter: ActivitiesDetailPresenter,policy: SharePolicy?, body: ResponseBody?): HashMap<String, Any> {
            if (body == null) {
                throw NullPointerException("error data")
            }
            val stringMap = HashMap<String,Any>()
            try {
                // An image body is read whole into a byte array; an IOException becomes an
                // IllegalStateException, so the chain errors.
                if ("image" == body.contentType()!!.type) {//小程序码
                    try {
                        stringMap.put("responseBody", body.bytes())
                    } catch (e: IOException) {
                        e.printStackTrace()
                        throw IllegalStateException("error data:" + e.message)
                    }

                } else {//返回json格式的错误信息
                    // A JSON body is parsed as an error report. A parse failure throws, and a
                    // nonzero errcode throws with code and message.
                    var imageBean: MiniQRResponseBean? = null
                    try {
                        val gson = Gson()
                        imageBean = gson.fromJson(body.string(), MiniQRResponseBean::class.java)
                    } catch (jsonE: Exception) {
                        jsonE.printStackTrace()
                        throw IllegalStateException("error data:" + jsonE.message)
                    }

                    if (imageBean != null && imageBean.errcode != 0) {
                        throw IllegalStateException(imageBean.errcode.toString() + ": " + imageBean.errmsg)
                    }
                }

                // The QR code is generated for the app download URL from the stored app config, at
                // 58 dp, with the app icon as its logo. It is stored on the share content as a
                // side effect.
                val qrCodeContent = SystemRepository.getSystemConfigBean(presenter.mContext).invite?.app_download_url

                val mBitmap = QRCodeEncoder.syncEncodeQRCode(qrCodeContent, BGAQRCodeUtil.dp2px(presenter.mContext, 58F),Color.parseColor("#000000")
                        , BitmapFactory.decodeResource(presenter.mContext.resources, R.mipmap.icon))
                policy?.shareContent?.catLogoBitmap = mBitmap

            } catch (e: ExecutionException) {
                // These two exceptions are printed only, and the map is still returned.
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            return stringMap
        }
    }
}
