/*
 * Shows one knowledge chapter: its free and paid rich-text content in two editor web views, a
 * title bar that fades with scrolling, previous/next navigation and a buy bar for readers who have
 * not paid. Loading always goes through the presenter: requestCurrentChapter hands it chapterBean,
 * and the presenter reports back through updateCurrentChapterData, onResponseError or
 * chapterHasBeDeleted. chapterBean is the shared state: navigation, the share menu, the read timer
 * and the edit, delete and report actions all read whichever chapter it holds at that moment. For
 * a non-author, a successful load also fetches the order once and starts a five-second timer that
 * marks the chapter read. Each editor reports its document height, and the matching web view is
 * resized to that height in dp.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.eidtor.EditorSizeBean
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.ellevan.abcplus.modules.kownledge.chapter.publish.PublishChapterActivity
import com.ellevan.abcplus.modules.kownledge.order.KownledgeOrderActivity
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.ellevan.abcplus.widget.coordinatorlayout.ChapterDetailBehavior
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding.view.RxView
import com.tencent.smtt.sdk.WebView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.UIUtils

import java.io.ByteArrayOutputStream
import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_chapter_detail.*

import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber

import rx.Observable
import rx.Subscription

/**
 * Acts as the chapter detail view for its presenter and listens for the first load of both
 * editors.
 */
class ChapterDetailFragment : TSFragment<ChapterDetailContract.Presenter>(), ChapterDetailContract.View, TSRichTextEditor.AfterInitialLoadListener {
    /**
     * Set from the arguments in initView, replaced by prev/next before each request and again by
     * every loaded chapter.
     */
    override lateinit var chapterBean: ChapterBean
    /**
     * Holds the most recently scheduled read timer, which onDestroy unsubscribes.
     */
    private var timerSubscription: Subscription? = null

    /**
     * Null until getKownledgeOrderSuccess stores it; while it is null the read timer does nothing.
     */
    private var kownledgeOrder: KownledgeOrderBean? = null

    private var behavior: ChapterDetailBehavior? = null

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_chapter_detail
    }

    /**
     * Returns 1 when the current user is not the knowledge's author and null for the author.
     */
    override fun setQueryChapterStatus(): Int? {
        var status: Int? = null
        if (chapterBean.knowledge!!.author_id != AppApplication.getCurrentUserId()) {
            status = 1
        }
        return status
    }

    fun chapterKnowledgeId() : Long?{
        return chapterBean.knowledge_id
    }

    /**
     * Joins the three companion key constants with commas, giving "prev,next,knowledge.author".
     */
    override val withExtras: String get() {
        return prevExtra + "," + nextExtra + "," + authorExtra
    }

    /**
     * Last heights in dp reported by each editor; they stay 0 until the first report.
     */
    private var freeEditorHeight = 0F
    private var payEditorHeight = 0F

    /**
     * Snapshots the top of the web view through DeviceUtils and returns it as PNG bytes; PNG is
     * lossless, so the quality argument of 100 has no effect.
     */
    private  fun captureWebViewBytes(webView : WebView):ByteArray{

        val bitmap: Bitmap = DeviceUtils.captureWebViewTop(context,webView.view as android.webkit.WebView)
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG,100,outputStream)
        val bs = outputStream.toByteArray()
        // A failure on close is only printed, and the bytes already copied are still returned.
        try {
            outputStream.close()
        }catch (e:Exception){
            e.printStackTrace()
        }
        return bs
    }

    /**
     * Wires both editors, the toolbar buttons, the app bar behavior and the buy button, and is
     * called only from initView.
     */
    private fun initEditors() {
        webview_free.setAfterInitialLoadListener(this)
        webview_pay.setAfterInitialLoadListener(this)
        webview_free.setOnDataCompletedCallBackLisenter(object : TSRichTextEditor.OnDataCompletedCallBackLisenter {
            override fun onWebViewDocReadyCallBack(resultJson: EditorSizeBean) {
                super.onWebViewDocReadyCallBack(resultJson)
                // An unchanged height returns early, so repeated reports cause no extra layout
                // pass.
                if (freeEditorHeight == resultJson.height.toFloat()) {
                    return
                }
                freeEditorHeight = resultJson.height.toFloat()
                // For example, a report of 300 becomes 600 px on a density-2 screen, and that
                // value replaces the view's layout height.
                webview_free.post { // 刷新高度
                    webview_free.layoutParams.height = ConvertUtils.dp2px(context, freeEditorHeight)
                    webview_free.requestLayout()
                }
            }

            // Size changes after the document is ready take the same path and share the same
            // stored height.
            override fun onWebViewsetDocSizeCallBack(resultJson: EditorSizeBean) {
                super.onWebViewsetDocSizeCallBack(resultJson)
                if (freeEditorHeight == resultJson.height.toFloat()) {
                    return
                }
                freeEditorHeight = resultJson.height.toFloat()
                webview_free.post { // 刷新高度
                    webview_free.layoutParams.height = ConvertUtils.dp2px(context, freeEditorHeight)
                    webview_free.requestLayout()
                }
            }
        })
        // Mirrors the free editor's handling, using payEditorHeight so the two views never
        // overwrite each other's height.
        webview_pay.setOnDataCompletedCallBackLisenter(object : TSRichTextEditor.OnDataCompletedCallBackLisenter {
            override fun onWebViewDocReadyCallBack(resultJson: EditorSizeBean) {
                super.onWebViewDocReadyCallBack(resultJson)
                if (payEditorHeight == resultJson.height.toFloat()) {
                    return
                }
                payEditorHeight = resultJson.height.toFloat()
                webview_pay.post { // 刷新高度
                    webview_pay.layoutParams.height = ConvertUtils.dp2px(context, payEditorHeight)
                    webview_pay.requestLayout()
                }
            }

            override fun onWebViewsetDocSizeCallBack(resultJson: EditorSizeBean) {
                super.onWebViewsetDocSizeCallBack(resultJson)
                if (payEditorHeight == resultJson.height.toFloat()) {
                    return
                }
                payEditorHeight = resultJson.height.toFloat()
                webview_pay.post { // 刷新高度
                    webview_pay.layoutParams.height = ConvertUtils.dp2px(context, payEditorHeight)
                    webview_pay.requestLayout()
                }
            }
        })
        // The video bundle is sent only when the X5 extension exists; without it the call is
        // skipped.
        if (webview_free.x5WebViewExtension != null) {
            val data = Bundle()
            data.putBoolean("supportLiteWnd", false) //false：关闭小窗；true：开启小窗
            webview_free.x5WebViewExtension
                .invokeMiscMethod("setVideoParams", data)
        }
        if (webview_pay.x5WebViewExtension != null) {
            val data = Bundle()
            data.putBoolean("supportLiteWnd", false) //false：关闭小窗；true：开启小窗
            webview_pay.x5WebViewExtension
                .invokeMiscMethod("setVideoParams", data)
        }
        // Throttled to one click per second. The buttons are refreshed from the chapter shown
        // before the switch, then the previous chapter is requested; with no previous chapter
        // nothing loads.
        RxView.clicks(txt_last).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            updateNavButtons()
            if (chapterBean.prev != null) {
                // This bean is only the request key; updateCurrentChapterData later replaces it
                // with the loaded chapter.
                chapterBean = chapterBean.prev as ChapterBean
                requestCurrentChapter()
            }
        }

        // Same flow as the previous button, moving to chapter.next.
        RxView.clicks(txt_next).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            updateNavButtons()
            if (chapterBean.next != null) {
                chapterBean = chapterBean.next as ChapterBean
                requestCurrentChapter()
            }
        }
        RxView.clicks(iv_back).throttleFirst(1L, TimeUnit.SECONDS).compose(bindToLifecycle<Any>())
            .subscribe { setLeftClick() }
        RxView.clicks(iv_more).throttleFirst(1L, TimeUnit.SECONDS).compose(bindToLifecycle<Any>())
            .subscribe {
                // When the presenter handles the tourist check and returns true, the click ends
                // here.
                if(mPresenter.handleTouristControl()){
                    return@subscribe
                }
                // The menu is built only when the chapter carries its knowledge, because
                // showShareMenu reads the author from it.
                if (chapterBean.knowledge != null) {
                    showShareMenu()
                }
            }
        val appBar = al_appbar
        val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
        // The app bar's behavior must be a ChapterDetailBehavior, since the next line dereferences
        // it.
        behavior = params.behavior as ChapterDetailBehavior?
        behavior!!.setOnRefreshChangeListener(object : ChapterDetailBehavior.onRefreshChangeListener {
            // Above a fraction of 0.4 the bar turns solid white and shows its divider; at 0.3, for
            // example, it takes the behavior's bgColor and the divider is hidden.
            override fun alphaChange(fraction: Float, mTitleColor: Int, bgColor: Int, color: Int) {
                tv_name.setTextColor(mTitleColor)
                if (fraction > 0.4) {
                    rl_toolbar.setBackgroundResource(R.color.white)
                    v_line_toolbar.visibility = View.VISIBLE
                } else {
                    v_line_toolbar.visibility = View.GONE
                    rl_toolbar.setBackgroundColor(bgColor)
                }
            }

            // No refresh action is started for this screen; only stopRefresh does work.
            override fun doRefresh() {
            }

            override fun onRefreshShow() {
            }

            // Stops and hides the same animation that showLeftTopLoading starts.
            override fun stopRefresh() {
                val animationDrawable = iv_goods_detail_refresh.drawable as AnimationDrawable
                animationDrawable.stop()
                iv_goods_detail_refresh.visibility = View.GONE
            }
        })
        // Opens the order screen with the knowledge as "kownledge_data" unless the knowledge has
        // been deleted.
        RxView.clicks(tv_kown_buy).throttleFirst(1L, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Any>())
            .subscribe {
                if(mPresenter.handleTouristControl()){
                    return@subscribe
                }
                // TextUtils.isEmpty is true for both null and "", so either value counts as not
                // deleted.
                if (TextUtils.isEmpty(chapterBean.knowledge.deleted_at)) {
                    val intent = Intent(mActivity, KownledgeOrderActivity::class.java)
                    val data = Bundle()
                    data.putParcelable("kownledge_data", chapterBean.knowledge)
                    intent.putExtras(data)
                    startActivity(intent)
                } else {
                    showSnackWarningMessage(getString(R.string.kownledge_has_deleted))
                }
            }
    }

    /**
     * Loads the chapter taken from the arguments through the presenter.
     */
    override fun initData() {
        super.initData()
        requestCurrentChapter()
    }

    override fun useEventBus(): Boolean {
        return true
    }

    private fun scrollContentToTop(nsvContent: NestedScrollView){
        nsvContent.scrollTo(0,0)
    }

    /**
     * Any post with this tag reloads the current chapter; the string payload is ignored.
     */
    @Subscriber(tag = "event_update_chapter_detail")
    fun updateChapterDetail(updatedata: String) {
        requestCurrentChapter()
    }

    /**
     * Builds the menu from the viewer's role. For example, the author of an unpublished chapter
     * gets publish, edit and delete; an admin who is not the author gets only delete; any other
     * reader gets only report.
     */
    private fun showShareMenu() {
        val isAuthor = chapterBean.knowledge.author_id == AppApplication.getCurrentUserId()
        val hasPermission = TSUerPerMissonUtil.getInstance().hasKownMAdmin()
        val isAdmin = hasPermission
        val isShowPuplish = isAuthor && !chapterBean.published
        val isShowDelete = isAuthor || isAdmin
        val shareBeans = ArrayList<UmengSharePolicyImpl.ShareBean>()
        if (isShowPuplish) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_eidt, getString(R.string.publish), Share.PUBLISH))
        }
        if (isAuthor) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_eidt, getString(R.string.edit), Share.EDIT))
        }
        if (isShowDelete) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det, getString(R.string.delete), Share.DELETE))
        }
        if (!isAuthor && !isAdmin) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_report, getString(R.string.report), Share.REPORT))
        }
        // The presenter receives the chapter together with the role-filtered action list.
        mPresenter.share(chapterBean, shareBeans)
    }


    override fun setUseRewardSuccessView(): Boolean {
        return true
    }

    /**
     * Only a SUCCESS prompt whose text equals the delete_success string leads to the list refresh
     * and to closing the activity.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt, message: String) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        if (mActivity != null && prompt === Prompt.SUCCESS && getString(R.string.delete_success) == message) {
            // A count of 1 means the deleted chapter was the knowledge's last one, so the
            // knowledge detail is refreshed as well.
            if (chapterBean.knowledge.chapters_count.toInt() == 1) {
                EventBus.getDefault().post("", "event_update_kownledge_detail")
            }
            EventBus.getDefault().post("", "event_update_chapter_list")
            mActivity.finish()
        }
    }

    override fun usePermisson(): Boolean {
        return true
    }

    /**
     * Compares the knowledge user's user_id, while showShareMenu and bindChapterViews compare
     * knowledge.author_id; a null user_id always yields false.
     */
    override val isAuthor: Boolean get() {
        val user = this.chapterBean.knowledge.user
        return user.user_id != null && user.user_id == AppApplication.getCurrentUserId()
    }

    /**
     * Whatever the prompt, its timeout also closes the loading view.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt?) {
        super.snackViewDismissWhenTimeOut(prompt)
        closeLoadingView()
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun setUseCenterLoading(): Boolean {
        return true
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    // 延时5秒，自动标记为已读
    fun scheduleReadTimer() {
        // Authors are never timed. The chapter is captured when the timer is scheduled, and after
        // 5 seconds the read update is sent only if an order exists and chapterBean still equals
        // that captured chapter, so moving to another chapter first skips it.
        if (!isAuthor) {
            val updateChapter = chapterBean
            timerSubscription = Observable.timer(5, TimeUnit.SECONDS)
                .subscribe { tick: Long? ->
                    if (kownledgeOrder != null) {
                        val currentChapter = chapterBean
                        if (updateChapter == currentChapter) {
                            mPresenter.updOrderChapterRead(kownledgeOrder!!)
                        }
                    }
                }
        }
    }


    /**
     * Keeps the toolbar transparent so the behavior-driven colors in alphaChange show.
     */
    override fun setToolBarBackgroud(): Int {
        return android.R.color.transparent
    }

    /**
     * Two-argument overloads tint the icon with the given color; the one-argument forms further
     * down do not.
     */
    override fun setToolBarLeftImage(resImg: Int, color: Int) {
        iv_back.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg, color))
    }

    override fun setToolBarRightImage(resImg: Int, color: Int) {
        iv_more.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg, color))
    }

    /**
     * Falls back to an empty ChapterBean when the arguments hold no chapter, then wires the
     * editors and sizes the status bar.
     */
    override fun initView(rootView: View) {
        if (arguments != null) {
            chapterBean = requireArguments().getParcelable<ChapterBean>(chapterDataExtra) ?: ChapterBean()
        }

        tv_name.setTextColor(Color.BLACK)
        initEditors()
        initStatusBar()
    }

    /**
     * Grows the toolbar by the status bar height and pads its top by that amount, so the icons sit
     * below the status bar.
     */
    private fun initStatusBar() {
        if (setUseSatusbar()) {
            rl_toolbar.getLayoutParams().height =
                resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
            rl_toolbar.setPadding(
                rl_toolbar.getPaddingLeft(),
                DeviceUtils.getStatuBarHeight(mActivity),
                rl_toolbar.paddingRight,
                rl_toolbar.paddingBottom
            )
        }

        // Applied whether or not the status bar option is on. For example, a 144 px toolbar plus a
        // 72 px status bar puts the deleted overlay 216 px down, below the whole bar.
        val heightToolbar = resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
        val deleteParams = fl_deleted.layoutParams as RelativeLayout.LayoutParams
        deleteParams.setMargins(0, heightToolbar, 0, 0)
    }

    override fun setToolBarLeftImage(resImg: Int) {
        iv_back.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg))
    }

    override fun setToolBarRightImage(resImg: Int) {
        iv_more.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg))
    }

    override fun showToolbar(): Boolean {
        return false
    }

    /**
     * Either editor's first load closes the loading view and shows the navigation row, whatever
     * the value of isReady.
     */
    override fun onAfterInitialLoad(isReady: Boolean) {
        closeLoadingView()
        ll_next_last.visibility = View.VISIBLE
    }

    /**
     * The single entry point for loading; prev/next, the event bus and initData all route through
     * it.
     */
    fun requestCurrentChapter() {
        mPresenter.updateCurrentChapter(chapterBean)
    }
    /**
     * Cancels a pending read timer so it cannot fire after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerSubscription?.unsubscribe()
    }

    /**
     * Both editors are destroyed before the base class tears down the view.
     */
    override fun onDestroyView() {
        webview_free.destryWeb()
        webview_pay.destryWeb()
        super.onDestroyView()
    }

    /**
     * Retries with whichever chapter chapterBean holds at that moment.
     */
    fun onEmptyViewClick() {
        mPresenter.updateCurrentChapter(chapterBean)
    }

    /**
     * Sets up a clickable "no data" state whose throttled click retries the load.
     */
    fun showEmptyErrorView() {
        empty_view.setErrorImag(R.mipmap.img_default_nothing)
        empty_view.setNeedTextTip(true)
        empty_view.setErrorType(1)
        empty_view.setErrorMessage(getString(R.string.no_data))
        empty_view.setNeedClickLoadState(true)
        empty_view.setEnabled(true)
        RxView.clicks(empty_view).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            onEmptyViewClick()
        }
    }

    /**
     * Enabled state follows the presence of the prev and next links on the current bean.
     */
    fun updateNavButtons() {
        txt_last.isEnabled = chapterBean.prev != null
        txt_next.isEnabled = chapterBean.next != null
    }

    /**
     * Pauses both web views and their timers before the base class; onResume resumes them in the
     * same order.
     */
    override fun onPause() {
        webview_free.onPause()
        webview_free.pauseTimers()
        webview_pay.onPause()
        webview_pay.pauseTimers()
        super.onPause()
    }

    /**
     * A failed load shows the error state and the deleted overlay, and clears the more icon by
     * passing resource 0.
     */
    override fun onResponseError(error: Throwable) {
        showEmptyErrorView()
        fl_deleted.visibility = View.VISIBLE
        setToolBarRightImage(0)
        closeLoadingView()
    }

    override fun onResume() {
        webview_free.onResume()
        webview_free.resumeTimers()
        webview_pay.onResume()
        webview_pay.resumeTimers()
        super.onResume()
    }


    /**
     * Uses a black back icon tinted white and a white bar so the icon stays visible over the
     * deleted overlay.
     */
    override fun chapterHasBeDeleted() {
        setToolBarLeftImage(R.mipmap.ico_title_back_black, R.color.white)
        rl_toolbar.setBackgroundResource(R.color.white)
        fl_deleted.visibility = View.VISIBLE
    }

    /**
     * Reads the cover URL inside a try, so any failure there only leaves it empty; the title is
     * passed both as title and as content.
     */
    override fun reportChapter() {
        var coverUrl = ""
        try {
            coverUrl = chapterBean.knowledge.cover.url
        } catch (e: Exception) {
            e.printStackTrace()
        }
        ReportActivity.startReportActivity(
            context,
            ReportResourceBean(
                chapterBean.knowledge.user,
                chapterBean.id!!.toString() + "",
                chapterBean.title,
                coverUrl,
                chapterBean.title,
                ReportType.CHAPTER
            )
        )
    }

    /**
     * Saves a snapshot of each editor that has content under fixed preference keys, writing null
     * for one without content, then opens the publish screen for this chapter.
     */
    override fun editChapter() {
        var freeBytes: ByteArray? = null
        var payBytes: ByteArray? = null
        if (chapterBean.free_content != null) {
            freeBytes = captureWebViewBytes(webview_free)
        }
        if (chapterBean.paid_content != null) {
            payBytes = captureWebViewBytes(webview_pay)
        }
        SharePreferenceUtils.saveBytes(context, "bundle_free_bitmap", freeBytes)
        SharePreferenceUtils.saveBytes(context, "bundle_pay_bitmap", payBytes)
        PublishChapterActivity.launch(context, chapterBean.knowledge_id, chapterBean)
    }

    /**
     * Shows a confirmation first; the admin flag is read only when the delete is confirmed.
     */
    override fun deleteChapter() {
        showDeleteTipPopupWindow(
            getString(R.string.delete_chapter), {
                val hasPermission = TSUerPerMissonUtil.getInstance().hasKownMAdmin()
                mPresenter.deleteChapter(chapterBean, hasPermission)
            }, true
        )
    }

    /**
     * Applies a loaded chapter: it binds the views, fetches the order once for non-authors, starts
     * the read timer, hides the deleted overlay and restores the more icon.
     */
    override fun updateCurrentChapterData(currentChapter: ChapterBean) {
        chapterBean = currentChapter
        bindChapterViews()
        if (!isAuthor && kownledgeOrder == null) {
            mPresenter.getKownOrder(chapterBean)
        }
        scheduleReadTimer()
        fl_deleted.visibility = View.GONE
        setToolBarRightImage(R.mipmap.topbar_more_black)
        val appBar = al_appbar
        val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
        val appBarBehavior = params.behavior
        // The reset to offset 0 applies only when the app bar's behavior extends
        // AppBarLayout.Behavior.
        if (appBarBehavior is AppBarLayout.Behavior) {
            appBarBehavior.topAndBottomOffset = 0
        }
        val svContent = nsv_content
        // Scrolls to the top after 100 ms rather than immediately, giving the new content time to
        // lay out.
        svContent.postDelayed({
            scrollContentToTop(svContent)
        },100)
    }

    /**
     * Throws a NullPointerException when the chapter has no knowledge_id.
     */
    override val kownledgeId: Long get() {
        return chapterKnowledgeId()!!
    }

    /**
     * Stores the order as given, null included, which keeps the read timer inactive.
     */
    override fun getKownledgeOrderSuccess(kownledgeOrderBean: KownledgeOrderBean?) {
        kownledgeOrder = kownledgeOrderBean
    }

    /**
     * Content rules: free content is shown only when it is non-empty; paid content is loaded only
     * for the author, a buyer or an admin, and everyone else sees the pay tips when paid content
     * exists.
     */
    fun bindChapterViews() {
        tv_chapter_title.text = chapterBean.title
        tv_name.text = chapterBean.title
        val hasFree = chapterBean.free_content != null && chapterBean.free_content.isNotEmpty()
        if (hasFree) {
            webview_free.visibility = View.VISIBLE
            TSRichTextEditor.loadContent(webview_free, chapterBean.free_content)
        } else {
            webview_free.visibility = View.GONE
        }
        // Local isAuthor shadows the property and uses author_id, matching showShareMenu.
        val isAuthor = chapterBean.knowledge.author_id == AppApplication.getCurrentUserId()
        if (isAuthor || chapterBean.knowledge.isPurchased || TSUerPerMissonUtil.getInstance().hasKownMAdmin()) {
            ll_bottom_container.visibility = View.GONE
            ll_pay_tips.visibility = View.GONE
            if (chapterBean.has_paid_content) {
                webview_pay.visibility = View.VISIBLE
                TSRichTextEditor.loadContent(webview_pay, chapterBean.paid_content)
            } else {
                webview_pay.visibility = View.GONE
            }
        } else {
            if (chapterBean.has_paid_content) {
                webview_pay.visibility = View.GONE
                ll_pay_tips.visibility = View.VISIBLE
            } else {
                webview_pay.visibility = View.GONE
                ll_pay_tips.visibility = View.GONE
            }
            // A balance of 0 is used when no user is logged in.
            var kownScore: Long = 0
            if (AppApplication.currentAuth() != null) {
                kownScore = AppApplication.currentAuth().user.currency.sum.toLong()
            }
            tv_kown_price.text =
                ShopUtils.convertDisplayPriceWithColorForKownledge(mActivity.applicationContext, chapterBean.knowledge.score, mPresenter.getGoldName(), R.color.colorShopMoney, R.color.colorW1)
            val price = chapterBean.knowledge.price
            mPresenter.currency2Fen(chapterBean.knowledge.score.toLong())
            // With score 100 and a balance of 30, the not-enough text shows 30 and the price of
            // the 70 shortfall via currency2Fen; with score 0 the tips are hidden.
            if (chapterBean.knowledge.score.toLong() > 0) {
                tv_kown_tips.visibility = View.VISIBLE
                if (chapterBean.knowledge.score.toLong() > kownScore) {
                    mPresenter.currency2Fen(kownScore)
                    tv_kown_tips.text = getString(
                        R.string.kown_pay_score_not_enough,
                        mPresenter.getGoldName(),
                        kownScore,
                        ShopUtils.convertPriceToStr(
                            context,
                            mPresenter.currency2Fen(chapterBean.knowledge.score.toLong() - kownScore)
                        )
                    )
                } else {
                    tv_kown_tips.text = getString(R.string.kown_pay_score_enough, mPresenter.getGoldName(), kownScore)
                }
            } else {
                tv_kown_tips.visibility = View.GONE
            }
        }
        setToolBarLeftImage(R.mipmap.ico_title_back_black)
        setToolBarRightImage(R.mipmap.topbar_more_black)
        updateNavButtons()
        // For a non-author without purchase and without free content, the loading view is closed
        // here instead of waiting for onAfterInitialLoad.
        if (!hasFree) {
            if (!isAuthor && !chapterBean.knowledge.isPurchased) {
                closeLoadingView()
            }
        }
    }

    /**
     * Shows the refresh image and starts its frame animation; the drawable must be an
     * AnimationDrawable.
     */
    override fun showLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.VISIBLE
        val animationDrawable = iv_goods_detail_refresh.drawable as AnimationDrawable
        animationDrawable.start()
    }

    override fun hideLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.GONE
        val animationDrawable = iv_goods_detail_refresh.drawable as AnimationDrawable
        animationDrawable.stop()
    }

    interface RefreshListener {
        fun onRefresh()
    }

    companion object {
        const val prevExtra = "prev"
        const val nextExtra = "next"
        const val authorExtra = "knowledge.author"
        const val chapterDataExtra = "bundle_chapter_data"

        /**
         * The bundle becomes the fragment's arguments; initView reads the chapter from it under
         * chapterDataExtra.
         */
        fun newInstance(bundle: Bundle?): ChapterDetailFragment {
            val fragment = ChapterDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
