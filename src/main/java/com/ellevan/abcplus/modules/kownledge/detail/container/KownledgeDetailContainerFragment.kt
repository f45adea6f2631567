/*
 * Shows one knowledge item on a detail page. The page has a collapsing header with the cover,
 * title, pin flags, author and price, a two-page pager with chapters and comments, toolbar
 * actions, the purchase flow, the publish menu and a comment bottom sheet. initData takes a
 * KownledgeBean from the arguments, shows what it already has and asks the presenter for fresh
 * data. The presenter calls back through the contract View methods, and updateCurrentKownledge
 * runs refreshKownledgeViews, which sets visibility by role, fills the header and may build the
 * pager. Every handler reads the shared kownledgeBean field, which those callbacks replace or
 * change in place, so clicks always see the latest assignment.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.kownledge.chapter.list.ChapterListFragment
import com.ellevan.abcplus.modules.kownledge.chapter.publish.PublishChapterActivity
import com.ellevan.abcplus.modules.kownledge.create.CreateKownledgeActivity
import com.ellevan.abcplus.modules.kownledge.detail.KownledgeCommentDynamicFragment
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.Shape
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.ellevan.abcplus.utils.setShapeEnum
import com.ellevan.abcplus.utils.setShapeSolidColor
import com.ellevan.abcplus.utils.visibleIf
import com.ellevan.abcplus.widget.TextImageSpan
import com.ellevan.abcplus.widget.coordinatorlayout.KownDetailBehavior
import com.ellevan.abcplus.widget.popwindow.KownlegePayPopView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSViewPagerAdapter
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.SkinUtils
import com.evratix.common.utils.UIUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_kownledge_detail_container.*

import org.simple.eventbus.Subscriber

/**
 * Besides the contract View, it takes comment clicks from the dynamic list via showCommentView,
 * sheet-hide notices, and photo selector results via getPhotoSuccess.
 */
class KownledgeDetailContainerFragment :
    TSViewPagerFragment<KownledgeDetailContanerContract.Presenter>(),
    KownledgeDetailContanerContract.View, DynamicFragment.OnCommentClickListener,
    CommentFragment.OnCommentHideListener,
    PhotoSelectorImpl.IPhotoBackListener {

    /**
     * Taken from the app bar's layout params in initClickListeners; stays null before that, which
     * stopRefreshAnimation checks.
     */
    private var detailBehavior: KownDetailBehavior? = null

    /**
     * Index of the visible pager page, kept by onPageSelected; pull-to-refresh uses it to choose
     * which page's fragment to refresh. It starts at 0, matching selectTabStyle(0).
     */
    private var currentPosition: Int = 0

    /**
     * Created on the first showCommentView and reused for later dynamics; its sheet callback is
     * detached and the reference dropped in onDestroyView.
     */
    private var commentFragment: DynamicCommentFragment? = null
    /**
     * Id of the dynamic last shown in the comment sheet; showCommentView compares against it to
     * decide whether the reused fragment must load a new dynamic. It is 0 until the first showing.
     */
    private var lastDynamicId: Long = 0

    /**
     * Is replaced whole by updateCurrentKownledge, updateCurrentKownledgeData and goSendComment,
     * and changed in place by updateCollection, decrementCommentCount and buySuccessed.
     */
    private lateinit var kownledgeBean: KownledgeBean

    /**
     * Built on the first buy click and only re-shown afterwards. The pop view is given the bean
     * instance current at build time, while its pay callback reads the field at click time.
     */
    private var payPopupView: BasePopupView? = null

    /**
     * Set by refreshKownledgeViews to the smaller of the item's score and the user's balance; null
     * until the first refresh, and passed unchanged to every goPay call.
     */
    private var payAmount: Int? = null

    /**
     * Rebuilt on each showPayPopup call; the field lets the item listeners hide the popup they
     * belong to.
     */
    private var actionPopup: ActionPopupWindow? = null

    /**
     * Created lazily by showPublishPopup with this fragment as both host and result listener;
     * onActivityResult and the photo event forward results to it.
     */
    private var photoSelector: PhotoSelectorImpl? = null

    /**
     * Publish menu, built once by showPublishPopup and re-shown on later calls.
     */
    private var letterPopup: RecyclerViewPopForLetter? = null

    /**
     * Replaced whole, not merged, each time the presenter calls setChapterListData.
     */
    private var chapters: ArrayList<ChapterBean> = ArrayList()

    /**
     * True only when a draft exists and the file at its videoInfo.path is present; a null draft
     * gives false.
     */
    private fun isVideoFileExists(dataBean: SendDynamicDataBean?) =
        dataBean?.run { FileUtils.isFileExists(videoInfo.path) } ?: false

    companion object {
        /**
         * Argument key under which initData expects the parcelable KownledgeBean.
         */
        const val BUNDLE_KEY = "bundle_data_kownledge"

        // tab 的选择下标 跟 tab_detail中的类型匹配 写死
        const val TAB_DETAIL = 0
        /**
         * Page indices used by selectTabStyle; they must follow the order of initFragments and
         * initTitles, where page 0 is the chapter list and page 1 the comment list.
         */
        const val TAB_COMMENT = 1
        /**
         * Both keys are joined with a comma in withExtras.
         */
        const val AUTHOR_VERIFICATION_KEY = "author.verification"
        const val AUTHOR_KEY = "author"


        /**
         * A null bundle leaves arguments null; otherwise the bundle should carry the bean under
         * BUNDLE_KEY.
         */
        fun newInstance(bundle: Bundle?): KownledgeDetailContainerFragment =
            KownledgeDetailContainerFragment().apply { arguments = bundle }
    }

    /**
     * Refreshes page 0, the chapter list, whenever the event arrives; the string payload is
     * ignored. It assumes the pager adapter exists and that page 0 implements RefreshListener.
     */
    @Subscriber(tag = "event_update_chapter_list")
    fun updateChapterList(string: String) {
        (tsViewPagerAdapter.fragmens[0] as RefreshListener).onRefresh()
    }

    override fun useEventBus() = true

    override fun usePermisson() = true

    /**
     * Keeps the presenter's list by reference; no copy is taken.
     */
    override fun setChapterListData(chapters: ArrayList<ChapterBean>) {
        this.chapters = chapters
    }

    /**
     * Reloads the whole item on this event using the current bean; the string payload is ignored.
     */
    @Subscriber(tag = "event_update_kownledge_detail")
    fun updateKownledgeDetail(string: String) {
        mPresenter.getCurrentKownledgeDetail(kownledgeBean)
    }

    /**
     * Forwards the picked photos as a successful selector result. The check on the shared static
     * page name, which showPublishPopup sets just before opening the selector, keeps this page
     * from taking results meant for another page that listens to the same event.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent) {
        if (photoSelector != null && KownledgeDetailContainerFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    /**
     * Only the liked flag changes; the redraw picks the filled or outline collect icon from it.
     */
    override fun updateCollection(isLike: Boolean) {
        kownledgeBean.isLiked = isLike
        updateToolbarIcons()
    }

    /**
     * Resets the back and more icons to their white images with no tint, and chooses the collect
     * icon from isLiked.
     */
    private fun updateToolbarIcons() {
        setToolBarLeftImage(R.mipmap.ico_title_back_white)
        setToolBarRightImage(R.mipmap.topbar_more_white)
        iv_collect.visibility = View.VISIBLE
        if (kownledgeBean.isLiked) {
            setToolBarRightLeftImage(R.mipmap.ico_collect_fill)
        } else {
            setToolBarRightLeftImage(R.mipmap.ico_collect_white)
        }

    }

    /**
     * Swaps the bean without redrawing, so the views keep showing the old values until the next
     * refresh.
     */
    override fun updateCurrentKownledgeData(kownledgeBean: KownledgeBean) {
        this.kownledgeBean = kownledgeBean
    }

    /**
     * Gives the presenter the current bean; reading it before initData assigns the lateinit field
     * throws.
     */
    override val kownledge: KownledgeBean get() {
        return kownledgeBean
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_kownledge_detail_container
    }

    /**
     * Resolved to pixels here, while getTabChoosedTextSize and setDefaultTabLineHeight hand over
     * resource ids for the tab view to resolve.
     */
    override fun tabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.spacing_normal)
    }

    override fun getTabChoosedTextSize(): Int {
        return R.dimen.size_content_comment
    }

    override fun setDefaultTabLineHeight(): Int {
        return R.integer.line_height
    }

    override fun getPhotoFailure(errorMakeUrl: String?) {
    }

    /**
     * Builds a draft holding the chosen photos and the current item, then opens the sender. It
     * differs from openSendKownledgeDynamic only in dynamicType and the photo list.
     */
    override fun getPhotoSuccess(photos: MutableList<ImageBean>?) {
        val dynamicBean = SendDynamicDataBean()
        dynamicBean.dynamicBelong = 0
        dynamicBean.dynamicPrePhotos = photos
        dynamicBean.dynamicType = 0
        dynamicBean.mKownledgeBean = kownledgeBean
        SendDynamicActivity.launch(context, dynamicBean)
    }

    /**
     * The sheet callback is an inner class bound to this fragment, so it is detached before the
     * reference is dropped; the next showCommentView then creates a new comment fragment.
     */
    override fun onDestroyView() {
        if (commentFragment != null) {
            commentFragment?.setBottomSheetCallback(null)
        }
        commentFragment = null
        super.onDestroyView()
    }

    override fun setUseSatusbar(): Boolean {
        return true
    }

    /**
     * Without a parcelable under BUNDLE_KEY the bean is an empty KownledgeBean, so the deleted
     * check fails and the detail is fetched with that empty bean.
     */
    override fun initData() {
        super.initData()
        if (arguments != null) {
            kownledgeBean =
                requireArguments().getParcelable(BUNDLE_KEY) ?: KownledgeBean()
        }
        //如果知识内容被删除，说明他已经删除
        if (!kownledgeBean.deleted_at.isNullOrEmpty()) {
            // A non-empty deleted_at shows the deleted overlay and skips both the early render and
            // the fetch.
            kownledgeHasBeDeleted()
        } else {
            //已有标题和简介时先展示
            if (!kownledgeBean.title.isNullOrEmpty() && !kownledgeBean.intro.isNullOrEmpty()
            ) {
                // Draws the header from the passed bean right away, without building the pager, so
                // title and intro show while the fetch runs.
                refreshKownledgeViews(false)
            }
            mPresenter.getCurrentKownledgeDetail(kownledgeBean)
        }
    }

    /**
     * Positions outside zero to the pager's child view count minus one are ignored; the switch is
     * made without animation.
     */
    fun setCurrentPage(position: Int) {
        if (position < 0 || position > mVpFragment.childCount - 1) {
            return
        }
        mVpFragment.setCurrentItem(position, false)
    }

    /**
     * 课程被删除
     */
    override fun kownledgeHasBeDeleted() {
        // Gives the toolbar a white background so the back icon stays visible over the overlay,
        // which initView placed below the toolbar by a top margin.
        setToolBarLeftImage(R.mipmap.ico_title_back_black, R.color.white)
        rl_toolbar.setBackgroundResource(R.color.white)
        fl_deleted.visibility = View.VISIBLE
    }

    /**
     * The flag decides whether refreshKownledgeViews also builds the pager; initViewPager itself
     * does nothing once a pager and adapter exist.
     */
    override fun updateCurrentKownledge(kownledgeBean: KownledgeBean, isNeedInitViewPager: Boolean) {
        this.kownledgeBean = kownledgeBean
        refreshKownledgeViews(isNeedInitViewPager)
    }

    /**
     * There is no floor at zero; updateCommentCount shows the plain label for any count of 0 or
     * less, so 1 becomes 0 and the tab reads the bare comment title.
     */
    fun decrementCommentCount() {
        kownledgeBean.comments_count = kownledgeBean.comments_count - 1
        updateCommentCount()
    }

    /**
     * Opens the sender with a draft of dynamicType 1 that holds only the current item and no
     * media.
     */
    private fun openSendKownledgeDynamic() {

        val dynamicBean = SendDynamicDataBean()
        dynamicBean.dynamicBelong = 0
        dynamicBean.dynamicType = 1
        dynamicBean.mKownledgeBean = kownledgeBean
        SendDynamicActivity.launch(context, dynamicBean)
    }

    /** 初始化点击 */
    private fun initClickListeners() {
        // throttleFirst lets the first click in each one-second window through and drops the
        // repeats, so fast taps cannot open a screen or send a request twice.
        val unit = TimeUnit.SECONDS
        RxView.clicks(iv_back).throttleFirst(1, unit).subscribe {
            setLeftClick()
        }

        RxView.clicks(iv_more).throttleFirst(1, unit).subscribe {
            // A true result from the tourist check ends the click here; the same guard is used for
            // collect, comment, buy, follow and add-section.
            if (mPresenter.handleTouristControl()) {
                return@subscribe
            }
            showShareMenu()
        }

        RxView.clicks(iv_collect).throttleFirst(1, unit).subscribe {
            if (mPresenter.handleTouristControl()) {
                return@subscribe
            }
            // Collecting is only sent while deleted_at is empty; a deleted item gets a warning
            // instead.
            if (TextUtils.isEmpty(kownledgeBean.deleted_at)) {
                mPresenter.doCollect(kownledgeBean)
            } else {
                showSnackWarningMessage(getString(R.string.goods_had_deleted))
            }
        }

        RxView.clicks(tv_tab_detail).throttleFirst(1, unit).compose(bindToLifecycle())
            .subscribe {
                mVpFragment?.setCurrentItem(0, false)
            }
        RxView.clicks(tv_tab_comment).throttleFirst(1, unit).subscribe {
            mVpFragment?.setCurrentItem(1, false)
        }
        RxView.clicks(bt_comment).throttleFirst(1, unit).subscribe {
            if (mPresenter.handleTouristControl()) return@subscribe
            // The presenter's answer comes back through goSendComment, which checks isCan_comment
            // before showing the publish menu.
            mPresenter.checkCanComment(kownledgeBean)
        }

        // The cast needs the layout to attach a KownDetailBehavior to al_appbar; the listener set
        // on it drives pull-to-refresh and the toolbar fade.
        val layoutParams = al_appbar.layoutParams as CoordinatorLayout.LayoutParams
        detailBehavior = (layoutParams.behavior as KownDetailBehavior).apply {
            setOnRefreshChangeListener(object : KownDetailBehavior.onRefreshChangeListener {
                override fun doRefresh() {
                    // Only the visible page is refreshed, and only if it implements
                    // RefreshListener; the item detail is reloaded whatever the page.
                    if (tsViewPagerAdapter.fragmens[currentPosition] is RefreshListener) {
                        (tsViewPagerAdapter.fragmens[currentPosition] as RefreshListener).onRefresh()
                    }
                    //刷新课程信息
                    if (mPresenter != null) {
                        mPresenter.getCurrentKownledgeDetail(kownledgeBean)
                    }
                    // Stops the refresh state at once instead of waiting for the reload to finish.
                    stopRefreshAnimation()
                }

                override fun stopRefresh() {
                    (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
                    iv_goods_detail_refresh.visibility = View.GONE
                }

                override fun onRefreshShow() {
                }

                // The behavior reports how far the header has scrolled as alpha, plus colours for
                // the title, background and icons.
                override fun alphaChange(
                    alpha: Float,
                    titleColor: Int,
                    bg: Int,
                    tollBarIcon: Int
                ) {
                    // Returns early when the synthetic view lookup gives null, which happens once
                    // the fragment's view is gone.
                    val tvName = this@KownledgeDetailContainerFragment.tv_name?: return
                    tvName.setTextColor(titleColor)
                    // Above 0.4 the toolbar turns solid white with a divider; at 0.4 or less it
                    // takes the background colour from the behavior, so an alpha of 0.5 gives
                    // white with a line.
                    if (alpha > 0.4) {
                        rl_toolbar.setBackgroundResource(R.color.white)
                        v_line_toolbar.visibility = View.VISIBLE
                    } else {
                        v_line_toolbar.visibility = View.GONE
                        rl_toolbar.setBackgroundColor(bg)
                    }

                    setToolBarLeftImage(R.mipmap.ico_title_back_white, tollBarIcon)
                    setToolBarRightImage(R.mipmap.topbar_more_white, tollBarIcon)
                    iv_collect.visibility = View.VISIBLE
                    // Only the outline icon is re-tinted, so a liked item keeps the filled icon's
                    // own colours.
                    if (!kownledgeBean.isLiked) {
                        setToolBarRightLeftImage(R.mipmap.ico_collect_white, tollBarIcon)
                    }

                }
            })
        }

        // Buying needs a logged-in, non-tourist user and an item that is not deleted.
        RxView.clicks(tv_kown_buy).throttleFirst(1, unit).subscribe {
            if (mPresenter.handleTouristControl()) return@subscribe
            if (TextUtils.isEmpty(kownledgeBean.deleted_at)) {
                if (payPopupView == null) {
                    payPopupView = XPopup.Builder(context)
                        .moveUpToKeyboard(false)
                        .enableDrag(true)
                        .asCustom(
                            KownlegePayPopView(requireContext(), kownledgeBean, object : KownlegePayPopView.OnPayClickLisenler {
                                // The balance is read again at click time. A score of 500 against
                                // a balance of 300 opens the channel chooser, while a score of 200
                                // against 300 calls goPay with a null channel and payAmount 200.
                                override fun onPayClicked() {
                                    payPopupView?.dismiss()
                                    val balance =
                                        AppApplication.currentAuth().user.currency.sum
                                    if (kownledgeBean.score > balance) {
                                        showPayPopup()
                                    } else {
                                        mPresenter.goPay(null, kownledgeBean, payAmount)
                                    }
                                }
                            }, mPresenter)
                        ).show()
                } else {
                    payPopupView?.show()
                }
            } else {
                showSnackWarningMessage(getString(R.string.kown_had_deleted))
            }
        }
    }

    /**
     * 适配状态栏
     */
    private fun adjustToolbarForStatusBar() {
        //设置透明状态栏，则添加状态栏高度
        if (setUseSatusbar()) {
            // The toolbar grows by the status bar height and takes that height as top padding, so
            // its icons sit below a transparent status bar.
            this.rl_toolbar.layoutParams.height =
                resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
            this.rl_toolbar.setPadding(
                this.rl_toolbar.paddingLeft, DeviceUtils.getStatuBarHeight(mActivity),
                this.rl_toolbar.paddingRight, this.rl_toolbar.paddingBottom
            )
        }
    }

    /**
     * initClickListeners runs before adjustToolbarForStatusBar, and initView sizes the overlay and
     * header independently of the bean.
     */
    override fun initView(rootView: View) {

        tv_name.setTextColor(Color.BLACK)
        initClickListeners()
        adjustToolbarForStatusBar()
        //适配已删除内容区域的布局
        val toolbarHeight =
            resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(
                mActivity
            )
        (fl_deleted.layoutParams as RelativeLayout.LayoutParams).setMargins(
            0,
            toolbarHeight,
            0,
            0
        )
        // The scale view is half the screen width high, so a 1080-pixel-wide screen gives 540.
        view_behavior_scale.layoutParams.height = DeviceUtils.getScreenWidth(context) / 2
    }

    override fun initTitles(): MutableList<String> {
        // The array order must match initFragments, page 0 chapters and page 1 comments.
        return mActivity.resources.getStringArray(R.array.qa_topic_detial_array).toMutableList()
    }

    override fun initFragments(): MutableList<Fragment> {
        //标题顺序改变记得修改上面 initTitles
        val fragments = mutableListOf<Fragment>()
        fragments.add(ChapterListFragment.newInstance(kownledgeBean))
        // Needs a non-null item id; this fragment is passed so the comment page can call back into
        // it.
        fragments.add(KownledgeCommentDynamicFragment.newInstance(kownledgeBean.id!!, this))
        return fragments
    }

    override fun onCommentHide() {
    }

    /**
     * Stores the bean the presenter returns, so the permission flag and any later draft use fresh
     * data.
     */
    override fun goSendComment(kownledgeBean: KownledgeBean) {
        this.kownledgeBean = kownledgeBean
        if (kownledgeBean.isCan_comment) {
            showPublishPopup()
        } else {
            showSnackWarningMessage(getString(R.string.kown_comment_no_permission))
        }

    }

    /**
     * Shows a grid with one column per entry: text (id 1), image (id 0) and video (id 2), in that
     * order. Once built, the popup is only re-shown.
     */
    private fun showPublishPopup() {

        // The selector is set up before the early return, so it exists for every later menu use
        // and activity result.
        if (photoSelector == null) {
            photoSelector =
                DaggerPhotoSelectorImplComponent
                    .builder()
                    .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl()
        }

        if (letterPopup != null) {
            letterPopup!!.show()
            return
        }
        var list = ArrayList<HomeTopClassifyBean>()
        val textDynamic = HomeTopClassifyBean()
        textDynamic.name = getString(R.string.send_word_dynamic)
        textDynamic.iconRes = R.mipmap.post_text
        textDynamic.id = 1
        list.add(textDynamic)

        val imageDynamic = HomeTopClassifyBean()
        imageDynamic.name = getString(R.string.send_image_dynamic)
        imageDynamic.iconRes = R.mipmap.ico_pub_picture
        imageDynamic.id = 0
        list.add(imageDynamic)

        val videoDyamic = HomeTopClassifyBean()
        videoDyamic.name = getString(R.string.send_vidoe)
        videoDyamic.iconRes = R.mipmap.ico_pub_video
        videoDyamic.id = 2
        list.add(videoDyamic)


        letterPopup = RecyclerViewPopForLetter.builder()
            .isOutsideTouch(true)
            .asGrid(list.size)
            .title(getString(R.string.publish))
            .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
            .showCancle(false)
            .bgRes(R.drawable.bg_share_pop)
            .iFocus(false)
            .with(mActivity)
            .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, list) {
                override fun convert(holder: ViewHolder, t: HomeTopClassifyBean, position: Int) {
                    holder.setImageResource(R.id.iv_share_type_image, t.iconRes)
                    holder.setText(R.id.iv_share_type_name, t.name)

                    RxView.clicks(holder.convertView).throttleFirst(1, TimeUnit.SECONDS).subscribe({
                        // The id set above picks the action, not the position in the grid.
                        when (t.id) {
                            0 -> {
                                // Sets the shared page name before opening the selector, which
                                // lets sendDynamicPhotFirstOpenSendDynamicPage accept the result;
                                // up to 9 photos may be chosen.
                                PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME =
                                    KownledgeDetailContainerFragment::class.java.simpleName
                                photoSelector!!.getPhotoListFromSelector(9, null)
                            }
                            1 -> {
                                openSendKownledgeDynamic()
                            }
                            //视频发布
                            2 -> {
                                // Video publishing needs the permissions from
                                // videoPublishPermissions; a refusal shows a warning and opens
                                // nothing.
                                mRxPermissions
                                    .request(*AppPermissionManager.videoPublishPermissions())
                                    .subscribe { granted ->
                                        if (granted) {
                                            val sdCardAvailableSize = DeviceUtils.getSDCardAvailableSize()
                                            //存储空间不足
                                            if (sdCardAvailableSize < 1000L) {
                                                showSnackErrorMessage(getString(R.string.storage_no_free))
                                                return@subscribe
                                            }
                                            // A saved video draft is kept in shared preferences
                                            // under "video_dynamic"; it is reused only if its
                                            // video file still exists, and it is tied to this item
                                            // before the sender opens.
                                            val dataBean = SharePreferenceUtils.getObject(
                                                mActivity,
                                                "video_dynamic", SendDynamicDataBean::class.java
                                            )
                                            if (isVideoFileExists(dataBean)) {
                                                // 草稿箱
                                                dataBean.mKownledgeBean = kownledgeBean
                                                SendDynamicActivity.launch(context, dataBean)
                                            } else {
                                                //去录制或者添加
                                                VideoSelectActivity.startForKnowledge(mActivity, false, kownledgeBean)
                                            }
                                        } else {
                                            showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                                        }
                                    }
                            }
                        }
                        // Runs for every entry, so the menu hides after any choice; a failure
                        // inside the click stream is only printed.
                        letterPopup?.hide()
                    }, { e -> e.printStackTrace() })
                }
            })
            .iFocus(true)
            .build()
        letterPopup?.show()
    }


    /**
     * After a success snackbar whose text equals delete_success times out, the host activity
     * closes, so a finished delete leaves the page.
     */
    override fun snackViewDismissWhenTimeOut(prompt: Prompt, message: String) {
        super.snackViewDismissWhenTimeOut(prompt, message)
        //删除成功直接返回
        if (mActivity != null && prompt == Prompt.SUCCESS && getString(R.string.delete_success) == message) {
            mActivity.finish()
        }
    }

    /**
     * Every result is forwarded to the selector without checking the request code; the selector is
     * created only in showPublishPopup.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        photoSelector!!.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Pairs with showLeftTopLoading; both cast the image's drawable to AnimationDrawable, so the
     * layout must give it an animation list.
     */
    override fun hideLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.GONE
        (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()

    }

    override fun showLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.VISIBLE
        (iv_goods_detail_refresh.drawable as AnimationDrawable).start()
    }


    /**
     * Clears the behavior's refresh state and hides the spinner as INVISIBLE, which keeps its
     * space, unlike the GONE used elsewhere.
     */
    fun stopRefreshAnimation() {
        if (detailBehavior != null) {
            detailBehavior!!.stopRefreshing()
            (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
            iv_goods_detail_refresh.visibility = View.INVISIBLE
        }
    }

    /**
     * 设置左边按钮图片
     */
    override fun setToolBarLeftImage(resImg: Int) {
        iv_back.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg
            )
        )
    }

    /**
     * 设置右边按钮图片
     */
    override fun setToolBarRightImage(resImg: Int) {
        iv_more.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg
            )
        )
    }

    /**
     * Drives the collect icon, which sits to the left of the more button.
     */
    override fun setToolBarRightLeftImage(resImg: Int) {
        iv_collect.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg
            )
        )
    }
    /**
     * 设置左边按钮图片
     */
    override fun setToolBarLeftImage(resImg: Int, color: Int) {
        iv_back.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg, color
            )
        )
    }

    /**
     * 设置右边按钮图片
     */
    override fun setToolBarRightImage(resImg: Int, color: Int) {
        iv_more.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg, color
            )
        )
    }

    override fun setToolBarRightLeftImage(resImg: Int, color: Int) {
        iv_collect.setImageDrawable(
            UIUtils.getCompoundDrawables(
                context,
                resImg, color
            )
        )
    }

    override fun setUseRewardSuccessView(): Boolean {
        return true
    }

    /**
     * 分享及更多
     */
    fun showShareMenu() {
        val isAuthor = kownledgeBean.author_id == AppApplication.getCurrentUserId()
        val isKownAdmin = TSUerPerMissonUtil.getInstance().hasKownMAdmin()
        val hasPublishPermisson = isAuthor && kownledgeBean.status != 1
        val hasDeletePermission = (isAuthor || isKownAdmin) && kownledgeBean.likes_count == 0L
                && kownledgeBean.orders_count == 0L && kownledgeBean.comments_count == 0L
        // Empty pin dates mean the item is not pinned, so an admin is offered pinning; a set date
        // swaps in the matching unpin entry.
        val dynamicNeedToTop = kownledgeBean.topped_at.isNullOrEmpty()
        val dynamicNeedCanceTop = kownledgeBean.category_topped_at.isNullOrEmpty()
        // 分享菜单数据
        val shareItemBeanList = arrayListOf<UmengSharePolicyImpl.ShareBean>()
        if (hasPublishPermisson) {
            shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                            R.mipmap.detail_share_eidt, getString(R.string.publish), Share.PUBLISH
                    )
            )
        }
        //有编辑权限
        if (isAuthor || isKownAdmin) {
            shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                            R.mipmap.detail_share_eidt, getString(R.string.edit), Share.EDIT
                    )
            )
        }

        if (hasDeletePermission) {
            shareItemBeanList.add(
                UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_det, getString(R.string.delete), Share.DELETE
                )
            )
        }

        // 不是本人 以及知识管理权限人才可以举报
        if (!isAuthor && !isKownAdmin) {
            shareItemBeanList.add(
                UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_report, getString(R.string.report), Share.REPORT
                )
            )
        }

        // Admins always get two pin entries, one for all items and one for the category, each
        // either pin or unpin. An admin who is not the author gets edit and the pin entries, and
        // delete only when all three counts are zero.
        if (isKownAdmin) {
            // 动态置顶功能
            if (dynamicNeedToTop) {
                shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                        R.mipmap.detail_share_top, getString(R.string.goods_top_to_all), Share.TOP_TO_ALL
                    )
                )
            } else {
                // 取消置顶功能
                shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                        R.mipmap.detail_share_cancle_top, getString(R.string.cancel_goods_top_to_all), Share.CANCEL_TOP_TO_ALL
                    )
                )
            }
            // 动态置顶功能
            if (dynamicNeedCanceTop) {
                shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                        R.mipmap.detail_share_top, getString(R.string.goods_top_to_classify), Share.TOP_TO_CLASSIFY
                    )
                )
            } else {
                // 取消置顶功能
                shareItemBeanList.add(
                    UmengSharePolicyImpl.ShareBean(
                        R.mipmap.detail_share_cancle_top, getString(R.string.cancel_goods_top_to_classify), Share.CANCEL_TOP_TO_CLASSIFY
                    )
                )
            }
        }

        // The share image is the cover currently shown in item_banner, turned into a bitmap on a
        // white background. The publish flag is passed alongside the menu items.
        mPresenter.share(
            kownledgeBean,
            ConvertUtils.drawable2BitmapWithWhiteBg(
                context,
                item_banner.drawable,
                R.mipmap.icon
            ),
            shareItemBeanList,
            hasPublishPermisson
        )
    }

    override fun reportKowledge() {
        // Any exception while reading the cover URL falls back to an empty string, so a report can
        // still be sent for an item with no cover.
        val imgUrl = try {
            kownledgeBean.cover.url
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        // The report needs a non-null item id, sent as a string along with the owner, title, cover
        // URL and subtitle.
        ReportActivity.launch(
            context, ReportResourceBean(
                kownledgeBean.user,
                kownledgeBean.id!!.toString() + "",
                kownledgeBean.title,
                imgUrl, kownledgeBean.subtitle, ReportType.KNOWLEDGE
            )
        )
    }

    /**
     * Opens the editor with the current bean.
     */
    override fun editKnowledge() {
        if (kownledge != null) {
            CreateKownledgeActivity.start(mActivity, kownledge)
        }
    }

    /**
     * Offers Alipay or WeChat, passing "AlipayOrder" or "WechatOrder" to goPay together with
     * payAmount; cancel only hides the popup.
     */
    fun showPayPopup() {
        actionPopup = ActionPopupWindow.builder()
            .with(mActivity)
            .item1Str(getString(R.string.alipay))
            .item2Str(getString(R.string.wxpay))
            .bottomStr(getString(R.string.cancel))
            .item1ClickListener {
                actionPopup?.hide()
                mPresenter.goPay(
                    "AlipayOrder", kownledgeBean, payAmount
                )
            }
            .item2ClickListener {
                actionPopup?.hide()
                mPresenter.goPay(
                    "WechatOrder", kownledgeBean, payAmount
                )
            }
            .bottomClickListener {
                actionPopup?.hide()
            }
            .build()
        actionPopup?.show()

    }

    /**
     * Redraws the header and bottom bar from the current bean, and builds the pager when asked.
     * Authors never see the buy bar or the follow button. Without the pager they see the
     * add-section prompt only when chapters_count is 0. Other users always see the pager area, and
     * the bottom bar is hidden for knowledge admins.
     */
    fun refreshKownledgeViews(isNeedInitViewPager: Boolean) {
        val isAuthor = isAuthor()
        if (isAuthor) {
            ll_bottom_container.visibility = View.GONE
            if (isNeedInitViewPager) {
                fl_tab_viewpager.visibility=View.VISIBLE
                ll_add_section.visibility = View.GONE
                initViewPager(view)
            } else {
                ll_add_section.visibility =
                    if (kownledgeBean.chapters_count == 0L) View.VISIBLE else View.GONE
                fl_tab_viewpager.visibility = View.GONE
            }
            iv_user_follow.visibility = View.GONE
        } else {
            ll_add_section.visibility = View.GONE
            fl_tab_viewpager.visibility=View.VISIBLE
            if (isKownAdmin()) {
                ll_bottom_container.visibility = View.GONE
            } else {
                ll_bottom_container.visibility = View.VISIBLE
            }
            if (isNeedInitViewPager) {
                initViewPager(view)
            }
            iv_user_follow.visibility = View.VISIBLE
            updateFollowState()
        }
        (updateCommentCount())
        ll_kownledge_content.setBackgroundResource(R.color.white)

        tv_kown_title.text = kownledgeBean.title

        val tvKownIntro = tv_kown_intro
        val spannableStringBuilder = SpannableStringBuilder()
        //处理 动态置顶标识
        val start = spannableStringBuilder.length

        // A null date counts as not pinned, so a flag is drawn only for a non-empty date.
        val dynamicNeedToTop = kownledgeBean.topped_at?.isNullOrEmpty()?:true
        val dynamicNeedCancelTop = kownledgeBean.category_topped_at?.isNullOrEmpty()?:true

        if (!dynamicNeedToTop) {
            spannableStringBuilder.append(tvKownIntro.context.getString(R.string.dynamic_top_flag))
            val topDrawable = GradientDrawable().apply {
                setGradientType(GradientDrawable.LINEAR_GRADIENT)
                setShapeEnum(Shape.RECTANGLE)
                setShapeSolidColor(ContextCompat.getColor(tvKownIntro.context, R.color.goods_list_global_pinned_color))
                cornerRadius = tvKownIntro.context.resources.getDimensionPixelSize(R.dimen.spacing_small_3dp)
                        .toFloat()
            }
            // The span runs from the flag's start to the current end, so it covers only the global
            // flag text, drawn as a rounded block in the global pin colour with white text.
            spannableStringBuilder.setSpan(
                TextImageSpan.textImageSpan(topDrawable) {
                    textColor = ContextCompat.getColor(tvKownIntro.context, R.color.white)
                },
                    start, spannableStringBuilder.length, Spannable
                .SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
        // Taken after the global flag, so when both are pinned the category flag follows the
        // global one.
        val cataFlagStart = spannableStringBuilder.length
        //处理 栏目置顶标识
        if (!dynamicNeedCancelTop) {
            spannableStringBuilder.append(tvKownIntro.context.getString(R.string.dynamic_top_flag))
            val categoryDrawable = GradientDrawable().apply {
                setGradientType(GradientDrawable.LINEAR_GRADIENT)
                setShapeEnum(Shape.RECTANGLE)
                setShapeSolidColor(ContextCompat.getColor(tvKownIntro.context, R.color.goods_list_category_pinned_color))
                cornerRadius = tvKownIntro.context.resources.getDimensionPixelSize(R.dimen.spacing_small_3dp)
                        .toFloat()
            }
            spannableStringBuilder.setSpan(
                TextImageSpan.textImageSpan(categoryDrawable) {
                    textColor = ContextCompat.getColor(tvKownIntro.context, R.color.white)
                },
                cataFlagStart, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        // A null subtitle becomes empty text, so a pinned item with no subtitle holds only its
        // flags.
        spannableStringBuilder.append(kownledgeBean.subtitle ?: "")
        tvKownIntro.text = spannableStringBuilder
        val intro = tvKownIntro.text
        tvKownIntro.visibleIf(!intro.isNullOrEmpty())
        // This assignment runs after visibleIf and decides the outcome, so the intro line shows
        // only when the subtitle is non-empty, whatever flags were added.
        tv_kown_intro.visibility =
            if (kownledgeBean.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        tv_kown_desc.text = kownledgeBean.intro
        tv_name.text = kownledgeBean.title
        // Loads the cover into the banner, which showShareMenu later reads for the share image.
        Glide.with(this)
            .load(kownledgeBean.cover?.url)
            .into(item_banner)

        // The author's name and bordered circular avatar are set only when a user is attached;
        // otherwise the views keep their earlier content.
        if (kownledgeBean.user != null) {
            val user = kownledgeBean.user!!
            tv_user_name.text = user.name
            ImageUtils.loadCircleUserHeadPicWithBorder(
                user,
                iv_user_avatar,
                resources.getDimensionPixelOffset(R.dimen.border),
                ContextCompat.getColor(requireContext(), R.color.white),
                resources.getDimensionPixelOffset(R.dimen.right_tool_user_avatar)
            )
        }
        val sections = kownledgeBean.chapters_count
        // The learn line shows chapter count and order count in two colours.
        bt_learn_num.text = ShopUtils.getColorText(
            getString(
                R.string.kownledge_learn_num,
                sections,
                kownledgeBean.orders_count
            ),
            R.color.colorW1,
            R.color.colorW3
        )

        //处理拥有的余额状况
        val balance =
            if (AppApplication.currentAuth() != null) AppApplication.currentAuth().user.currency.sum else 0L
        kownledgeBean.price
        mPresenter.currency2Fen(kownledgeBean.score)

        // payAmount takes the smaller value: a score of 500 with a balance of 300 gives 300, and a
        // score of 200 gives 200.
        if (kownledgeBean.score > balance) {
            mPresenter.currency2Fen(balance)
            payAmount = balance.toInt()
        } else {
            payAmount = kownledgeBean.score.toInt()
        }
        //作者不显示按钮
        if (!isAuthor()) {
            //未购买
            if (!kownledgeBean.isPurchased && !isKownAdmin()) {
                ll_bottom_container.visibility = View.VISIBLE
                tv_kown_price.text = ShopUtils.convertDisplayPriceWithColorForKownledge(
                    mActivity.applicationContext, kownledgeBean.score,
                    mPresenter.getGoldName(), R.color.colorShopMoney, R.color.colorW1
                )
                if (kownledgeBean.score > 0) {
                    tv_kown_tips.visibility = View.VISIBLE
                    //知识积分不够
                    if (kownledgeBean.score > balance) {
                        // When the balance is short, the tip shows the balance and the shortfall
                        // turned into a price, so a score of 500 against 300 quotes 200 converted
                        // by currency2Fen.
                        tv_kown_tips.text = getString(
                            R.string.kown_pay_score_not_enough, mPresenter.getGoldName(),
                            balance, ShopUtils.convertPriceToStr(
                                context,
                                mPresenter.currency2Fen(kownledgeBean.score - balance)
                            )
                        )
                    } else {
                        tv_kown_tips.text = getString(
                            R.string.kown_pay_score_enough, mPresenter.getGoldName(), balance
                        )
                    }
                } else {
                    tv_kown_tips.visibility = View.GONE
                }
            } else {
                ll_bottom_container.visibility = View.GONE
            }
        } else {
            ll_bottom_container.visibility = View.GONE
        }
        // The avatar and the name open the author's personal center, and both do nothing when no
        // user is attached.
        RxView.clicks(iv_user_avatar).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (kownledgeBean.user != null) {
                PersonalCenterFragment.startToPersonalCenter(context, kownledgeBean.user)
            }
        }
        RxView.clicks(tv_user_name).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (kownledgeBean.user != null) {
                PersonalCenterFragment.startToPersonalCenter(context, kownledgeBean.user)
            }
        }

        RxView.clicks(iv_user_follow).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (mPresenter.handleTouristControl()) return@subscribe
            // The follow request goes to the presenter only when a user is attached; the new state
            // is shown through updateFollowState.
            kownledgeBean.user?.also { mPresenter.handleUserFollowState(it) }
        }

        RxView.clicks(tv_add_section).throttleFirst(1, TimeUnit.SECONDS).subscribe {
            if (mPresenter.handleTouristControl()) return@subscribe
            // Opens the chapter editor for this item with no existing chapter passed.
            PublishChapterActivity.launch(context, kownledgeBean.id, null)
        }

        // Called last, so a refresh always leaves the untinted icon set with the right collect
        // state.
        updateToolbarIcons()
    }

    private fun isAuthor(): Boolean {
        // An author id of 0 never counts as a match, so an item with no owner is never treated as
        // the current user's.
        return kownledgeBean.author_id != 0L && kownledgeBean.author_id == AppApplication.getCurrentUserId()
    }

    fun isKownAdmin() = TSUerPerMissonUtil.getInstance().hasKownMAdmin()

    /**
     * Counts of 0 or less show the plain label; higher counts go through numberConvert into the
     * formatted label.
     */
    private fun updateCommentCount() {
        tv_tab_comment.text = if (kownledgeBean.comments_count <= 0)
            getString(R.string.goods_comment)
        else getString(
            R.string.comment_num_format,
            ConvertUtils.numberConvert(kownledgeBean.comments_count.toInt())
        )
    }

    override fun deleteKowledge() {
        // Asks for confirmation first; the admin flag is read when the user confirms, not when the
        // popup opens.
        showDeleteTipPopupWindow(
            getString(R.string.delete_kownledge),
            {
                val hasKownMAdmin = TSUerPerMissonUtil.getInstance().hasKownMAdmin()
                mPresenter.deleteKownledge(kownledgeBean, hasKownMAdmin)
            },
            true
        )
    }

    //购买成功更新界面
    override fun buySuccessed() {
        // Marks the bean as bought and hides the buy bar without a full refresh; the price text
        // stays unchanged until the next redraw.
        showSnackSuccessMessage(getString(R.string.buy_success))
        kownledgeBean.isPurchased = true
        ll_bottom_container.visibility = View.GONE
    }

    /**
     * isFollower and isFollowing together give the mutual label, isFollower alone gives the
     * followed label, and anything else, a missing user included, shows the follow button style.
     */
    override fun updateFollowState() {
        if (kownledgeBean.user != null) {
            if (kownledgeBean.user!!.isFollower) {  //已关注
                if (kownledgeBean.user!!.isFollowing) {  //互相关注
                    iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_followed_stroke)
                    iv_user_follow.setText(R.string.followed_eachother)

                    iv_user_follow.setTextColor(
                        SkinUtils.getColor(R.color.normal_for_assist_text)
                    )

                } else {
                    iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_followed_stroke)
                    iv_user_follow.setText(R.string.followed)
                    iv_user_follow.setTextColor(
                        SkinUtils.getColor(R.color.normal_for_assist_text)
                    )

                }
            } else {  //未关注
                iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_follow_stroke)
                iv_user_follow.setText(R.string.follow)
                iv_user_follow.setTextColor(
                    SkinUtils.getColor(R.color.important_for_content)
                )

            }
        } else {//未关注
            iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_follow_stroke)
            iv_user_follow.setText(R.string.follow)
            iv_user_follow.setTextColor(
                SkinUtils.getColor(R.color.important_for_content)
            )

        }
    }

    /**
     * Shows the comment sheet for one dynamic. A missing bean or id is ignored. The fragment is
     * reused, and its listeners and sheet callback are set again on every call.
     */
    override fun showCommentView(
            bean: DynamicDetailBean?,
            replyToCommentId: Int,
            onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener
    ) {
        if (bean == null || bean.id == null) {
            return
        }

        if (commentFragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("dynamic", bean)
            commentFragment = DynamicCommentFragment.newInstance(bundle)
        } else {
            commentFragment!!.setDynamic(bean)
        }
        commentFragment!!.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
        commentFragment!!.setOnCommentHideListener(this)
        commentFragment!!.setBottomSheetCallback(BottomSheetCallback())
        // 显示评论列表
        val supportFragmentManager = fragmentManager ?: return
        if (!commentFragment!!.isAdded) {
            supportFragmentManager.beginTransaction().
            add(R.id.comment_content, commentFragment!!).
            commit()
        } else {
            // A sheet already added is shown again, loads new content only when the dynamic id
            // differs from lastDynamicId, and is expanded.
            supportFragmentManager.beginTransaction().show(commentFragment!!).commit()
            val dynamicId = bean.id
            if (lastDynamicId != dynamicId) {
                commentFragment!!.updateDynamic(bean)
            }
            commentFragment!!.expandSheet()
        }
        lastDynamicId = bean.id!!
    }

    /**
     * Reports the comment sheet's edges to the comment fragment and removes the fragment from view
     * once the sheet is hidden.
     */
    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: android.view.View, slideOffset: Float) {
            // Only exact offsets count: 0.0 means collapsed, 1.0 means fully expanded, and values
            // in between do nothing.
            if (slideOffset.toDouble() == 0.0) {
                onCommentHide()
                if (commentFragment != null) {
                    commentFragment!!.onSheetCollapsed()
                }
            } else if (slideOffset.toDouble() == 1.0) {
                if (commentFragment != null) {
                    commentFragment!!.onSheetExpanded()
                }
            }
        }

        override fun onStateChanged(bottomSheet: android.view.View, newState: Int) {
            if (commentFragment != null) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    val supportFragmentManager = fragmentManager ?: return
                    // Hides rather than removes the fragment so showCommentView can re-show it;
                    // allowing state loss lets the hide run even after state has been saved.
                    supportFragmentManager.beginTransaction().hide(commentFragment!!).commitAllowingStateLoss()
                }
            }
        }
    }

    override val withExtras: String get() {
        // Gives "author,author.verification", built from the two companion keys.
        return AUTHOR_KEY + "," + AUTHOR_VERIFICATION_KEY
    }

    override fun initViewPager(rootView: View?) {
        // Builds the tab strip, adapter and page listener only when the pager or adapter is
        // missing, so repeated refreshes with the flag set do not rebuild them.
        if (mVpFragment == null || tsViewPagerAdapter == null) {
            initFragments()
            //获取 TabLayout
            mTsvToolbar = rootView!!.findViewById(R.id.tsv_toolbar)
            mVpFragment = rootView.findViewById(R.id.vp_fragment)
            mTsvToolbar.setXOffset(getXOffset())
            mTsvToolbar.setYOffset(getYOffset())
            mTsvToolbar.setTabChoosedTextSize(getTabChoosedTextSize())
            mTsvToolbar.showDivider(false)
            mTsvToolbar.setDefaultTabLinehegiht(setDefaultTabLineHeight())
            mTsvToolbar.setAdjustMode(isAdjustMode())
            mTsvToolbar.setTabSpacingStart(tabSpacing())
            mTsvToolbar.setIndicatorMode(setIndicatorMode())
            mTsvToolbar.setLeftClickListener(this) {
                setLeftClick()
            }
            // Tabs are bound to the pager with initTitles, so tab order and page order come from
            // the same two lists.
            mTsvToolbar.initTabView(mVpFragment, initTitles())
            mTsvToolbar.setLeftImg(0)
            //设置 ViewPager 适配器
            tsViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
            tsViewPagerAdapter.bindData(initFragments())
            mVpFragment.adapter = tsViewPagerAdapter
            mVpFragment.offscreenPageLimit = getOffsetPage()
            // Styles the first tab by hand because onPageSelected does not fire for the starting
            // page.
            selectTabStyle(0)

            mVpFragment.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                // Keeps currentPosition in step with the visible page for pull-to-refresh, and
                // restyles the tabs.
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    selectTabStyle(position)
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }
    }

    /**
     * The detail tab shows the learn count and hides the comment button; the comment tab does the
     * reverse. Any other position changes nothing.
     */
    fun selectTabStyle(position: Int) {

        if (position == TAB_DETAIL) {
            tv_tab_detail.setTextColor(getColor(R.color.important_for_content))
            tv_tab_comment.setTextColor(getColor(R.color.normal_for_disable_button_b3_text))
            bt_learn_num.visibility = View.VISIBLE
            bt_comment.visibility = View.GONE
        } else if (position == TAB_COMMENT) {
            tv_tab_comment.setTextColor(getColor(R.color.important_for_content))
            tv_tab_detail.setTextColor(getColor(R.color.normal_for_disable_button_b3_text))
            bt_learn_num.visibility = View.GONE
            bt_comment.visibility = View.VISIBLE

        }
    }

    /**
     * Implemented by pager pages that can reload; pull-to-refresh and the chapter-list event call
     * onRefresh.
     */
    interface RefreshListener {
        fun onRefresh()
    }
}
