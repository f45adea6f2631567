/*
 * Shows one question in a collapsing header above a two-tab pager of answer lists, and sends the
 * user on to post, share, edit, report, collect or comment. The question id comes from the
 * arguments in onCreate, and initData asks the presenter for the question. The presenter answers
 * through updateCurrentQA, which stores qaBean and calls renderQA; it answers through
 * qaHasBeDeleted or updateCurrentQAFailed when the question can't be shown. The rich-text editor
 * reports its document height, which folds or unfolds the content through postEditorHeight. The
 * app bar's KownDetailBehavior reports scroll progress, which scales the large title and switches
 * the toolbar between transparent and white. The publish popup and the bottom-sheet comment
 * fragment are each built once and reused.
 */
package com.ellevan.abcplus.modules.qa.detail

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.eidtor.EditorSizeBean
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.editor.TSRichTextEditor
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.qa.create.CreateQAActivity
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.ellevan.abcplus.widget.coordinatorlayout.KownDetailBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.common.utils.UIUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_qa_detail_contaner.*

import org.simple.eventbus.Subscriber

import rx.functions.Action1

class QADetailContainerFragment : TSViewPagerFragment<QADetailContanerContract.Presenter>(), QADetailContanerContract.View, DynamicFragment.OnCommentClickListener,
        PhotoSelectorImpl.IPhotoBackListener, CommentFragment.OnCommentHideListener, TSRichTextEditor.AfterInitialLoadListener {

    /**
     * 折叠时的高度
     */
    private val foldedHeight = 120f
    /**
     * 处理好之后的高度
     */
    private var contentHeight = 120f
    /**
     * Last value of 1 - point seen by applyRefreshOffset; it starts at 1, which matches point 0,
     * so a first call with point 0 returns early.
     */
    private var refreshProgress = 1f
    /**
     * Stays 0 when the fragment is created without arguments.
     */
    private var qaId: Int = 0
    /**
     * Null until the presenter delivers the question; most actions check it, but getCurrenQA,
     * editQA and reportQA dereference it with !!.
     */
    private var qaBean: QABean? = null
    private var behavior: KownDetailBehavior? = null
    private var photoSelector: PhotoSelectorImpl? = null
    private var popWindow: RecyclerViewPopForLetter? = null
    private var commentFragment: DynamicCommentFragment? = null
    /**
     * Id of the post whose comments were last opened; showCommentView uses it to skip reloading
     * the same post.
     */
    private var lastDynamicId: Long = 0

    /**
     * Pixel sizes cached in initView and read by applyRefreshOffset on every scroll step.
     */
    private var toolbarHeight: Int = 0
    private var topicBgHeight: Int = 0
    private var titleAnswerOffset: Int = 0

    /**
     * A stored video draft is only reusable when its video file is still on disk; a null draft
     * counts as not existing.
     */
    private fun isVideoDraftFileExists(sendDynamicDataBean: SendDynamicDataBean?): Boolean {
        return if (sendDynamicDataBean != null) {
            FileUtils.isFileExists(sendDynamicDataBean.videoInfo.path)
        } else {
            false
        }
    }

    private fun handleAnswerAction() {
        // When the presenter's tourist check returns true, nothing opens.
        if (mPresenter.handleTouristControl()) {
            return
        }
        showPublishPopup()
    }


    private fun initListeners() {
        // This fragment's onAfterInitialLoad closes the loading view once the editor finishes its
        // first load.
        rt_qa_content.setAfterInitialLoadListener(this)
        rt_qa_content.setBackgroundColor(Color.TRANSPARENT)
        rt_qa_content.setOnDataCompletedCallBackLisenter(object : TSRichTextEditor.OnDataCompletedCallBackLisenter {
            override fun onWebViewsetDocSizeCallBack(editorSizeBean: EditorSizeBean) {
                super.onWebViewsetDocSizeCallBack(editorSizeBean)
                contentHeight = editorSizeBean.height.toFloat()
                // The size callback may arrive off the UI thread, so the views are touched through
                // runOnUiThread. For example, a reported height of 300 is above 120, so the editor
                // is set to 120 and "open all" is shown; a height of 80 sets the editor to 80 and
                // hides the button.
                mActivity?.runOnUiThread {
                    // 内容不超过折叠高度时隐藏"展开全部"
                    if (contentHeight <= foldedHeight) {
                        postEditorHeight(contentHeight)
                        tv_qa_show_all.visibility = View.GONE
                    } else {
                        tv_qa_show_all.visibility = View.VISIBLE
                        postEditorHeight(foldedHeight)
                    }
                }
            }
        })
        // The X5 extension is only present on some web view cores; the misc call passes
        // supportLiteWnd = false under setVideoParams.
        if (rt_qa_content.x5WebViewExtension != null) {
            val bundle = Bundle()
            bundle.putBoolean("supportLiteWnd", false)
            rt_qa_content.x5WebViewExtension.invokeMiscMethod("setVideoParams", bundle)
        }

        iv_back.setOnClickListener {
            setLeftClick()
        }

        // throttleFirst lets only the first tap in each one-second window through, which guards
        // against opening the share menu twice.
        RxView.clicks(iv_toolbar_more)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }

                    // The share menu needs a loaded question that is not marked deleted
                    // (deleted_at null or empty).
                    if (qaBean != null && qaBean?.deleted_at.isNullOrEmpty()) {
                        showShareDialog()
                    }
                }
        RxView.clicks(tv_qa_collect)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }

                    if (qaBean != null)
                        mPresenter.collecteOrdisCollect()
                }
        RxView.clicks(tv_qa_show_all)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    // The toggle state is kept only in the button text: "open all" expands to
                    // contentHeight, and any other text folds back to foldedHeight.
                    if (getString(R.string.open_all) == tv_qa_show_all.text) {
                        tv_qa_show_all.text = getString(R.string.pack_up_all)
                        postEditorHeight(contentHeight)
                    } else {
                        tv_qa_show_all.text = getString(R.string.open_all)
                        postEditorHeight(foldedHeight)
                    }
                }
        RxView.clicks(fl_deleted)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    // The deleted or error overlay doubles as a retry button that reloads the
                    // question.
                    mPresenter?.getCurrentQA(qaId)
                }
        RxView.clicks(iv_user_portrait)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    qaBean?.let { qa -> PersonalCenterFragment.startToPersonalCenter(mActivity, qa.getAuthor()) }
                }
        RxView.clicks(tv_user_name)
                .throttleFirst(1L, TimeUnit.SECONDS).subscribe {
                    qaBean?.let { qa -> PersonalCenterFragment.startToPersonalCenter(mActivity, qa.getAuthor()) }
                }
        // 点击弹出发布菜单
        RxView.clicks(tv_qa_title_answer).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            // Tapping either answer button opens the publish popup, and a long press on either
            // goes straight to a text post; both paths pass through the tourist check.
            handleAnswerAction()
        }
        RxView.clicks(tv_qa_answer).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            handleAnswerAction()
        }

        // 长按直接发布文字动态
        RxView.longClicks(tv_qa_title_answer).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            openSendTextDynamic()
        }
        RxView.longClicks(tv_qa_answer).throttleFirst(1L, TimeUnit.SECONDS).subscribe {
            openSendTextDynamic()
        }


        // The cast assumes the app bar's layout declares KownDetailBehavior; any other behavior
        // throws here during initView.
        behavior = (al_appbar.layoutParams as CoordinatorLayout.LayoutParams).behavior as KownDetailBehavior
        behavior!!.setOnRefreshChangeListener(object : KownDetailBehavior.onRefreshChangeListener {

            override fun onRefreshShow() {
            }

            override fun alphaChange(point: Float, titleColor: Int, bgColor: Int, titleIconColor: Int) {
                try {
                    // Any exception from the view and location work is printed and swallowed, so
                    // scrolling goes on without the header update.
                    applyRefreshOffset(point)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            fun applyRefreshOffset(point: Float) {
                // Progress runs opposite to point. With point 0 the progress is 1, and the titles
                // keep full scale.
                val refreshOffsetProgress: Float = 1f - point
                // An unchanged progress returns before the screen-location lookups are made.
                if (refreshProgress == refreshOffsetProgress) {

                    return
                }
                // True when progress dropped since the last call, that is, when point grew.
                val significant: Boolean = refreshProgress > refreshOffsetProgress
                refreshProgress = refreshOffsetProgress
                // The two axes shrink at different rates. For point 0.5, scaleX = 1 - 3/21 ≈ 0.857
                // and scaleY = 1 - 13/21 ≈ 0.381.
                val largeTitleScale: Float = 1f - 26 * point / 21f
                tv_large_title.scaleX = 1f - point * 6 / 21f
                tv_large_title.scaleY = largeTitleScale
                val topicBgLocation = IntArray(2)
                val fixedLocation = IntArray(2)
                val titleLocation = IntArray(2)
                val largeTitleLaction = IntArray(2)
                val answerLocation = IntArray(2)
                rl_qa_toolbar_container.getLocationOnScreen(fixedLocation)
                tv_title.getLocationOnScreen(titleLocation)
                tv_large_title.getLocationOnScreen(largeTitleLaction)
                tv_qa_answer.getLocationOnScreen(answerLocation)
                // The large title counts as shown while it sits at least 20 px below the small
                // title's top. Small title at y=100 and large at y=130 gives 120 <= 130, so the
                // large title stays visible and the small one is hidden; large at y=115 flips
                // them.
                val titleGone: Boolean = titleLocation[1] + 20 <= largeTitleLaction[1]
                // While the large title is shown and progress is falling, the current visibilities
                // are left as they are.
                if (!titleGone || !significant) {
                    tv_large_title.visibility = if (titleGone) View.VISIBLE else View.INVISIBLE
                    tv_title.visibility = if (titleGone) View.INVISIBLE else View.VISIBLE
                }
                val toobarBoBom = fixedLocation[1] + toolbarHeight
                val topicBgBottom = topicBgHeight + topicBgLocation[1]
                // The toolbar answer button appears once the in-page answer button's top, plus a
                // 22 dp offset, reaches the toolbar bottom.
                tv_qa_title_answer.visibility = if (answerLocation[1] + titleAnswerOffset <= toobarBoBom) View.VISIBLE else View.INVISIBLE
                // Toolbar background follows the small title: white with the divider line toggled
                // by the background bottom while the title is visible, and transparent without the
                // line while it is hidden.
                if (tv_title.visibility == View.VISIBLE) {
                    if (topicBgBottom <= toobarBoBom) {
                        rl_qa_toolbar_container.setBackgroundResource(R.color.white)
                        v_toolbar_line.visibility = View.VISIBLE
                    } else {
                        rl_qa_toolbar_container.setBackgroundResource(R.color.white)
                        v_toolbar_line.visibility = View.GONE
                    }
                } else {
                    rl_qa_toolbar_container.setBackgroundResource(R.color.transparent)
                    v_toolbar_line.visibility = View.GONE
                }


            }

            // A pull refresh refreshes the current page if it implements RefreshListener. It
            // reloads the question only when none is loaded or its title is empty.
            override fun doRefresh() {
                if (tsViewPagerAdapter.fragmens[mVpFragment.currentItem] is RefreshListener) {
                    (tsViewPagerAdapter.fragmens[mVpFragment.currentItem] as RefreshListener).onRefresh()
                }
                if (mPresenter != null) {
                    if (qaBean != null) {
                        if (qaBean!!.title.length == 0) {
                            mPresenter.getCurrentQA(qaId)
                        }
                    } else {
                        mPresenter.getCurrentQA(qaId)
                    }
                }
                // The refresh indicator is stopped right away instead of waiting for the reload to
                // finish.
                finishRefresh()
            }

            override fun stopRefresh() {

            }
        })
    }

    private fun showShareDialog() {
        // The menu has an edit entry for the author only, delete for users who may manage the
        // question, and report for everyone else. A manager therefore sees delete but never
        // report, and an author without manage rights sees edit and report.
        val canManageQA = TSUerPerMissonUtil.getInstance().canManageQA(qaBean?.author?.user_id)
        val isMine = AppApplication.getCurrentUserId() == qaBean?.author?.user_id
        val shareBeans = ArrayList<UmengSharePolicyImpl.ShareBean>()
        if (isMine) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_eidt, getString(R.string.edit_qa), Share.EDIT))
        }
        if (canManageQA) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det, getString(R.string.delete), Share.DELETE))
        }
        if (!canManageQA) {
            shareBeans.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_report, getString(R.string.report), Share.REPORT))
        }
        mPresenter.share(qaBean, shareBeans)
    }

    /**
     * Builds a text post tied to this question, with type 1 here against type 0 for photo posts in
     * getPhotoSuccess, and hands it to SendDynamicActivity.
     */
    fun openSendTextDynamic() {
        if (mPresenter.handleTouristControl()) {
            return
        }
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.setDynamicBelong(0)
        sendDynamicDataBean.setDynamicType(1)
        sendDynamicDataBean.setmQabean(qaBean)
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    fun finishRefresh() {
        behavior?.stopRefreshing()
    }

    private fun showPublishPopup() {
        // The photo selector is created lazily, with this fragment as both host and result
        // listener, before the popup can route an image choice to it.
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl()
        }
        // The popup is built once; later calls only show the existing instance.
        if (popWindow != null) {
            popWindow!!.show()
            return
        }
        val list = ArrayList<HomeTopClassifyBean>()
        // Display order is text, image, video, while the ids are 1, 0, 2; the id, not the
        // position, selects the action in the click handler below.
        list.run {
            HomeTopClassifyBean().run {
                this.name = getString(R.string.send_word_dynamic)
                this.iconRes = R.mipmap.post_text
                this.id = 1
                list.add(this)
            }
            HomeTopClassifyBean().run {
                this.name = getString(R.string.send_image_dynamic)
                this.iconRes = R.mipmap.ico_pub_picture
                this.id = 0
                list.add(this)
            }
            HomeTopClassifyBean().run {
                this.name = getString(R.string.send_vidoe)
                this.iconRes = R.mipmap.ico_pub_video
                this.id = 2
                list.add(this)
            }
        }

        popWindow = RecyclerViewPopForLetter.builder()
                .isOutsideTouch(true)
                .asGrid(list.size)
                .title(getString(R.string.publish))
                .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
                .showCancle(false)
                .bgRes(R.drawable.bg_share_pop)
                .iFocus(false)
                .with(mActivity)
                .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, list) {
                    // Each bound row subscribes its own throttled click stream on its item view.
                    override fun convert(holder: ViewHolder, shareTypeItem: HomeTopClassifyBean, position: Int) {
                        holder.setImageResource(R.id.iv_share_type_image, shareTypeItem.iconRes)
                        holder.setText(R.id.iv_share_type_name, shareTypeItem.name)
                        RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS).subscribe(object : Action1<Void?> {
                            override fun call(aVoid: Void?) {
                                when (shareTypeItem.id) {
                                    0 -> {
                                        // This shared static name marks the current photo request
                                        // as belonging to this class, so the event handler
                                        // sendDynamicPhotFirstOpenSendDynamicPage forwards only
                                        // its own results.
                                        PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = QADetailContainerFragment::class.java.simpleName
                                        photoSelector?.getPhotoListFromSelector(9, null)
                                    }
                                    1 -> {
                                        openSendTextDynamic()

                                    }
                                    2 -> {
                                        // Video publishing first requests the permissions
                                        // AppPermissionManager lists for video, and only then
                                        // checks storage.
                                        mRxPermissions.request(
                                                *AppPermissionManager.videoPublishPermissions())
                                                .subscribe(object : Action1<Boolean?> {
                                                    override fun call(granted: Boolean?) {
                                                        if (granted!!) {
                                                            // Needs at least 1000 in the units DeviceUtils
                                                            // reports, otherwise an out-of-storage message is
                                                            // shown.
                                                            if (DeviceUtils.getSDCardAvailableSize() >= 1000) {
                                                                // A draft saved under "video_dynamic" whose file
                                                                // still exists is resumed with this question
                                                                // attached. Otherwise the video picker opens with
                                                                // the stored bean as it is, or with a new bean
                                                                // carrying the question when none is stored.
                                                                var sendDynamicDataBean: SendDynamicDataBean? = SharePreferenceUtils.getObject(mActivity, "video_dynamic", SendDynamicDataBean::class.java)
                                                                //判断是否有缓存
                                                                if (isVideoDraftFileExists(sendDynamicDataBean)) {
                                                                    sendDynamicDataBean!!.setmQabean(qaBean)
                                                                    SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
                                                                } else {
                                                                    if (sendDynamicDataBean == null) {
                                                                        sendDynamicDataBean = SendDynamicDataBean()
                                                                        sendDynamicDataBean.setmQabean(qaBean)
                                                                    }
                                                                    VideoSelectActivity.startForDynamic(mActivity, false, sendDynamicDataBean)
                                                                }
                                                            } else {
                                                                showSnackErrorMessage(getString(R.string.storage_no_free))
                                                            }
                                                        } else {
                                                            showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                                                        }
                                                    }
                                                })
                                    }
                                    else -> {
                                    }
                                }
                                // The popup hides right after the action starts, even while a
                                // permission request is still pending.
                                popWindow?.hide()
                            }
                        }, object : Action1<Throwable?> {
                            override fun call(throwable: Throwable?) {
                                throwable!!.printStackTrace()
                            }
                        })
                    }
                })
                .iFocus(true)
                .build()
        popWindow?.show()
    }


    /**
     * 动态调整Toobar的高度
     */
    private fun adjustToolbarPadding() {
        // The toolbar grows by the status bar height and gets top padding of the same amount, so
        // its content sits below the status bar. For example, a 48 px toolbar dimen and a 24 px
        // status bar give a height of 72 with 24 padding.
        val statuBarHeightValue = DeviceUtils.getStatuBarHeight(mActivity)
        val toolbarHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_height) + statuBarHeightValue
        rl_qa_toolbar_container.layoutParams.height = toolbarHeight
        rl_qa_toolbar_container.setPadding(
                rl_qa_toolbar_container.paddingLeft,
                statuBarHeightValue,
                rl_qa_toolbar_container.paddingRight,
                rl_qa_toolbar_container.paddingBottom
        )

        // The content container is pushed down by the full toolbar height, since the toolbar is
        // laid over it.
        fl_cotainer.setPadding(
                fl_cotainer.paddingLeft,
                toolbarHeight,
                fl_cotainer.paddingRight,
                fl_cotainer.paddingBottom
        )
    }

    fun updateTipText(qaBean: QABean) {
        // A positive offer picks the format that includes the offer amount and the presenter's
        // gold name; zero or negative uses the format without them. The counts are shortened by
        // ConvertUtils.numberConvert.
        val tipText = if (qaBean.offer > 0) {
            getString(R.string.qa_tip_format, qaBean.offer, mPresenter.getGoldName(), ConvertUtils.numberConvert(qaBean.comments_count), ConvertUtils.numberConvert(qaBean.favorites_count))
        } else {
            getString(R.string.qa_tip_format_nooffer, ConvertUtils.numberConvert(qaBean.comments_count), ConvertUtils.numberConvert(qaBean.favorites_count))
        }
        tv_qa_tip.text = ShopUtils.getColorText(tipText, R.color.colorShopMoney, R.color.colorW2)
    }

    fun increaseCommentCount() {
        // The count is changed on the cached bean in place and the tip is redrawn; nothing happens
        // before the question loads.
        qaBean?.let {
            it.comments_count = it.comments_count + 1
            updateTipText(it)
        }

    }

    fun decreaseCommentCount() {
        qaBean?.let {
            it.comments_count = it.comments_count - 1
            updateTipText(it)
        }
    }

    fun postEditorHeight(height: Float) {
        try {
            // The resize is posted to the view's queue so it runs on the UI thread after pending
            // layout. The try only covers the post call itself, not the code run later.
            rt_qa_content.post {
                // The height is taken in dp and converted to pixels here.
                rt_qa_content.layoutParams.height = ConvertUtils.dp2px(this@QADetailContainerFragment.context, height)
                rt_qa_content.requestLayout()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getInfoWebView(): TSRichTextEditor {
        return rt_qa_content
    }

    override fun deleteQA() {
        showDeleteTipPopupWindow(getString(R.string.delete_question),
                {
                    // The presenter deletes only after the user confirms in the tip popup; a
                    // success ends in deleteQASuccess, which finishes the host activity.
                    mPresenter.deleteQA()
                }, true)
    }

    override fun deleteQASuccess() {
        mActivity.finish()
    }

    override fun editQA() {
        // Editing returns through onActivityResult under REQUEST_CODE_EDIT_QA, which reloads the
        // question.
        CreateQAActivity.startWithBean(mActivity, qaBean!!, QADetailContainerFragment.REQUEST_CODE_EDIT_QA)
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_qa_detail_contaner
    }

    override fun getCurrenQA(): QABean {
        // Throws if called before updateCurrentQA has stored a question.
        return qaBean!!
    }

    override fun getInfoWebViewHeight(): Float {
        return contentHeight
    }

    override val localLayoutInflater: LayoutInflater
        get() = layoutInflater

    override fun getPhotoFailure(errorMsg: String) {

    }

    override fun getPhotoSuccess(photoList: List<ImageBean>?) {
        // A null or empty selection is ignored.
        if (photoList.isNullOrEmpty()) {
            return
        }
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.setDynamicBelong(0)
        sendDynamicDataBean.setDynamicPrePhotos(photoList)
        sendDynamicDataBean.setDynamicType(0)
        sendDynamicDataBean.setmQabean(qaBean)
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    override fun getTabChoosedTextSize(): Int {
        return R.dimen.size_content_comment
    }

    override fun getTabNormalTextSize(): Int {
        return R.dimen.size_content_comment
    }

    override fun handleCollectSuccessed() {
        // The bean's current favorited value sets the direction: true adds one to favorites_count
        // and false takes one away, then the button and tip are redrawn.
        qaBean?.apply {
            if (this.favorited) {
                qaBean!!.favorites_count = qaBean!!.favorites_count + 1
            } else
                qaBean!!.favorites_count = qaBean!!.favorites_count - 1
            qaBean?.run {
                updateCollectButton(this)
            }
            return
        }
    }

    override fun hideLeftTopLoading() {
    }

    override fun initData() {
        super.initData()
        // First load of the question; the result comes back through updateCurrentQA or a failure
        // callback.
        mPresenter.getCurrentQA(qaId)
    }

    override fun initFragments(): MutableList<Fragment> {
        // Both pages show posts for this question under different list tags, and their order must
        // match the titles from qa_detial_array.
        return mutableListOf<Fragment>().let {
            it.add(QADynamicFragment.newInstance(qaId.toLong(), "qa_detial_hot", this))
            it.add(QADynamicFragment.newInstance(qaId.toLong(), "qa_detail_new", this))
            it
        }
    }

    override fun initTitles(): MutableList<String> {
        return mActivity.resources.getStringArray(R.array.qa_detial_array).toMutableList()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // These cached sizes feed applyRefreshOffset, so they are set before initListeners
        // registers the behavior listener.
        toolbarHeight = resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
        topicBgHeight = resources.getDimensionPixelOffset(R.dimen.qa_topic_detail_iv_bg_height)
        titleAnswerOffset = ConvertUtils.dp2px(requireContext(), 22f)
        tv_title.setTextColor(Color.BLACK)
        iv_back.setImageResource(R.mipmap.topbar_back)
        initListeners()
        adjustToolbarPadding()
        val params: FrameLayout.LayoutParams = fl_deleted.layoutParams as FrameLayout.LayoutParams
        // The deleted or error overlay starts below the toolbar so the back button stays
        // reachable.
        params.setMargins(0, toolbarHeight, 0, 0)
        iv_toolbar_more.setImageDrawable(UIUtils.getCompoundDrawables(context, R.mipmap.ico_title_more_black, ContextCompat.getColor(requireContext(), R.color.black)))
    }

    override fun initViewPager(rootView: View?) {
        super.initViewPager(rootView)
        mTsvToolbar.setLeftImg(0)
        // The tab bar and its indicator container are both set to 40 dp.
        mTsvToolbar.layoutParams.height = ConvertUtils.dp2px(mActivity, 40f)
        mTsvToolbar.showDivider(true)
        mTsvToolbar.setDividerBackgroundRes(R.color.line_deep_color)
        mTsvToolbar.findViewById<View>(R.id.rl_indicator_container).layoutParams.height = ConvertUtils.dp2px(mActivity, 40f)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is offered to the photo selector first, then checked for an edit result.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
        // 编辑帖子
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_EDIT_QA) {
            // An edit result reloads the question by the current bean's id and shows the loading
            // view until it arrives.
            if (data != null && data.extras != null) {
                if (mPresenter != null) {
                    showLoadingView()
                    mPresenter.getCurrentQA(qaBean!!.id.toInt())
                }
            }
        }
    }

    override fun onAfterInitialLoad(isReady: Boolean) {
        closeLoadingView()
    }

    override fun onCommentHide() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            qaId = requireArguments().getInt(QA_DATA_ID_KEY)
        }
    }

    override fun onDestroyView() {
        // The web content is torn down and the popup dismissed before the base class releases the
        // view.
        rt_qa_content.destryWeb()
        dismissPop(popWindow)
        super.onDestroyView()
    }

    override fun onPause() {
        // The editor's page and its timers are paused with the fragment and resumed in onResume.
        rt_qa_content.onPause()
        rt_qa_content.pauseTimers()
        super.onPause()
    }

    override fun onResume() {
        rt_qa_content.onResume()
        rt_qa_content.resumeTimers()
        super.onResume()

    }

    override fun qaHasBeDeleted() {
        closeLoadingView()
        // Shows the overlay with the deleted image; a tap on it triggers a reload through the
        // fl_deleted listener.
        iv_qa_detail_delete.setImageResource(R.mipmap.img_default_delete)
        fl_deleted.visibility = View.VISIBLE
        return
    }

    override fun reportQA() {
        // The report uses the author, the id as text and the title, and passes an empty string in
        // the fourth position.
        ReportActivity.startReportActivity(context, ReportResourceBean(qaBean!!.author, "${qaBean!!.id}", qaBean!!.title, "", qaBean!!.title, ReportType.QA))
    }

    /**
     * 接收外界发送来的图片
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent) {
        // The event is only acted on when this class made the current photo request; the intent is
        // then fed to the selector as a successful selector result.
        if (QADetailContainerFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector?.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    override fun setDefaultTabLineHeight(): Int {
        return R.integer.line_height
    }

    override fun setUseCenterLoading(): Boolean {
        return true
    }

    override fun setUseRewardSuccessView(): Boolean {
        return true
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun showCommentView(dynamicDetailBean: DynamicDetailBean?, position: Int, onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener) {
        // 更新动态评论
        if (dynamicDetailBean == null) {
            return
        }
        // Post comments open in one reused DynamicCommentFragment; a null post does nothing. The
        // listeners are reset on every call so they point at the caller's count updater.
        if (commentFragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("dynamic", dynamicDetailBean)
            commentFragment = DynamicCommentFragment.newInstance(bundle)
        } else {
            commentFragment!!.setDynamic(dynamicDetailBean)
        }
        commentFragment!!.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
        commentFragment!!.setOnCommentHideListener(this)
        commentFragment!!.setBottomSheetCallback(BottomSheetCallback())
        // Without a fragment manager the call stops after the listeners are set, and lastDynamicId
        // is left unchanged.
        val fragmentManager = fragmentManager ?: return
        // The first time, the fragment is added into comment_content; later calls show it, reload
        // only for a different post and expand the sheet.
        if (!commentFragment!!.isAdded) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.comment_content, commentFragment!!)
            fragmentTransaction.commit()
        } else {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.show(commentFragment!!)
            fragmentTransaction.commit()
            if (lastDynamicId != dynamicDetailBean.getId()) {
                // 如果两次评论的动态不是同一个才更新数据，否则列表不可见状态不差数据
                commentFragment!!.updateDynamic(dynamicDetailBean)
            }
            commentFragment!!.expandSheet()
        }
        // Throws if the post has no id.
        lastDynamicId = dynamicDetailBean.getId()!!
    }

    override fun showLeftTopLoading() {
    }

    override fun tabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.spacing_big_large)
    }

    override fun updateCurrentQA(data: QABean) {
        qaBean = data
        renderQA()
    }

    override fun updateCurrentQAFailed(message: String) {
        // With a question already on screen, a failure only shows a message; without one, the
        // overlay shows the network image and can be tapped to retry.
        if (qaBean != null) {
            showSnackErrorMessage(message)
        } else {
            iv_qa_detail_delete.setImageResource(R.mipmap.img_default_internet)
            fl_deleted.visibility = View.VISIBLE
        }
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun usePermisson(): Boolean {
        return true
    }

    fun renderQA() {
        qaBean?.apply {
            // A question marked deleted shows the overlay instead of its content.
            if (!this.deleted_at.isNullOrEmpty()) {
                qaHasBeDeleted()
                return
            }
        }
        qaBean?.apply {
            tv_title.text = this.title
            tv_large_title.text = this.title
            TSRichTextEditor.loadContent(rt_qa_content, this.content, "#f7f7f7")
            ImageUtils.loadCircleUserHeadPic(this.author, iv_user_portrait)
            tv_user_name.text = this.author?.name
            // The time shown is updated_at when it is present and non-empty, else created_at,
            // converted from UTC to local time before formatting.
            tv_qa_time.text = getString(R.string.send_time_format, TimeUtils.getStandardTimeWithYeay(TimeUtils.utc2LocalLong(if (!this.updated_at.isNullOrEmpty()) this.updated_at else this.created_at)))
            updateCollectButton(this)
        }
    }

    fun selectTab(position: Int) {
        // Out-of-range positions are ignored; the switch jumps without animation.
        if (position < 0 || position > mVpFragment.childCount - 1) {
            return
        }
        mVpFragment.setCurrentItem(position, false)
    }


    fun updateCollectButton(qaBean: QABean) {
        // Text, text color and stroke background all follow favorited, and the tip text is
        // refreshed with the same bean.
        tv_qa_collect.visibility = View.VISIBLE
        tv_qa_collect.text = if (qaBean.favorited) getString(R.string.dynamic_list_collected_dynamic) else getString(R.string.add_collect)
        tv_qa_collect.setTextColor(ContextCompat.getColor(requireContext(), if (qaBean.favorited) R.color.normal_for_assist_text else R.color.important_for_content))
        tv_qa_collect.setBackgroundResource(if (qaBean.favorited) R.drawable.shape_button_user_followed_stroke else R.drawable.shape_button_user_follow_stroke)
        updateTipText(qaBean)
    }

    /**
     * 评论隐藏
     */
    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        /**
         * When the sheet is fully hidden, the comment fragment is hidden with
         * commitAllowingStateLoss, so a callback that lands after state is saved does not throw.
         */
        override fun onStateChanged(frameLayout: View, newState: Int) {
            if (commentFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                val fragmentManager = fragmentManager ?: return

                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.hide(commentFragment!!)
                fragmentTransaction.commitAllowingStateLoss()
            }
        }

        override fun onSlide(frameLayout: View, slideOffset: Float) {
            // Only the exact offsets 0 and 1 count as collapsed and expanded; values in between
            // trigger nothing.
            if (slideOffset == 0f) {
                onCommentHide()
                if (commentFragment != null) {
                    commentFragment!!.onSheetCollapsed()
                }
            } else if (slideOffset == 1f) {
                if (commentFragment != null) {
                    commentFragment!!.onSheetExpanded()
                }
            }
        }
    }


    /**
     * Implemented by pager pages that want to react to the header's pull refresh in doRefresh.
     */
    interface RefreshListener {
        fun onRefresh()
    }

    companion object {
        const val QA_DATA_ID_KEY = "bundle_qa_data_id"
        const val REQUEST_CODE_EDIT_QA = 1999

        /**
         * The bundle should carry the question id as an int under QA_DATA_ID_KEY; onCreate reads
         * it from there.
         */
        fun newInstance(bundle: Bundle?): QADetailContainerFragment {
            val fragment = QADetailContainerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
