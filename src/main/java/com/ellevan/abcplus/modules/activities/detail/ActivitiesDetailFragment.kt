/*
 * Shows one activity's detail page: the cover, title, fee, time, address and a rich-text body,
 * plus the posts and comments attached to it. The bean passed in the arguments is shown at once if
 * it has content, and the presenter is always asked for a fresh copy, which comes back through
 * updateActivities and is either rebound or replaced by the deleted overlay. Click handlers send
 * address taps to a map page, geocoding first through onGeocodeSearched when coordinates are
 * missing, and send interest, join, comment and more taps to the presenter or to other screens.
 * mActivitiesBean is the single shared state: counters changed by presenter callbacks are written
 * into it and then redrawn by handleIntrestSuccess or refreshCommentCount. A lazily built publish
 * popup and a bottom-sheet comment fragment are kept in fields and reused across taps.
 */
package com.ellevan.abcplus.modules.activities.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.eidtor.EditorSizeBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.activities.create.CreateActivitiesActivity
import com.ellevan.abcplus.modules.activities.detail.users.ActivitiesUserActivity
import com.ellevan.abcplus.modules.chat.ChatActivity
import com.ellevan.abcplus.modules.chat.location.look.LookLocationActivity
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.LocationUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.ellevan.abcplus.widget.coordinatorlayout.TSNormalBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.tencent.smtt.sdk.WebView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.ActivityUtils
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import kotlinx.android.synthetic.main.fragment_activities_detail.*
import org.simple.eventbus.Subscriber
import rx.functions.Action1
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import com.ellevan.abcplus.R

/**
 * Acts as the view of the activity-detail contract and also listens for editor load, comment
 * clicks from the embedded post list, photo selection results and AMap geocode results.
 */
class ActivitiesDetailFragment : TSFragment<ActivitiesDetailContract.Presenter>(), ActivitiesDetailContract.View, TSRichTextEditor.AfterInitialLoadListener, DynamicFragment.OnCommentClickListener, CommentFragment.OnCommentHideListener, PhotoSelectorImpl.IPhotoBackListener, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Post list for this activity, created in addDynamicFragment with this fragment as its
     * comment-click listener.
     */
    lateinit var dynamicFragment: ActivitiesDynamicFragment
    /**
     * App-bar behavior read from the layout in setupListeners; its offset callback drives the
     * collapsing-title animation.
     */
    var behavior: TSNormalBehavior? = null
    /**
     * Current activity; set from the arguments in initView and replaced by updateActivities, and
     * read by nearly every handler, so it must be set before setupListeners runs.
     */
    lateinit var mActivitiesBean: ActivitiesBean
    var photoSelector: PhotoSelectorImpl? = null
    var letterPopWindow: RecyclerViewPopForLetter? = null
    /**
     * Bottom-sheet comment fragment; created on the first showCommentView and kept afterwards,
     * even after it is removed on STATE_HIDDEN.
     */
    var commentFragment: DynamicCommentFragment? = null
    /**
     * Id of the post whose comments were last shown, used to skip a reload when the same post is
     * opened again.
     */
    var dynamicId: Long = 0
    /**
     * Editor content height in dp as reported by the web page; converted to px only when applied
     * to the layout.
     */
    var webViewHeight = 0f
    /**
     * Last applied value of 1 - point, so offset callbacks with an unchanged offset do nothing.
     */
    var titleAlpha = 1.0f
    /**
     * Screen position of the small toolbar title, captured once; a y of 0 means it has not been
     * captured yet.
     */
    var toolbarLeftLocation = IntArray(2)
    /**
     * Buffer reused on every offset change to read the large title's screen position.
     */
    var titleLocation = IntArray(2)


    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setToolBarBackgroud(): Int {
        return android.R.color.transparent
    }

    override fun showToolbar(): Boolean {
        return false
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseRewardSuccessView(): Boolean {
        return true
    }

    /**
     * Also clears the centered loading view when a snackbar times out, so a prompt cannot leave
     * the spinner showing.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt?) {
        super.snackViewDismissWhenTimeOut(prompt)
        closeLoadingView()
    }

    override fun setUseCenterLoading(): Boolean {
        return true
    }

    /**
     * On any request error the toolbar's right image is reset to 0 and loading stops.
     */
    override fun onResponseError(throwable: Throwable) {
        setToolBarRightImage(0)
        closeLoadingView()
    }

    override fun initData() {
        super.initData()
        // Binds right away only when the passed bean already carries body content; a bean without
        // content waits for the presenter's reply.
        if (!mActivitiesBean.content.isNullOrEmpty()) {
            bindActivityData()
        }
        // Always re-requests the activity by id; the answer arrives in updateActivities or
        // activityHasBeDeleted.
        mPresenter.updateCurrentActivities(mActivitiesBean.id)
    }

    override fun getCurrentActivity(): ActivitiesBean {
        return mActivitiesBean
    }

    /**
     * Exposes the dp height recorded from the editor callbacks, 0 until the page reports a size.
     */
    override fun getInfoWebViewHeight(): Float {
        return webViewHeight
    }

    override val localLayoutInflater: android.view.LayoutInflater
        get() = layoutInflater

    override fun usePermisson(): Boolean {
        return true
    }

    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        // Photos picked from the selector become an image post (type 0) bound to this activity;
        // sendTextDynamic builds the same bean with type 1.
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicPrePhotos = photoList
        sendDynamicDataBean.dynamicType = 0
        sendDynamicDataBean.setmActivitiesBean(mActivitiesBean)
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    /**
     * Selection failures are ignored.
     */
    override fun getPhotoFailure(errorMsg: String) {}

    private fun setupListeners() {
        // Every click here is throttled with throttleFirst, so a second tap within one second of
        // the first is dropped; both back controls share setLeftClick.
        RxView.clicks(tv_activities_toolbarleft).throttleFirst(1, TimeUnit.SECONDS).subscribe { setLeftClick() }
        RxView.clicks(iv_activities_back).throttleFirst(1, TimeUnit.SECONDS).subscribe { setLeftClick() }

        RxView.clicks(tv_activities_creator).throttleFirst(1, TimeUnit.SECONDS).subscribe { v ->
            PersonalCenterFragment.startToPersonalCenter(mActivity, mActivitiesBean.creator)
        }

        // 地址
        RxView.clicks(tv_activities_address).throttleFirst(1, TimeUnit.SECONDS).subscribe({
            // When the presenter's handleTouristControl returns true the tap stops here; the same
            // guard comes first in every handler below except the back and creator taps.
            if (mPresenter.handleTouristControl()) {
                return@subscribe
            }

            // Stored coordinates take the direct path; a value that does not parse as a double
            // stays 0.0 and the map page still opens with it.
            if (!mActivitiesBean.latitude.isNullOrEmpty() && !mActivitiesBean.longitude.isNullOrEmpty()) {
                var latitude = 0.0
                var longitude = 0.0
                try {
                    latitude = mActivitiesBean.latitude!!.toDouble()
                } catch (e: NumberFormatException) {

                }

                try {
                    longitude = mActivitiesBean.longitude!!.toDouble()
                } catch (e: NumberFormatException) {

                }

                openLocationActivity(latitude, longitude, mActivitiesBean.address)
                return@subscribe
            }

            // Without coordinates, the address is geocoded instead: the street address if present,
            // otherwise the area, otherwise an empty string, with the city taken from the area;
            // the answer comes back in onGeocodeSearched.
            var address = ""
            address = if (!mActivitiesBean.address.isNullOrEmpty()) {
                mActivitiesBean.address!!
            } else if (!mActivitiesBean.area.isNullOrEmpty()) {
                mActivitiesBean.area!!
            } else {
                ""
            }

            LocationUtils.getLatlonAddress(address, getCityFromArea(), mActivity.applicationContext, this)

        }, { showSnackErrorMessage("GeocodeSearch Error") })

        // 感兴趣
        RxView.clicks(tv_activities_like).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onValueResult ->
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }
                    mPresenter.handleIntrest(mActivitiesBean)
                }

        // 我要参加
        RxView.clicks(tv_activities_want_join).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onValueResult ->
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }
                    // When imOpen is anything but true, including null, joining goes through the
                    // presenter; otherwise a chat with the creator opens, and the activity is
                    // attached to the chat only if the user has not joined yet.
                    if (mPresenter.systemConfigBean.imOpen != true) {
                        mPresenter.wantJoinActivity(mActivitiesBean.id)
                    } else {
                        if (mActivitiesBean.isWantJoin) {
                            ChatActivity.startChatActivity(mActivity, mActivitiesBean.user_id.toString(), 1)
                        } else {
                            ChatActivity.startChatActivityWithActivities(mActivity, mActivitiesBean.user_id.toString(), 1, mActivitiesBean)
                        }
                    }
                }

        // 评论
        RxView.clicks(bt_activities_comment).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe { onValueResult ->
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }
                    showPublishPopWindow()
                }

        // 更多
        RxView.clicks(iv_activities_more).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle<Any>()).subscribe {
            // For a user who passes the guard, the share sheet is shown with owner or visitor
            // actions.
            if (mPresenter.handleTouristControl()) {
                return@subscribe
            }
            showShareDialog()
        }

        // 参与人员
        RxView.clicks(tv_activities_join_des).throttleFirst(1, TimeUnit.SECONDS).compose(this.bindToLifecycle<Any>()).subscribe { v ->
            if (mPresenter.handleTouristControl()) {
                return@subscribe
            }
            // The participants list takes the id narrowed to Int, so ids above Int.MAX_VALUE would
            // wrap.
            ActivitiesUserActivity.start(mActivity, mActivitiesBean.id.toInt())
        }

        // onAfterInitialLoad closes the loading view once the editor's first load finishes.
        wv_activites_content.setAfterInitialLoadListener(this)
        // When the X5 extension is present, setVideoParams is given supportLiteWnd = false.
        if (wv_activites_content.x5WebViewExtension != null) {
            val data = Bundle()

            data.putBoolean("supportLiteWnd", false)
            wv_activites_content.x5WebViewExtension.invokeMiscMethod("setVideoParams", data)
        }
        wv_activites_content.setOnDataCompletedCallBackLisenter(object : TSRichTextEditor.OnDataCompletedCallBackLisenter {

            // Converts the stored dp height to px and relayouts the editor, e.g. 300 becomes
            // ConvertUtils.dp2px(context, 300f).
            private fun applyEditorHeight() {
                val webViewEditor = wv_activites_content
                val params = webViewEditor.layoutParams
                params.height = ConvertUtils.dp2px(context, webViewHeight)
                wv_activites_content.requestLayout()
            }

            private fun onEditorSizeChanged(editorSizeBean: EditorSizeBean) {
                // Both the document-ready and the size callbacks land here; an unchanged height is
                // ignored, and a changed one is applied on the view's message queue with post.
                if (webViewHeight == editorSizeBean.height.toFloat()) {
                    return
                }
                webViewHeight = editorSizeBean.height.toFloat()
                wv_activites_content.post { applyEditorHeight() }
            }

            override fun onWebViewDocReadyCallBack(editorSizeBean: EditorSizeBean) {
                super.onWebViewDocReadyCallBack(editorSizeBean)
                onEditorSizeChanged(editorSizeBean)
            }

            override fun onWebViewsetDocSizeCallBack(editorSizeBean: EditorSizeBean) {
                super.onWebViewsetDocSizeCallBack(editorSizeBean)
                onEditorSizeChanged(editorSizeBean)
            }

        })

        // Assumes the app bar's CoordinatorLayout behavior is a TSNormalBehavior; the !! below
        // throws if the layout assigns no behavior.
        behavior = (al_appbar.layoutParams as CoordinatorLayout.LayoutParams).behavior as TSNormalBehavior?
        behavior!!.setOnOffsetChangedListener(object : TSNormalBehavior.OnOffsetChangedListener {
            // point grows as the header collapses; the large title shrinks and the small toolbar
            // title tracks it until both meet.
            override fun alphaChange(point: Float, titleColor: Int, bgColor: Int, titleIconColor: Int) {
                if (tv_activities_title != null) {
                    tv_activities_title.getLocationOnScreen(titleLocation)
                    // 首次记录左侧标题的位置后将其移出屏幕
                    if (toolbarLeftLocation[1] == 0) {
                        tv_activities_toolbarleft.getLocationOnScreen(toolbarLeftLocation)
                        tv_activities_toolbarleft.y = -999f
                    }
                    // The first callback usually has point 0, so with titleAlpha starting at 1.0
                    // it returns here right after recording positions.
                    if (titleAlpha == 1 - point) {
                        return
                    }
                    titleAlpha = 1 - point
                    // Scale is 1 - point*6/16, so point 0.5 gives 0.8125 and a full collapse
                    // (point 1) gives 0.625.
                    tv_activities_title.scaleX = 1 - point * 6 / 16.toFloat()
                    tv_activities_title.scaleY = 1 - point * 6 / 16.toFloat()
                    // Once the large title reaches or passes the recorded toolbar line, the small
                    // title rests at y 0; before that it sits lower by the gap, e.g. title at 400
                    // px and toolbar at 100 px gives y 300.
                    if (titleLocation[1] <= toolbarLeftLocation[1]) {
                        tv_activities_toolbarleft.y = 0f
                    } else {
                        tv_activities_toolbarleft.y = (titleLocation[1] - toolbarLeftLocation[1]).toFloat()
                    }
                }

            }
        })
    }

    /**
     * A saved video draft counts only if its videoInfo.path still points to an existing file; a
     * null draft is false.
     */
    private fun isVideoFileExists(video: SendDynamicDataBean?): Boolean {
        if(video != null) {
            return FileUtils.isFileExists(video.videoInfo.path)
        } else {
            return false
        }


    }

    /**
     * Picks the city for geocoding from the space-separated area: the first segment containing 市,
     * else the second segment, else the only one, e.g. "A B C" with no 市 gives "B" and "A" gives
     * "A"; an empty area gives "".
     */
    private fun getCityFromArea(): String {
        var city = ""
        if (!mActivitiesBean.area.isNullOrEmpty()) {
            val areas = mActivitiesBean.area!!.split(" ")
            for (area in areas) {
                if (area.contains("市")) {
                    city = area
                    break
                }
            }
            if (city.isEmpty()) {
                city = if (areas.size > 1) areas[1] else areas[0]
            }
        }

        return city
    }

    override fun getWebInfoView(): TSRichTextEditor {
        return wv_activites_content
    }

    /**
     * Renders the WebView with TSRichTextEditor.captureWebView and encodes the bitmap as PNG; the
     * quality argument 100 has no effect on PNG, which is lossless.
     */
    private fun captureWebViewToBytes(webView: WebView): ByteArray? {
        var bytes: ByteArray? = null
        val byteArrayOutputStream = ByteArrayOutputStream()
        val bitmap = TSRichTextEditor.captureWebView(webView)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream)
        bytes = byteArrayOutputStream.toByteArray()
        // A failure while closing the stream is only printed; the bytes are already copied by
        // then.
        try {
            byteArrayOutputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return bytes
    }

    /**
     * Opens the map viewer with coordinates, address and the activity title as extras.
     */
    private fun openLocationActivity(latitude: Double, longitude: Double, address: String?) {
        val intent = Intent(context, LookLocationActivity::class.java)
        val bundle = Bundle()
        bundle.putDouble("latitude", latitude)
        bundle.putDouble("longitude", longitude)
        bundle.putString("address", address)
        bundle.putString("title", mActivitiesBean.title)
        intent.putExtras(bundle)
        mActivity.startActivity(intent)
    }

    /**
     * Shows the deleted overlay over the content; its top margin is set in initView so it sits
     * below the toolbar.
     */
    override fun activityHasBeDeleted() {
        fl_deleted.visibility = View.VISIBLE
        closeLoadingView()
    }

    override fun updateActivities(data: ActivitiesBean) {
        this.mActivitiesBean = data
        // A non-empty delete_at marks the activity as deleted, so the overlay replaces binding.
        if (!data.delete_at.isNullOrEmpty()) {
            activityHasBeDeleted()
        } else {
            bindActivityData()
        }
    }

    /**
     * Results for other activities are ignored; for this one the local want-join count is raised
     * by one and the buttons and counts are redrawn.
     */
    override fun updateActivityWantJoin(activityId: Long) {
        if (activityId == mActivitiesBean.id) {
            mActivitiesBean.isWantJoin = true
            mActivitiesBean.want_joins_count = mActivitiesBean.want_joins_count + 1
            handleIntrestSuccess()
        }
    }

    /**
     * The body snapshot is saved under bundle_activities_SP_IMAGE before the editor opens; with no
     * content, null is saved under that key.
     */
    override fun editActivities() {
        var bytes: ByteArray? = null
        if (mActivitiesBean.content != null) {
            bytes = captureWebViewToBytes(wv_activites_content as WebView)
        }

        SharePreferenceUtils.saveBytes(context, "bundle_activities_SP_IMAGE", bytes)
        // REQUEST_EDIT_ACTIVITY lets onActivityResult recognise the return from editing and
        // reload.
        CreateActivitiesActivity.startForEdit(mActivity, mActivitiesBean, REQUEST_EDIT_ACTIVITY)
    }

    override fun reportActivities() {
        // The title is passed both as the title and as the content field; the id is turned into a
        // string.
        ReportActivity.startReportActivity(context, ReportResourceBean(
                mActivitiesBean.creator, mActivitiesBean.id.toString() + "", mActivitiesBean.title, "", mActivitiesBean.title,
                ReportType.ACTIVITY))
    }

    override fun deleteActivitySuccesss() {
        mActivity.finish()
    }

    override fun deleteActivities() {
        // Deletion needs a confirm in the tip popup; deleteActivitySuccesss then closes the host
        // activity.
        showDeleteTipPopupWindow(getString(R.string.delete_activity), { mPresenter.deleteActivity(mActivitiesBean) }, true)
    }

    /**
     * The comment counter is kept locally: each sent comment adds one and each deleted comment
     * removes one, then the tab label is redrawn.
     */
    override fun sendDynamicCommentSuccess() {
        mActivitiesBean.comments_count = mActivitiesBean.comments_count + 1
        refreshCommentCount()
    }

    override fun deleteDynamicCommentSuccess() {
        mActivitiesBean.comments_count = mActivitiesBean.comments_count - 1
        refreshCommentCount()
    }

    override fun enableIntrestButton(enable: Boolean) {
        tv_activities_like.isEnabled = enable
    }

    /**
     * Redraws interest and join state from the bean and re-enables the interest button that
     * enableIntrestButton(false) may have disabled.
     */
    override fun handleIntrestSuccess() {
        enableIntrestButton(true)
        tv_activities_like.setBackgroundResource(if (mActivitiesBean.isInterested) R.drawable.shape_button_corner_disable_solid_small else R.drawable.selector_button_corner_solid_small)
        // Each count uses its format string when above zero and its no-person string otherwise,
        // e.g. 3 interested and 0 joining gives the format for 3, a slash, then the no-joiners
        // string.
        val intrestPersonDes = if (mActivitiesBean.interesteds_count > 0) getString(R.string.activity_intrest_person_format, mActivitiesBean.interesteds_count) else getString(R.string.activity_intrest_noperson)
        val wantJoinPersonDes = if (mActivitiesBean.want_joins_count > 0) getString(R.string.activity_want_join_person_format, mActivitiesBean.want_joins_count) else getString(R.string.activity_want_join_noperson)
        tv_activities_join_des.text = "$intrestPersonDes/$wantJoinPersonDes"
        tv_activities_want_join.setBackgroundResource(if (mActivitiesBean.isWantJoin) R.drawable.shape_button_corner_disable_solid_small else R.drawable.selector_button_corner_solid_small)
        tv_activities_like.setText(if (mActivitiesBean.isInterested) R.string.cancel_intresting else R.string.intrest)
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_activities_detail
    }

    override fun initView(rootView: View) {
        if (arguments != null) {// 详情是传递过来的
            // The arguments must carry the bean under ACTIVITY_DATA_KEY; if not, mActivitiesBean
            // stays unset and the handlers that read it fail.
            val activitesBean = arguments!!.getParcelable<ActivitiesBean>(ACTIVITY_DATA_KEY)
            if (activitesBean != null) {
                mActivitiesBean = activitesBean
            }
        }
        // Listeners are wired before the post list fragment is added; both read mActivitiesBean.
        setupListeners()
        // 标题距顶部宽度，因为是透明状态栏，所以需要加上 statusHeight
        val statusHeight = DeviceUtils.getStatuBarHeight(context)
        toolbar_activity_detial.setPadding(0, statusHeight, 0, 0)
        val top = statusHeight + resources.getDimensionPixelOffset(R.dimen.toolbar_height)
        cl_activity_detail_caontianer.setPadding(0, top, 0, resources.getDimensionPixelOffset(R.dimen.spacing_mid))

        addDynamicFragment()
        (fl_deleted.layoutParams as FrameLayout.LayoutParams).topMargin = top
    }

    private fun showShareDialog() {
        // Only the creator gets edit and delete; anyone else gets report.
        val isOwner = mActivitiesBean.user_id == AppApplication.getCurrentUserId()
        val list = ArrayList<UmengSharePolicyImpl.ShareBean>()
        if (isOwner) {
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_eidt, getString(R.string.edit), Share.EDIT))
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det, getString(R.string.delete), Share.DELETE))
        } else {
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_report, getString(R.string.report), Share.REPORT))
        }
        // The cover drawable is turned into a bitmap on a white background, with R.mipmap.icon
        // passed as the fallback, and handed to the presenter's share.
        val bitmap = ConvertUtils.drawable2BitmapWithWhiteBg(context, iv_activities_cover.drawable, R.mipmap.icon)
        mPresenter.share(mActivitiesBean, bitmap, list)
    }

    private fun showPublishPopWindow() {
        // The photo selector is built once through Dagger and reused for every image post.
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build().photoSelectorImpl()
        }
        // The popup is built once; later taps just show it again.
        if (letterPopWindow != null) {
            letterPopWindow!!.show()
            return
        }
        // Items appear as text, image, video; their ids 1, 0 and 2 decide the action in convert.
        val list = ArrayList<HomeTopClassifyBean>()

        val sendTXTDynamic = HomeTopClassifyBean()
        sendTXTDynamic.name = getString(R.string.send_word_dynamic)
        sendTXTDynamic.iconRes = R.mipmap.post_text
        sendTXTDynamic.id = 1
        list.add(sendTXTDynamic)

        val imageItem = HomeTopClassifyBean()
        imageItem.name = getString(R.string.send_image_dynamic)
        imageItem.iconRes = R.mipmap.ico_pub_picture
        imageItem.id = 0
        list.add(imageItem)

        val videoItem = HomeTopClassifyBean()
        videoItem.name = getString(R.string.send_vidoe)
        videoItem.iconRes = R.mipmap.ico_pub_video
        videoItem.id = 2
        list.add(videoItem)

        letterPopWindow = RecyclerViewPopForLetter.builder()
                .isOutsideTouch(true)
                .asGrid(list.size)
                .title(getString(R.string.publish))
                .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
                .showCancle(false)
                .bgRes(R.drawable.bg_share_pop)
                .iFocus(false)
                .with(mActivity)
                .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, list) {

                    override fun convert(holder: ViewHolder, topClassify: HomeTopClassifyBean, position: Int) {
                        holder.setImageResource(R.id.iv_share_type_image, topClassify.iconRes)
                        holder.setText(R.id.iv_share_type_name, topClassify.name)
                        RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS)
                                .subscribe(
                                        { onValueResult ->
                                            when (topClassify.id) {
                                                0 -> {
                                                    // Records this page as the photo requester so the
                                                    // event-bus handler below forwards the selection
                                                    // here; 9 is passed as the selector's count
                                                    // argument.
                                                    PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = ActivitiesDetailFragment::class.java.simpleName
                                                    photoSelector?.getPhotoListFromSelector(9, null)
                                                }
                                                1 -> {
                                                    sendTextDynamic()
                                                }
                                                2 -> {
                                                    // Video needs the publish permissions, then enough
                                                    // free storage; a saved draft whose file exists is
                                                    // reopened with this activity attached, otherwise
                                                    // the video picker opens for this activity.
                                                    mRxPermissions.request(*AppPermissionManager.videoPublishPermissions()).subscribe(Action1<Boolean> { granted ->
                                                        if (granted!!) {
                                                            // The threshold 1000 is compared in whatever units
                                                            // getSDCardAvailableSize returns.
                                                            if (DeviceUtils.getSDCardAvailableSize() >= 1000) {
                                                                val video = SharePreferenceUtils.getObject<SendDynamicDataBean>(mActivity, "video_dynamic", SendDynamicDataBean::class.java)
                                                                val isVideoDraftValid = isVideoFileExists(video)
                                                                if (isVideoDraftValid) {
                                                                    video.setmActivitiesBean(mActivitiesBean)
                                                                    SendDynamicActivity.startToSendDynamicActivity(context, video)
                                                                } else {
                                                                    VideoSelectActivity.startForActivities(mActivity, false, mActivitiesBean)
                                                                }
                                                            } else {
                                                                this@ActivitiesDetailFragment.showSnackErrorMessage(this@ActivitiesDetailFragment.getString(R.string.storage_no_free))
                                                            }

                                                        } else {
                                                            this@ActivitiesDetailFragment.showSnackWarningMessage(this@ActivitiesDetailFragment.getString(R.string.please_open_camera_and_mic_permisssion))
                                                        }
                                                    })
                                                }
                                            }
                                            // The popup hides after any item tap, even while the
                                            // permission request is still pending.
                                            letterPopWindow?.hide()
                                        }
                                ) { throwable -> throwable.printStackTrace() }

                    }
                })
                .iFocus(true)
                .build()
        letterPopWindow?.show()


    }

    private fun addDynamicFragment() {
        // The post list is added to the host activity's fragment manager, not this fragment's
        // child manager, inside fl_activity_comment_container.
        dynamicFragment = ActivitiesDynamicFragment.newInstance(mActivitiesBean.id, this)
        ActivityUtils.addFragmentToActivity((mActivity as FragmentActivity).supportFragmentManager, dynamicFragment, R.id.fl_activity_comment_container)
    }

    private fun sendTextDynamic() {
        val sendTXTDynamic = SendDynamicDataBean()
        sendTXTDynamic.dynamicBelong = 0
        sendTXTDynamic.dynamicType = 1
        sendTXTDynamic.setmActivitiesBean(mActivitiesBean)
        SendDynamicActivity.startToSendDynamicActivity(context, sendTXTDynamic)
    }

    private fun bindActivityData() {
        // Fills every header view from mActivitiesBean; called on first load and after each
        // presenter update.
        ImageUtils.loadImageDefault(iv_activities_cover, mActivitiesBean.avatar?.url)
        tv_activities_title.text = mActivitiesBean.title
        tv_activities_toolbarleft.text = mActivitiesBean.title

        // A positive expense shows the price prefix and the formatted price; zero or less hides
        // the prefix and shows the free label.
        if (mActivitiesBean.expense > 0) {
            tv_activities_expense_prix.visibility = View.VISIBLE
            tv_activities_expense.text = ShopUtils.convertPriceToStr(context, mActivitiesBean.expense)
        } else {
            tv_activities_expense_prix.visibility = View.GONE
            tv_activities_expense.text = getString(R.string.free)
        }

        handleIntrestSuccess()
        // The join button is hidden for the creator.
        tv_activities_want_join.visibility = if (mActivitiesBean.user_id == AppApplication.getCurrentUserId()) View.GONE else View.VISIBLE

        tv_activities_creator.text = mActivitiesBean.creator?.name

        // A date containing 00:00:00 has that part removed and is trimmed, so midnight times show
        // as a date only; a null date clears the text.
        tv_activities_time.text = if (mActivitiesBean.date != null) mActivitiesBean.date!!.replace("00:00:00", "").trim() else null

        // Area and street address are joined with a space, e.g. area "A B" and address "C" give "A
        // B C".
        var address: String? = ""
        if (!mActivitiesBean.area.isNullOrEmpty()) {
            address += mActivitiesBean.area
        }
        if (!mActivitiesBean.address.isNullOrEmpty()) {
            address = address + " " + mActivitiesBean.address
        }
        tv_activities_address.text = address
        // Loading the body triggers the editor's size callbacks, which set the WebView height.
        TSRichTextEditor.loadContent(wv_activites_content, mActivitiesBean.content)
        refreshCommentCount()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are passed to the photo selector first, so its own requests are handled whatever
        // the code.
        if (photoSelector != null) {
            photoSelector!!.onActivityResult(requestCode, resultCode, data)
        }

        // Only a successful edit with non-null data triggers a reload of the activity.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_EDIT_ACTIVITY) {
                mPresenter.updateCurrentActivities(mActivitiesBean.id)
            }
        }
    }

    override fun onAfterInitialLoad(isReady: Boolean) {
        closeLoadingView()
    }

    override fun onCommentHide() {

    }

    /**
     * The WebView is destroyed and the popup dismissed before the base class tears the views down.
     */
    override fun onDestroyView() {
        wv_activites_content.destryWeb()
        dismissPop(letterPopWindow)
        super.onDestroyView()
    }

    /**
     * Only rCode 1000 with at least one result opens the map; the first match's coordinates are
     * stored in the bean so the next address tap skips geocoding.
     */
    override fun onGeocodeSearched(geocodeResult: GeocodeResult?, rCode: Int) {
        try {
            if (rCode == 1000) {
                if (geocodeResult != null && geocodeResult.geocodeAddressList != null && geocodeResult.geocodeAddressList.size > 0) {
                    val address = geocodeResult.geocodeAddressList[0]
                    val latLonPoint = address.latLonPoint
                    mActivitiesBean.latitude = latLonPoint.latitude.toString()
                    mActivitiesBean.longitude = latLonPoint.longitude.toString()
                    openLocationActivity(latLonPoint.latitude, latLonPoint.longitude, mActivitiesBean.address)
                } else {
                    showSnackErrorMessage(getString(R.string.this_address_can_not_display))
                }

            } else {
                // Any other code shows the address-cannot-display message; exceptions in this
                // handler are swallowed.
                showSnackErrorMessage(getString(R.string.this_address_can_not_display))
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Pauses the page and its timers while the fragment is not visible; onResume restores them.
     */
    override fun onPause() {
        wv_activites_content.onPause()
        wv_activites_content.pauseTimers()
        super.onPause()
    }

    /**
     * Reverse geocoding is not requested here, so this callback is empty.
     */
    override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {

    }

    override fun onResume() {
        wv_activites_content.onResume()
        wv_activites_content.resumeTimers()
        super.onResume()
    }

    private fun refreshCommentCount() {
        // Zero or a negative count shows the plain comment label; otherwise the count goes through
        // numberConvert into the formatted label.
        tv_tab_comment.text = if (mActivitiesBean.comments_count <= 0) getString(R.string.goods_comment) else getString(R.string.comment_num_format, ConvertUtils.numberConvert(mActivitiesBean.comments_count))
    }

    /**
     * 显示评论
     */
    override fun showCommentView(dynamicDetailBean: DynamicDetailBean?, position: Int, onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener?) {
        // A null post is ignored; otherwise the same comment fragment is reused and its listeners
        // are reattached on every call.
        if (dynamicDetailBean == null) {
            return
        }

        if (commentFragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("dynamic", dynamicDetailBean)
            commentFragment = DynamicCommentFragment.newInstance(bundle)
        } else {
            commentFragment?.setDynamic(dynamicDetailBean)
        }
        commentFragment?.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
        commentFragment?.setOnCommentHideListener(this)
        commentFragment?.setBottomSheetCallback(BottomSheetCallback())
        // Without a fragment manager the call stops after the listeners are set, and dynamicId is
        // left unchanged.
        val manager = fragmentManager ?: return

        // A fragment not yet added, or removed when the sheet was hidden, is added into
        // comment_content; an attached one is shown, reloaded only if the post differs, and
        // expanded.
        if (!commentFragment!!.isAdded) {
            val ft = manager.beginTransaction()
            ft.add(R.id.comment_content, commentFragment!!)
            ft.commit()
        } else {
            val ft = manager.beginTransaction()
            ft.show(commentFragment!!)
            ft.commit()
            if (dynamicId != dynamicDetailBean.id) {
                commentFragment?.updateDynamic(dynamicDetailBean)
            }
            commentFragment?.expandSheet()
        }
        // Records the shown post; the !! throws if the post has no id.
        dynamicId = dynamicDetailBean.id!!
    }

    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Only exact offsets 0 and 1 count, as collapsed and expanded; values in between do
            // nothing.
            if (slideOffset == 0f) {
                onCommentHide()
                commentFragment?.onSheetCollapsed()
            } else if (slideOffset == 1f) {
                commentFragment?.onSheetExpanded()
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (commentFragment == null) {
                return

            }
            // Hiding the sheet removes the fragment with commitAllowingStateLoss so it also works
            // after state is saved; the field stays set, so the next showCommentView adds it back.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                val manager = fragmentManager

                if (manager != null) {
                    val ft = manager.beginTransaction()
                    ft.remove(commentFragment!!)
                    ft.commitAllowingStateLoss()
                }
            }
        }
    }

    interface RefreshListener {
        fun onRefresh()
    }

    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent?) {
        // This event is handled only when this page recorded itself as the photo requester, and is
        // then forwarded to the selector as a successful selector result.
        if (ActivitiesDetailFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector?.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    companion object {

        /**
         * Key under which initView reads the parcelable ActivitiesBean.
         */
        const val ACTIVITY_DATA_KEY = "bundle_activity_data"
        const val REQUEST_EDIT_ACTIVITY = 0xbc


        /**
         * The bundle is set as arguments unchanged; it must hold the bean under ACTIVITY_DATA_KEY.
         */
        fun newInstance(bundle: Bundle?): ActivitiesDetailFragment {
            val mActivitiesDetailFragment = ActivitiesDetailFragment()
            mActivitiesDetailFragment.arguments = bundle
            return mActivitiesDetailFragment
        }
    }

}
