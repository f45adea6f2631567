/*
 * Shows one shop goods item: a square media banner, a detail/comment tab pager, a price area that
 * depends on the goods type, buy, cart, chat, collect and share actions, and a bottom-sheet
 * comment panel. The shared state is mGoodsBean. initData reads it from the arguments and draws
 * what it can, then asks the presenter to reload it. Presenter callbacks such as
 * updateCurrentGoods, updateCurrentGoodsData and getSnapshotSuccessed replace it, while comment,
 * collect and type-setup code change it in place. Views are set up in initView before initData
 * runs, and updateCurrentGoods expects initTabAndViewPager to have built tsViewPagerAdapter.
 * Buying goes through checkBuyConditionIsOk, an optional presenter check, checkBuyConditionSuccess
 * and then goBuyGoodsPage.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppConfigDataHandler
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean
import com.ellevan.abcplus.data.beans.SendDynamicDataBean
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.report.ReportResourceBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.data.beans.shop.GoodsOptionBean
import com.ellevan.abcplus.data.beans.shop.ShoppingCartCountBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.modules.chat.ChatActivity
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity
import com.ellevan.abcplus.modules.home.mine.vip.VipActivity
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment
import com.ellevan.abcplus.modules.report.ReportActivity
import com.ellevan.abcplus.modules.report.ReportType
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsBannerImageFragment
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsBannerVideoFragment
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsCommentDynamicFragment
import com.ellevan.abcplus.modules.shop.goods.detail.GoodsDetailFragment
import com.ellevan.abcplus.modules.shop.goods.order.GoodsOrderActivity
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsActivity
import com.ellevan.abcplus.modules.shop.goods.send.SendGoodsFragment
import com.ellevan.abcplus.modules.shop.shopping_cart.ShoppingCartActivity
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.ellevan.abcplus.utils.Shape
import com.ellevan.abcplus.utils.ShopUtils
import com.ellevan.abcplus.utils.TSUerPerMissonUtil
import com.ellevan.abcplus.utils.VipUtils
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import com.ellevan.abcplus.utils.setShapeEnum
import com.ellevan.abcplus.utils.setShapeSolidColor
import com.ellevan.abcplus.widget.TextImageSpan
import com.ellevan.abcplus.widget.coordinatorlayout.GoodsDetailBehavior
import com.ellevan.abcplus.widget.popwindow.ChooseOptionsPopWindwow
import com.ellevan.abcplus.widget.popwindow.PayReadingPopWindow
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jakewharton.rxbinding.view.RxView
import com.trycatch.mysnackbar.Prompt
import com.evratix.baseproject.base.ImageBean
import com.evratix.baseproject.base.TSFragment
import com.evratix.baseproject.base.TSViewPagerAdapter
import com.evratix.baseproject.base.TSViewPagerFragment
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.baseproject.share.Share
import com.evratix.baseproject.widget.BadgeView
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter
import com.evratix.common.utils.ColorPhrase
import com.evratix.common.utils.ConvertUtils
import com.evratix.common.utils.DeviceUtils
import com.evratix.common.utils.FileUtils
import com.evratix.common.utils.SharePreferenceUtils
import com.evratix.common.utils.SkinUtils
import com.evratix.common.utils.TimeUtils
import com.evratix.common.utils.UIUtils
import com.evratix.common.utils.log.LogUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_goods_detail_container.*

import org.simple.eventbus.Subscriber

/**
 * Acts as the View half of the goods-detail contract, so the presenter drives it through the
 * overridden callbacks below. It also receives comment-click and comment-hide events from dynamic
 * lists and photo results from PhotoSelectorImpl.
 */
open class GoodsDetailContainerFragment : TSViewPagerFragment<GoodsDetailContanerContract.Presenter>(), GoodsDetailContanerContract.View, DynamicFragment.OnCommentClickListener, CommentFragment.OnCommentHideListener, PhotoSelectorImpl.IPhotoBackListener {
    /**
     * Must be assigned before any click handler or presenter callback reads it. initData only
     * assigns it when arguments are present.
     */
    lateinit var mGoodsBean: GoodsBean

    /**
     * 购物车小红点
     */
    private lateinit var mShoppingCartBadge: BadgeView

    /**
     * Created on the first showCommentView call and reused after that, with its content swapped by
     * setDynamic or updateDynamic. onDestroyView clears it so a later view starts with a fresh
     * sheet.
     */
    private var mCommentFragment: DynamicCommentFragment? = null
    /**
     * Id of the dynamic last opened in the comment sheet, starting at 0. showCommentView uses it
     * to skip updateDynamic when the same dynamic is opened again.
     */
    private var mLastDynamicId: Long = 0

    /**
     * 图片/视频切换滑动
     */
    private val mBannerFragments = ArrayList<TSFragment<*>>()

    /**
     * Kept in a field so the popup's own bottom button can hide it and onDestroyView can dismiss
     * it.
     */
    private var mAction: ActionPopupWindow? = null

    /**
     * Returning true makes adjustToolbarForStatusBar grow the toolbar by the status bar height.
     */
    override fun setUseSatusbar(): Boolean {
        return true
    }

    override fun setUseStatusView(): Boolean {
        return false
    }

    /**
     * Hides more, collect and cart before initListener runs. The more-button subscription in
     * initListener depends on iv_more being visible at that moment.
     */
    override fun initView(rootView: View) {

        tv_name.setTextColor(Color.BLACK)
        iv_more.visibility = View.GONE
        ll_collect.visibility = View.GONE
        ll_shopping_cart.visibility = View.GONE

        initListener()

        adjustToolbarForStatusBar()
        // Offset for the deleted-goods overlay so it starts under the toolbar. For example, a
        // 144px toolbar with a 72px status bar gives top = 216.
        val top = resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
        val lp = fl_deleted.layoutParams as RelativeLayout.LayoutParams
        lp.setMargins(0, top, 0, 0)

        val screenWidth = DeviceUtils.getScreenWidth(mActivity)

        // Sets the banner height to the screen width, which makes the media area square.
        vp_banner_fragment.layoutParams.height = screenWidth

        val tipLp = ll_goods_buy_tip.layoutParams as RelativeLayout.LayoutParams
        // Puts the recent-buyer tip spacing_mid below the toolbar's bottom edge and insets it from
        // the sides.
        tipLp.setMargins(resources.getDimensionPixelOffset(R.dimen.spacing_mid), top + resources.getDimensionPixelOffset(R.dimen.spacing_mid), resources.getDimensionPixelOffset(R.dimen.spacing_large), 0)

        initShoppingCartBadge()
    }

    /**
     * Each click stream uses throttleFirst, so only the first click per second passes. When
     * handleTouristControl returns true, the action stops there.
     */
    open fun initListener() {
        RxView.clicks(iv_back)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { setLeftClick() }
        RxView.clicks(ll_shopping_cart)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                ShoppingCartActivity.start(mActivity)
            }
        RxView.clicks(iv_share)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                mPresenter.share(mGoodsBean, ArrayList())
            }
        // This check runs once, at registration time. If iv_more is hidden now, it gets no click
        // subscription from this method.
        if (iv_more.visibility == View.VISIBLE) {
            RxView.clicks(iv_more)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe {
                    if (mPresenter.handleTouristControl()) {
                        return@subscribe
                    }
                    showMoreActions()
                }
        }
        // Index 0 is the video page because initBannerFragments adds the video fragment first.
        // Both taps read vpBannerFragment, which initBanner sets. The tab row is visible only
        // after initBanner has run.
        RxView.clicks(txt_tab_video)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { vpBannerFragment.setCurrentItem(0, false) }
        RxView.clicks(txt_tab_image)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { vpBannerFragment.setCurrentItem(1, false) }
        // Tab indexes follow initFragments: 0 is GoodsDetailFragment and 1 is
        // GoodsCommentDynamicFragment.
        RxView.clicks(tv_tab_detail)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { mVpFragment?.setCurrentItem(0, false) }
        RxView.clicks(tv_tab_comment)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { mVpFragment?.setCurrentItem(1, false) }

        // The layout must attach a GoodsDetailBehavior to al_appbar. Otherwise the !! on the next
        // line throws.
        val appBarLayoutParams = al_appbar.layoutParams as CoordinatorLayout.LayoutParams
        detailBehavior = appBarLayoutParams.behavior as GoodsDetailBehavior?
        detailBehavior!!.setOnRefreshChangeListener(object : GoodsDetailBehavior.onRefreshChangeListener {
            // The behaviour reports a fraction `point`. Above 0.4 the toolbar turns solid white
            // and shows its divider and title. At or below 0.4 it takes the behaviour's bgColor
            // and hides them. The icons are re-tinted on every call. Exceptions are printed and
            // then ignored.
            override fun alphaChange(point: Float, titleColor: Int, bgColor: Int, titleIconColor: Int) {
                try {
                    tv_name.setTextColor(titleColor)
                    if (point > 0.4) {
                        rl_toolbar.setBackgroundResource(R.color.white)
                        v_line_toolbar.visibility = View.VISIBLE
                        tv_name.visibility = View.VISIBLE
                    } else {
                        v_line_toolbar.visibility = View.GONE
                        rl_toolbar.setBackgroundColor(bgColor)
                        tv_name.visibility = View.GONE
                    }
                    setToolBarLeftImage(R.mipmap.ico_title_back_white, titleIconColor)
                    setToolBarRightImage(R.mipmap.topbar_more_white, titleIconColor)
                    setToolBarRightLeftImage(R.mipmap.ico_title_share, titleIconColor)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun doRefresh() {
                // Only forwards the refresh if the current tab's fragment implements
                // RefreshListener. The goods reload is asynchronous, but finishRefresh runs
                // straight away and does not wait for the result.
                if (tsViewPagerAdapter.fragmens[currentTabPosition] is RefreshListener) {
                    (tsViewPagerAdapter.fragmens[currentTabPosition] as RefreshListener).onRefresh()
                }
                if (mPresenter != null) {
                    mPresenter.updateCurrentGoods(mGoodsBean, false, false, false)
                }
                finishRefresh()
            }

            override fun onRefreshShow() {
            }

            // The refresh image's drawable must be an AnimationDrawable, or the cast throws.
            override fun stopRefresh() {
                (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
                iv_goods_detail_refresh.visibility = View.GONE
            }
        })

        // Unlike the streams above, these are composed with bindToLifecycle, so they stop with the
        // fragment's lifecycle.
        RxView.clicks(bt_comment)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe { handleCommentClick() }
        RxView.clicks(ll_chat)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe {
                // An empty deleted_at means the goods is still live. Only then is the chat opened
                // with the seller's id and the goods attached.
                if (TextUtils.isEmpty(mGoodsBean.deleted_at)) {
                    ChatActivity.startChatActivity(mActivity, mGoodsBean.user_id.toString(), 1, mGoodsBean)
                } else {
                    showSnackWarningMessage(getString(R.string.goods_had_deleted))
                }
            }
        RxView.clicks(ll_collect)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                if (TextUtils.isEmpty(mGoodsBean.deleted_at)) {
                    mPresenter.doCollect(mGoodsBean)
                } else {
                    showSnackWarningMessage(getString(R.string.goods_had_deleted))
                }
            }
        RxView.clicks(bt_buy_origin)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                // For "member" goods this button takes the add-to-cart route. For other types it
                // opens the order page. isFromOrigin stays at its default of false here.
                checkBuyConditionIsOk(isAddShoppingCart = mGoodsBean.type == "member")
            }
        RxView.clicks(tv_be_vip)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                VipActivity.start(mActivity)
            }
        RxView.clicks(bt_buy)
            .throttleFirst(1, TimeUnit.SECONDS)
            .compose(bindToLifecycle<Void>())
            .subscribe {
                if (mPresenter.handleTouristControl()) {
                    return@subscribe
                }
                // Both flags keep their defaults (false), so this ends on GoodsOrderActivity with
                // is_origin false.
                checkBuyConditionIsOk()
            }
        RxView.clicks(iv_user_avatar)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onAvatarClick() }
        RxView.clicks(tv_user_name)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { onAvatarClick() }
    }

    /**
     * Tab fragments implement this when they want to hear about the app-bar pull-to-refresh.
     * doRefresh calls it on the current tab only.
     */
    interface RefreshListener {
        fun onRefresh()
    }

    /**
     * Fixes the badge to the cart button, then sets its top and right margins. The layout params
     * are read as FrameLayout.LayoutParams after setTargetView.
     */
    fun initShoppingCartBadge() {
        mShoppingCartBadge = BadgeView(context)
        mShoppingCartBadge.textSize = 11f
        mShoppingCartBadge.setTargetView(ll_shopping_cart)
        val lp = mShoppingCartBadge.layoutParams as FrameLayout.LayoutParams
        lp.setMargins(lp.leftMargin, resources.getDimensionPixelOffset(R.dimen.spacing_small_4dp), resources.getDimensionPixelOffset(R.dimen.spacing_mid_small), lp.bottomMargin)
    }

    /**
     * Adds the status bar height to the toolbar height and its top padding, so the toolbar icons
     * sit below the status bar while the background fills it.
     */
    private fun adjustToolbarForStatusBar() {
        if (setUseSatusbar()) {
            rl_toolbar.layoutParams.height = resources.getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity)
            rl_toolbar.setPadding(rl_toolbar.paddingLeft, DeviceUtils.getStatuBarHeight(mActivity), rl_toolbar.paddingRight, rl_toolbar.paddingBottom)
        }
    }

    /**
     * rootView must be non-null because of the !!. Each call builds a new TSViewPagerAdapter from
     * initFragments and sets it on the same pager. offscreenPageLimit 2 keeps both tabs alive when
     * switching.
     */
    private fun initTabAndViewPager(rootView: View?) {
        mTsvToolbar = rootView!!.findViewById(R.id.tsv_toolbar)
        mVpFragment = rootView.findViewById(R.id.vp_fragment)
        mTsvToolbar.run {
            // xOffset, yOffset, isAdjustMode and the other tab settings come from the
            // TSViewPagerFragment overrides.
            setXOffset(xOffset)
            setYOffset(yOffset)
            setTabChoosedTextSize(getTabChoosedTextSize())
            showDivider(false)
            setDefaultTabLinehegiht(setDefaultTabLineHeight())
            setAdjustMode(isAdjustMode)
            setTabSpacingStart(tabSpacing())
            setIndicatorMode(setIndicatorMode())
            setLeftClickListener(this@GoodsDetailContainerFragment)
            {
                this@GoodsDetailContainerFragment.setLeftClick()
            }
            initTabView(mVpFragment, initTitles())
            setLeftImg(0)
        }

        tsViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
        tsViewPagerAdapter.bindData(initFragments())
        mVpFragment.adapter = tsViewPagerAdapter
        mVpFragment.offscreenPageLimit = 2

        updateTabColors(0)
        /**
         * 顶部菜单监听
         */
        mVpFragment.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Stores the selected tab, because doRefresh uses currentTabPosition to find the
            // fragment to notify.
            override fun onPageSelected(position: Int) {
                currentTabPosition = position
                updateTabColors(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * Only positions 0 and 1 change colours. Any other value leaves both tab labels as they are.
     */
    private fun updateTabColors(position: Int) {
        if (position == 0) {
            tv_tab_detail.setTextColor(getColor(R.color.important_for_content))
            tv_tab_comment.setTextColor(getColor(R.color.normal_for_disable_button_b3_text))
        } else if (position == 1) {
            tv_tab_comment.setTextColor(getColor(R.color.important_for_content))
            tv_tab_detail.setTextColor(getColor(R.color.normal_for_disable_button_b3_text))
        }
    }

    /**
     * vipConfig comes from cached app config and may be null. If it is, "member" goods fetch it
     * through the presenter later.
     */
    override fun initData() {
        super.initData()
        vipConfig = AppConfigDataHandler.instance.getVipConfig()
        if (arguments != null) {
            // A missing parcelable falls back to an empty GoodsBean, whose null id then triggers
            // the finish below.
            mGoodsBean = requireArguments().getParcelable<GoodsBean>("bundle_data_goods") ?: GoodsBean()
            if (mGoodsBean.id == null) {
                LogUtils.e("商品信息不完整")
                // finish() does not return from initData, so the steps below still run with this
                // bean.
                mActivity.finish()
            }
        }

        // A user_id of 0 is not matched against the current user, so chat stays visible in that
        // case. refreshGoodsHeader later sets this again based on the IM switch.
        if (mGoodsBean.user_id != 0L && mGoodsBean.user_id == AppApplication.getCurrentUserId()) {
            ll_chat.visibility = View.GONE
        } else {
            ll_chat.visibility = View.VISIBLE
        }

        goldName = mPresenter.goldName
        // A bean that already has a title, a user and content images counts as complete. It is
        // drawn at once, with banner and tab pager, and then reloaded quietly. Otherwise only the
        // parts present are drawn. The tab pager is not built on this path, so the presenter's
        // answer has to supply it.
        if (!TextUtils.isEmpty(mGoodsBean.title) && mGoodsBean.user != null && mGoodsBean.content_images != null) {
            refreshGoodsHeader(true, true)
            mPresenter.updateCurrentGoods(mGoodsBean, false, false, false)
        } else {
            if (!TextUtils.isEmpty(mGoodsBean.title)) {
                refreshTitles()
                refreshCollectState()
            }
            // Tracks whether photos is null or empty. The banner is built only when there is
            // media, and the flag is passed to the presenter as its last argument.
            val noImage = mGoodsBean.photos == null || mGoodsBean.photos.isEmpty()
            if (!noImage) {
                initBanner(view)
            }

            mPresenter.updateCurrentGoods(mGoodsBean, true, false, noImage)
        }
        // Loads the recent buyers shown by the rotating tip. The answer arrives in
        // showGoodsBuedOrderSubtitles.
        mPresenter.getGoodsOrderSubtitles(mGoodsBean.id.toLong())

        updateMemberBuyButton()
    }

    /**
     * isFollower picks the followed style. Within that style, isFollowing switches the text to the
     * mutual label. mGoodsBean.user must be non-null here.
     */
    override fun updateFollowState() {
        if (mGoodsBean.user.isFollower) {
            iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_followed_stroke)
            if (mGoodsBean.user.isFollowing) {
                iv_user_follow.text = resources.getString(R.string.followed_eachother)
            } else {
                iv_user_follow.text = resources.getString(R.string.followed)
            }
            iv_user_follow.setTextColor(SkinUtils.getColor(R.color.normal_for_assist_text))
        } else {
            iv_user_follow.setBackgroundResource(R.drawable.shape_button_user_follow_stroke)
            iv_user_follow.text = resources.getString(R.string.follow)
            iv_user_follow.setTextColor(SkinUtils.getColor(R.color.important_for_content))
        }
    }

    /**
     * Writes the title to both the body and the toolbar, refreshes the comment tab label, and
     * rebuilds the price area for the goods type.
     */
    fun refreshTitles() {
        tv_goods_name.text = mGoodsBean.title
        tv_name.text = mGoodsBean.title
        updateCommentCount()
        applyGoodsTypeSetup()
    }

    fun refreshCollectState() {
        iv_collect.setImageResource(if (mGoodsBean.isLiked) R.mipmap.ico_goods_collected else R.mipmap.ico_goods_collect)
        bt_collect.text = getString(if (mGoodsBean.isLiked) R.string.dynamic_list_collected_dynamic else R.string.dynamic_list_collect_dynamic)
    }

    /**
     * update goods
     */
    fun refreshGoodsHeader(isNeedInitViewPager: Boolean, isNeedRefreshBanner: Boolean) {
        // `true ==` turns a null imOpen into false. Chat is shown only when IM is on and the goods
        // is not the current user's, or has no user id.
        val imOpen = true == mPresenter.systemConfigBean.imOpen
        if (imOpen && (mGoodsBean.user_id == 0L || mGoodsBean.user_id != AppApplication.getCurrentUserId())) {
            ll_chat.visibility = View.VISIBLE
        } else {
            ll_chat.visibility = View.GONE
        }
        bt_collect.visibility = View.VISIBLE
        // The banner and tab pager are rebuilt only when the caller asks. Otherwise the existing
        // adapters stay in place.
        if (isNeedRefreshBanner) {
            initBanner(view)
        }
        if (isNeedInitViewPager) {
            initTabAndViewPager(view)
        }
        refreshTitles()

        // Draws the seller avatar as a circle with a white border of R.dimen.border, sized by
        // right_tool_user_avatar.
        val border = resources.getDimensionPixelOffset(R.dimen.border)
        val borderColor = ContextCompat.getColor(requireContext(), R.color.white)
        val avatarSize = resources.getDimensionPixelOffset(R.dimen.right_tool_user_avatar)
        ImageUtils.loadCircleUserHeadPicWithBorder(mGoodsBean.user, iv_user_avatar, border, borderColor, avatarSize)
        iv_user_avatar.setVerifyVisible(View.GONE)
        tv_user_name.text = mGoodsBean.user.name
        // The collect state, the seller's goods count and the buy-button state change only when
        // the bean has photos. A bean without photos leaves them as they were.
        if (mGoodsBean.photos != null && !mGoodsBean.photos.isEmpty()) {
            refreshCollectState()
            tv_user_goods_num.text = getString(R.string.goods_num_format, mGoodsBean.user.commodities_count)
            handleGoodsUpOrDownCallBack()
        }
    }

    /**
     * Order matters. Tab clicks, updateTabColors and updateCurrentGoods all treat index 0 as the
     * detail page and index 1 as the comments. mGoodsBean.id must be non-null.
     */
    override fun initFragments(): List<Fragment> {

        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(GoodsDetailFragment.newInstance(mGoodsBean))
        fragmentList.add(GoodsCommentDynamicFragment.newInstance(mGoodsBean.id!!, this))
        return fragmentList
    }

    override fun initTitles(): MutableList<String> {
        return mActivity.resources.getStringArray(R.array.qa_topic_detial_array).toMutableList()
    }

    override fun tabSpacing(): Int {
        return resources.getDimensionPixelOffset(R.dimen.spacing_normal)
    }


    /**
     * The video/image switcher appears only when there is more than one media entry and at least
     * one of them is a video. photos must be non-null. Each call replaces the banner adapter.
     */
    fun initBanner(view: View?) {
        if (mGoodsBean.photos.size > 1 && hasVideoMedia()) {
            ll_tab_banner.visibility = View.VISIBLE
        } else {
            ll_tab_banner.visibility = View.GONE
        }

        vpBannerFragment = requireView().findViewById(cn.goodball.cut.R.id.vp_banner_fragment)
        bannerViewPagerAdapter = TSViewPagerAdapter(childFragmentManager)
        bannerViewPagerAdapter.bindData(initBannerFragments())
        vpBannerFragment.adapter = bannerViewPagerAdapter
        vpBannerFragment.offscreenPageLimit = 2
        updateBannerTabStyle(0)
        vpBannerFragment.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                updateBannerTabStyle(position)
            }
        })
    }

    /**
     * Reuses mBannerFragments and puts the video page before the image page. For example, photos
     * [video, image] give [video, image pages], [image, image] gives [image page], and empty
     * photos give an empty list. onBackPressed relies on index 0 being the video page.
     */
    fun initBannerFragments(): List<Fragment> {
        mBannerFragments.clear()
        if (hasVideoMedia()) {
            mBannerFragments.add(GoodsBannerVideoFragment.newInstance(mGoodsBean))
        }
        if (hasImageMedia()) {
            mBannerFragments.add(GoodsBannerImageFragment.newInstance(mGoodsBean))
        }
        return mBannerFragments
    }

    /**
     * Only the background marks the selected tab. Both labels keep the same text colour in either
     * state.
     */
    private fun updateBannerTabStyle(position: Int) {
        if (position == 1) {
            txt_tab_video.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_goods_categories_unchoose_circle)
            txt_tab_image.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_bg_circle_theme)

            txt_tab_video.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
            txt_tab_image.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
        } else if (position == 0) {
            txt_tab_video.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_bg_circle_theme)
            txt_tab_image.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_goods_categories_unchoose_circle)

            txt_tab_video.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
            txt_tab_image.setTextColor(ContextCompat.getColor(requireContext(), R.color.important_for_content))
        }
    }


    /**
     * Goods types other than the three handled here leave the price area and buttons unchanged.
     */
    fun applyGoodsTypeSetup() {
        when (mGoodsBean.type) {
            "voice_quota" -> {
                // voice_quota changes the bean itself: freight goes to 0 and the low and middle
                // tier prices are cleared. The member price layout is then drawn with the cached
                // config, or with an empty VipConfigBean if none is cached.
                mGoodsBean.freight = 0
                mGoodsBean.extra.low = null
                mGoodsBean.extra.middle = null
                updateMemberPriceUi(vipConfig ?: VipConfigBean())
                bt_buy.text = getString(R.string.buy_now_use_money)
                setBuyButtonVisibility(false)
                tv_be_vip.visibility = View.GONE
            }
            "score" -> {
                setBuyButtonVisibility(true)
                updateExchangePriceUi()
            }
            "member" -> {
                // With no cached config, the presenter fetches it, and getVipConfigSuccess draws
                // the member price later.
                if (null != vipConfig) {
                    updateMemberPriceUi(vipConfig!!)
                } else {
                    mPresenter.getVipCongifgBean()
                }
                setBuyButtonVisibility(false)
            }
        }
    }

    /**
     * Acts only on "member" goods. It offers the become-VIP link when the user is not a member and
     * the VIP switch is on. A null vipConfig counts as switched off.
     */
    fun updateMemberBuyButton() {
        if (mGoodsBean.type == "member") {
            val isCurrentUserMember = AppApplication.currentAuth() != null && AppApplication.currentAuth().user != null && VipUtils.checkIsMember(
                AppApplication.currentAuth().user.vip
            )
            val isVipOpen = vipConfig?.isVipSwitch ?: false
            if (!isCurrentUserMember && isVipOpen) {
                tv_be_vip.visibility = View.VISIBLE
            } else {
                tv_be_vip.visibility = View.GONE
            }
            bt_buy.text = getString(R.string.buy_now_use_money)
            setBuyButtonVisibility(false)
        }
    }

    /**
     * Exchange mode shows the second button and divider and sets bt_buy to one unit of width.
     * Otherwise bt_buy is two units wide. For example, a 100px dimen gives 100px or 200px.
     */
    fun setBuyButtonVisibility(isExchange: Boolean) {
        bt_buy_origin.visibility = if (isExchange) View.VISIBLE else View.GONE
        v_line_button.visibility = if (isExchange) View.VISIBLE else View.GONE
        val layoutParams = bt_buy.layoutParams
        layoutParams.width = resources.getDimensionPixelSize(R.dimen.goods_detail_buy_button_with) * if (isExchange) 1 else 2
        bt_buy.layoutParams = layoutParams
    }

    fun updateExchangePriceUi() {
        ll_exchange_goods_price_container.visibility = View.VISIBLE
        ll_member_goods_price_container.visibility = View.GONE


        // Not logged in counts as a balance of 0. When auth exists, its user is assumed non-null.
        var currentMoney: Long = if (AppApplication.currentAuth() != null) {
            AppApplication.currentAuth().user.currency.sum
        } else {
            0
        }

        // Full cost in fen: cash price plus the score converted by currency2Fen.
        val goodsMoney = mGoodsBean.price + mPresenter.currency2Fen(mGoodsBean.score)
        var progress = 100
        val suggestInfo: String
        val payedMoney: Long
        // With enough balance, the score is covered in full, progress stays at 100 and the payable
        // amount is just the cash part. Otherwise the balance pays part of it. For example, score
        // 200 and balance 50 give progress 25, and the payable amount is price plus fen(200) minus
        // fen(50), with a shortfall tip of 150.
        if (currentMoney >= mGoodsBean.score) {
            payedMoney = goodsMoney - mPresenter.currency2Fen(mGoodsBean.score)
            currentMoney = mGoodsBean.score
            suggestInfo = ""
        } else {
            progress = if (mGoodsBean.score == 0L) 0 else (100 * currentMoney / mGoodsBean.score).toInt()
            payedMoney = goodsMoney - mPresenter.currency2Fen(currentMoney)
            suggestInfo = getString(R.string.goods_price_des_format_exchange, ShopUtils.convertPriceToStr(context, mGoodsBean.score - currentMoney))
        }

        pb_exchange_price.setProgress(progress, true)

        tv_exchange_bottom_total_price.text = ShopUtils.convertPriceDisplay(context, mGoodsBean.price)
        // A zero score hides the gold amount, its label and the plus sign, leaving only the cash
        // price.
        if (mGoodsBean.score == 0L) {
            tv_exchange_bottom_gold.visibility = View.GONE
            tv_exchange_bottom_gold_tip.visibility = View.GONE
            tv_exchange_bottom_total_price_add.visibility = View.GONE
        } else {
            tv_exchange_bottom_gold.visibility = View.VISIBLE
            tv_exchange_bottom_gold_tip.visibility = View.VISIBLE
            tv_exchange_bottom_total_price_add.visibility = View.VISIBLE
            tv_exchange_bottom_gold.text = "${mGoodsBean.score}"
            tv_exchange_bottom_gold_tip.text = goldName
        }

        val price = ShopUtils.convertPriceToStr(context, mGoodsBean.market_price)
        val currentGold = ShopUtils.convertPriceToStr(context, mPresenter.currency2Fen(currentMoney))
        // ColorPhrase gives the parts wrapped in [] the inner colour and the rest the outer
        // colour. The pinned-flag spans come first, before the description.
        val priceDescText = getString(R.string.goods_price_des_format, price, currentMoney, mPresenter.goldName, currentGold) + suggestInfo
        val colorPharse = ColorPhrase.from(priceDescText).withSeparator("[]").innerColor(ContextCompat.getColor(requireContext(), R.color.important_for_content)).outerColor(ContextCompat.getColor(requireContext(), R.color.colorW3)).format()
        val priceSpannable = buildTopFlagSpannable(tv_exchange_goods_orgin_price.context, mGoodsBean)
        tv_exchange_goods_orgin_price.text = priceSpannable.append(colorPharse)

        val nowPrice = getString(R.string.goods_now_price_format, ShopUtils.convertPriceToStr(context, payedMoney))
        bt_buy_origin.textSize = 10f
        bt_buy_origin.text = nowPrice

        tv_exchange_sale_num.text = getString(R.string.sale_num_format, ConvertUtils.numberConvert(mGoodsBean.orders_count.toInt()))

        // Shows paid freight or the free-freight label. Purchase limits from getGoodsLimitTip are
        // appended after a " · " separator.
        var freightStr = if (mGoodsBean.freight > 0) getString(R.string.freight_format_with_dot_on_member, ShopUtils.convertPriceToStr(requireContext(), mGoodsBean.freight.toLong())) else getString(R.string.free_frieght)

        val otherLimit = SendGoodsFragment.getGoodsLimitTip(requireContext(), mGoodsBean.order_min_qty, mGoodsBean.buy_limit_days, mGoodsBean.buy_limit_qty, "")
        if (otherLimit.isNotEmpty()) {
            freightStr += "  ·  $otherLimit"
        }

        val tvExchangeOthreDes = tv_exchange_othre_des
        // Only the seller sees the inventory breakdown, on a new line. An empty breakdown adds
        // nothing.
        if (mGoodsBean.user_id != 0L && AppApplication.getCurrentUserId() == mGoodsBean.user_id) {
            val inventory = buildInventoryText()
            freightStr += (if (inventory.isNotEmpty()) "\n$inventory" else null) ?: ""
        }
        tvExchangeOthreDes.text = freightStr
    }

    override fun getBodyLayoutId(): Int {
        return R.layout.fragment_goods_detail_container
    }


    /**
     * Replaces the bean, redraws the header, then passes the new data to the detail tab if slot 0
     * holds a GoodsDetailFragment.
     */
    override fun updateCurrentGoods(data: GoodsBean, isNeedInitViewPager: Boolean, isNeedRefreshBanner: Boolean) {
        mGoodsBean = data
        refreshGoodsHeader(isNeedInitViewPager, isNeedRefreshBanner)
        if (tsViewPagerAdapter.fragmens != null && tsViewPagerAdapter.fragmens[0] != null && tsViewPagerAdapter.fragmens[0] is GoodsDetailFragment) {
            (tsViewPagerAdapter.fragmens[0] as GoodsDetailFragment).updateGoods(mGoodsBean)
        }
    }

    /**
     * Reacts to the comment sheet's drag. Because of the exact float comparisons, only the fully
     * collapsed (0) and fully expanded (1) offsets do anything.
     */
    @Suppress("DEPRECATION")
    inner class BottomSheetCallback : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            if (slideOffset == 0.0f) {
                onCommentHide()
                if (mCommentFragment != null) {
                    mCommentFragment!!.onSheetCollapsed()
                }
            } else if (slideOffset == 1.0f) {
                if (mCommentFragment != null) {
                    mCommentFragment!!.onSheetExpanded()
                }
            }
        }

        /**
         * When the sheet is hidden, the fragment is hidden through the same manager that added it.
         * commitAllowingStateLoss avoids an exception if state has already been saved.
         */
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (mCommentFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                val fragmentManager = fragmentManager
                if (fragmentManager != null) {
                    val transaction = fragmentManager.beginTransaction()
                    transaction.hide(mCommentFragment!!)
                    transaction.commitAllowingStateLoss()
                }

            }
        }
    }

    /**
     * An open comment sheet takes the back press first. Then, if the banner has video, the back
     * press goes to banner page 0 and its answer is returned without reaching super.
     */
    override fun onBackPressed(): Boolean {
        if (mCommentFragment != null && mCommentFragment!!.isAdded && mCommentFragment!!.isVisible) {
            mCommentFragment?.hideSheet()
            return true
        }
        if (mGoodsBean.photos != null && hasVideoMedia()) {
            return mBannerFragments[0].onBackPressed()
        }
        return super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes results on to the photo selector so photos picked for an image dynamic reach
        // getPhotoSuccess.
        photoSelector?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Dismisses every popup and cuts the sheet callback. Cancelling the tip animation stops the
     * fade loop from running its end actions against a destroyed view.
     */
    override fun onDestroyView() {
        dismissPop(optionsPopup)
        dismissPop(mAction)
        dismissPop(publishPopup)
        dismissPop(payReadingPopup)
        mCommentFragment?.setBottomSheetCallback(null)
        mCommentFragment = null
        ll_goods_buy_tip.animate()?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        refreshGoodsData()
    }

    /**
     * Runs on every resume, so the cart count and goods data are fresh after returning from cart,
     * order or edit screens.
     */
    open fun refreshGoodsData() {
        mPresenter.getShoppingCartCount()
        mPresenter.updateCurrentGoods(mGoodsBean, false, false, mGoodsBean.photos == null || mGoodsBean.photos.isEmpty())
    }

    override fun snackViewDismissWhenTimeOut(
        prompt: Prompt,
        message: String
    ) {
        // The delete flow is detected by matching the message against delete_success. Only that
        // success snackbar closes the screen when it times out.
        super.snackViewDismissWhenTimeOut(prompt, message)
        // 删除商品成功
        if (mActivity != null && prompt == Prompt.SUCCESS && getString(R.string.delete_success) == message) {
            mActivity.finish()
        }
    }

    /**
     * dynamicType 0 is the image dynamic, matching entry id 0 in the publish popup. The goods is
     * attached so the new dynamic links to it.
     */
    override fun getPhotoSuccess(photoList: List<ImageBean>) {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.setDynamicPrePhotos(photoList)
        sendDynamicDataBean.dynamicType = 0
        sendDynamicDataBean.goodsBean = mGoodsBean
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    override fun getPhotoFailure(errorMsg: String) {

    }

    /**
     * The request page name is a static value set before opening the selector. Checking it means
     * only this screen forwards the result, passed on as REQUEST_CODE_SELECTOR with RESULT_OK.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    fun sendDynamicPhotFirstOpenSendDynamicPage(data: Intent) {
        if (photoSelector != null && GoodsDetailContainerFragment::class.java.simpleName == PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME) {
            photoSelector!!.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data)
        }
    }

    /**
     * 跳转个人中心
     */
    private fun onAvatarClick() {
        PersonalCenterFragment.startToPersonalCenter(
            context,
            mGoodsBean.user
        )
    }

    override fun useEventBus(): Boolean {
        return true
    }

    /**
     * No lower bound is applied. updateCommentCount shows the plain label for any count of 0 or
     * less.
     */
    fun decrementCommentCount() {
        mGoodsBean.comments_count -= 1
        updateCommentCount()
    }

    /**
     * 切换到指定页并增加评论数
     */
    fun onCommentAdded(position: Int) {
        if (position >= 0 && position <= mVpFragment.childCount - 1) {
            mVpFragment.setCurrentItem(position, false)
            mGoodsBean.comments_count += 1
            updateCommentCount()
        }
    }

    /**
     * For example, 0 shows the plain comment label, and 12 shows the count formatted by
     * numberConvert.
     */
    private fun updateCommentCount() {
        tv_tab_comment.text = if (mGoodsBean.comments_count <= 0L) {
            getString(R.string.goods_comment)
        } else {
            getString(R.string.comment_num_format, ConvertUtils.numberConvert(mGoodsBean.comments_count.toInt()))
        }
    }

    override fun onCommentHide() {
    }

    /**
     * Tourists stop here. Otherwise the presenter decides whether commenting is allowed, and
     * goSendComment is the View callback that opens the publish menu.
     */
    private fun handleCommentClick() {
        // 检测是否是游客身份
        val isTourist = mPresenter.handleTouristControl()
        if (isTourist) {
            return
        }
        // 首先检查一下是否可以评论
        mPresenter.checkCanComment(mGoodsBean)

    }

    override fun goSendComment() {
        initPublishPopWindow()
    }

    /**
     * The photo selector is built once through its Dagger component, and the popup is built once
     * and shown again on later calls.
     */
    private fun initPublishPopWindow() {
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent.builder()
                .photoSeletorImplModule(PhotoSeletorImplModule(this, this, 0))
                .build()
                .photoSelectorImpl()
        }
        if (publishPopup != null) {
            publishPopup!!.show()
            return
        }
        // Item ids pick the branch in the click handler: 1 is text, 0 is image, 2 is video. The
        // grid has one column per item.
        val data = ArrayList<HomeTopClassifyBean>()
        data.add(HomeTopClassifyBean().apply {
            name = getString(R.string.send_word_dynamic)
            iconRes = R.mipmap.post_text
            id = 1
        })
        data.add(HomeTopClassifyBean().apply {
            name = getString(R.string.send_image_dynamic)
            iconRes = R.mipmap.ico_pub_picture
            id = 0
        })
        data.add(HomeTopClassifyBean().apply {
            name = getString(R.string.send_vidoe)
            iconRes = R.mipmap.ico_pub_video
            id = 2
        })
        publishPopup = RecyclerViewPopForLetter.builder()
            .isOutsideTouch(true)
            .asGrid(data.size)
            .title(getString(R.string.publish))
            .itemSpacing(resources.getDimensionPixelSize(R.dimen.spacing_large))
            .showCancle(false)
            .bgRes(R.drawable.bg_share_pop)
            .iFocus(false)
            .with(mActivity)
            .adapter(object : CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, data) {
                override fun convert(holder: ViewHolder, t: HomeTopClassifyBean, position: Int) {
                    holder.setImageResource(R.id.iv_share_type_image, t.iconRes)
                    holder.setText(R.id.iv_share_type_name, t.name)
                    RxView.clicks(holder.convertView)
                        .throttleFirst(1, TimeUnit.SECONDS)
                        .subscribe({
                            when (t.id) {
                                0 -> {
                                    // Records this class as the requester so the EventBus handler
                                    // accepts the result. Up to 9 photos can be picked.
                                    PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = GoodsDetailContainerFragment::class.java.simpleName
                                    photoSelector!!.getPhotoListFromSelector(9, null)
                                }
                                1 -> sendWordDynamic()
                                // Video needs the permissions from videoPublishPermissions and at
                                // least 1000 from getSDCardAvailableSize. A saved draft under
                                // "video_dynamic" whose file still exists is reopened with this
                                // goods attached. Otherwise the video picker opens.
                                2 -> mRxPermissions.request(*AppPermissionManager.videoPublishPermissions())
                                    .subscribe { granted ->
                                        if (granted!!) {
                                            if (DeviceUtils.getSDCardAvailableSize() >= 1000L) {
                                                val sendDynamicDataBean = SharePreferenceUtils.getObject(mActivity, "video_dynamic", SendDynamicDataBean::class.java)
                                                if (checkVideoDraftExists(sendDynamicDataBean)) {
                                                    sendDynamicDataBean.goodsBean = mGoodsBean
                                                    SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
                                                } else {
                                                    VideoSelectActivity.startForGoods(mActivity, false, mGoodsBean)
                                                }
                                            } else {
                                                showSnackErrorMessage(getString(R.string.storage_no_free))
                                            }
                                        } else {
                                            showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion))
                                        }
                                    }
                            }
                            // Hides the menu straight after any choice, without waiting for the
                            // permission result.
                            publishPopup?.hide()
                        }, { e -> e.printStackTrace() })
                }
            })
            .iFocus(true)
            .build()
        publishPopup?.show()
    }

    /**
     * 本地视频草稿是否存在
     */
    private fun checkVideoDraftExists(sendDynamicDataBean: SendDynamicDataBean?): Boolean {
        // A null draft counts as missing. Otherwise the draft exists only if the file at
        // videoInfo.path exists.
        return if (sendDynamicDataBean != null) FileUtils.isFileExists(sendDynamicDataBean.videoInfo.path) else false
    }

    /**
     * dynamicType 1 is the text-only dynamic, matching popup entry id 1.
     */
    private fun sendWordDynamic() {
        val sendDynamicDataBean = SendDynamicDataBean()
        sendDynamicDataBean.dynamicBelong = 0
        sendDynamicDataBean.dynamicType = 1
        sendDynamicDataBean.goodsBean = mGoodsBean
        SendDynamicActivity.startToSendDynamicActivity(context, sendDynamicDataBean)
    }

    /**
     * Builds the more menu from ownership and admin rights. For example, a non-admin owner of live
     * goods gets edit, delete and take-down. An admin on someone else's globally pinned goods gets
     * delete, unpin-global, pin-category and admin take-down. The list goes to presenter.share
     * together with the share targets.
     */
    private fun showMoreActions() {
        val isMine = mGoodsBean.user_id == AppApplication.getCurrentUserId()
        val hasShopAdmin = TSUerPerMissonUtil.getInstance().hasShopAdmin()
        val canDelete = isMine || hasShopAdmin
        val isTopToAll = !mGoodsBean.topped_at.isNullOrEmpty()
        val isTopToClassify = !mGoodsBean.category_topped_at.isNullOrEmpty()
        val isDeleted = !mGoodsBean.deleted_at.isNullOrEmpty()
        val list = ArrayList<UmengSharePolicyImpl.ShareBean>()
        if (isMine) {
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_eidt, getString(R.string.edit), Share.EDIT))
        }
        if (canDelete) {
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det, getString(R.string.delete), Share.DELETE))
        }
        if (!isMine && !hasShopAdmin) {
            list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_report, getString(R.string.report), Share.REPORT))
        }
        if (hasShopAdmin) {
            if (isTopToAll) {
                list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_cancle_top, getString(R.string.cancel_goods_top_to_all), Share.CANCEL_TOP_TO_ALL))
            } else {
                list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_top, getString(R.string.goods_top_to_all), Share.TOP_TO_ALL))
            }
            if (isTopToClassify) {
                list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_cancle_top, getString(R.string.cancel_goods_top_to_classify), Share.CANCEL_TOP_TO_CLASSIFY))
            } else {
                list.add(UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_top, getString(R.string.goods_top_to_classify), Share.TOP_TO_CLASSIFY))
            }
        }
        val isAdminDown = !mGoodsBean.adminDeletedTime.isNullOrEmpty()
        if (hasShopAdmin) {
            list.add(UmengSharePolicyImpl.ShareBean(
                if (isAdminDown) R.mipmap.detail_share_shangjia else R.mipmap.detail_share_xiajia,
                getString(if (isAdminDown) R.string.goods_admin_up else R.string.goods_admin_down),
                if (isAdminDown) Share.GOODS_ADMIN_UP else Share.GOODS_ADMIN_DOWN
            ))
        }
        // Owners can put the goods up or take it down themselves only while an admin has not taken
        // it down.
        if (isMine && !isAdminDown) {
            list.add(
                if (isDeleted) UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_shangjia, getString(R.string.goods_up), Share.GOODS_UP)
                else UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_xiajia, getString(R.string.goods_down), Share.GOODS_DOWN)
            )
        }
        mPresenter.share(mGoodsBean, list)
    }

    /**
     * Ignores a null dynamic or a null id. The listeners and a new BottomSheetCallback are set
     * again on each call.
     */
    override fun showCommentView(
        dynamicDetailBean: DynamicDetailBean?,
        position: Int,
        onCommentCountUpdateListener: CommentFragment.OnCommentCountUpdateListener
    ) {
        if (dynamicDetailBean == null || dynamicDetailBean.id == null) {
            return
        }


        if (mCommentFragment == null) {
            val bundle = Bundle()
            bundle.putParcelable("dynamic", dynamicDetailBean)
            mCommentFragment = DynamicCommentFragment.newInstance(bundle)
        } else {
            mCommentFragment!!.setDynamic(dynamicDetailBean)
        }

        mCommentFragment!!.setOnCommentCountUpdateListener(onCommentCountUpdateListener)
        mCommentFragment!!.setOnCommentHideListener(this)
        mCommentFragment!!.setBottomSheetCallback(BottomSheetCallback())

        val fm = fragmentManager
        if (fm != null) {
            // The first time, the fragment is added to R.id.comment_content. Later calls show it,
            // reload it only for a different dynamic, and expand the sheet.
            if (!mCommentFragment!!.isAdded) {
                val transaction = fm.beginTransaction()
                transaction.add(R.id.comment_content, mCommentFragment!!)
                transaction.commit()
            } else {
                val transaction = fm.beginTransaction()
                transaction.show(mCommentFragment!!)
                transaction.commit()
                if (dynamicDetailBean.id == null || mLastDynamicId != dynamicDetailBean.id) {
                    mCommentFragment!!.updateDynamic(dynamicDetailBean)
                }
                mCommentFragment!!.expandSheet()
            }

            // Recorded only when a fragment manager was available.
            mLastDynamicId = dynamicDetailBean.id!!
        }
    }

    override fun getGoodsBean(): GoodsBean {
        return mGoodsBean
    }

    override fun showLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.VISIBLE
        (iv_goods_detail_refresh.drawable as AnimationDrawable).start()
    }

    override fun hideLeftTopLoading() {
        iv_goods_detail_refresh.visibility = View.GONE
        (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
    }

    /**
     * Only runs once detailBehavior exists. The indicator becomes INVISIBLE, so it keeps its
     * layout space, unlike the GONE used elsewhere.
     */
    fun finishRefresh() {
        if (detailBehavior != null) {
            detailBehavior!!.stopRefreshing()
            (iv_goods_detail_refresh.drawable as AnimationDrawable).stop()
            iv_goods_detail_refresh.visibility = View.INVISIBLE
        }
    }

    override fun getTabChoosedTextSize(): Int {
        return R.dimen.size_content_comment
    }

    /**
     * The buyer tip starts only with a non-empty list and a non-zero order count. showLastBuyerTip
     * indexes into data.
     */
    override fun showGoodsBuedOrderSubtitles(data: List<UserInfoBean>) {
        if (!data.isEmpty() && mGoodsBean.orders_count != 0L) {
            showLastBuyerTip(0, data)
        }
    }

    /**
     * Caches the config, so later applyGoodsTypeSetup calls on member goods skip the fetch.
     */
    override fun getVipConfigSuccess(data: VipConfigBean) {
        vipConfig = data
        updateMemberPriceUi(data)
    }

    override fun setUseRewardSuccessView(): Boolean {
        return true
    }

    /**
     * Score goods never update the cart badge.
     */
    override fun updateShoppingCartCount(data: ShoppingCartCountBean) {
        if ("score" != mGoodsBean.type) {
            mShoppingCartBadge.setBadgeCount(data.count)
        }
    }

    override fun checkBuyConditionSuccess(
        data: GoodsBean,
        isFromOrigin: Boolean,
        isAddShoppingCart: Boolean,
        fullCondition: Boolean
    ) {
        // Deleted goods only show a warning. Otherwise, when a limit is known, a limit notice is
        // shown. If not, the buy flow continues.
        if (TextUtils.isEmpty(data.deleted_at)) {
            if (fullCondition || ShopUtils.checkGoodsConditionShow(data)) {
                val tip: String = ShopUtils.getBuyGoodsConditionWithDoneTip(context, data)
                showGoodsBuyLimitPop(tip)
            } else {
                goBuyGoodsPage(isFromOrigin, isAddShoppingCart)
            }
        } else {
            showSnackWarningMessage(getString(R.string.goods_had_deleted))
        }
    }

    /**
     * Replaces the bean without redrawing the screen.
     */
    override fun updateCurrentGoodsData(mGoodsBean: GoodsBean) {
        this.mGoodsBean = mGoodsBean
    }

    /** An order's snapshot of the goods; the snapshot screen shows it, the detail screen only keeps it. */
    override fun getSnapshotSuccessed(data: GoodsBean) {
        mGoodsBean = data
    }

    /**
     * Asks for confirmation first, then passes the admin flag so the presenter can use admin
     * deletion.
     */
    override fun deleteGoods() {
        showDeleteTipPopupWindow(
            getString(R.string.delete_goods),
            {
                val hasShopAdmin = TSUerPerMissonUtil.getInstance().hasShopAdmin()
                mPresenter.deleteGoods(mGoodsBean, hasShopAdmin)
            },
            true
        )
    }

    /**
     * Shows the overlay under the toolbar (see the margins set in initView) and switches the
     * toolbar to white with a black back icon.
     */
    override fun goodsHasBeDeleted() {
        setToolBarLeftImage(R.mipmap.ico_title_back_black, R.color.black)
        rl_toolbar.setBackgroundResource(R.color.white)
        fl_deleted.visibility = View.VISIBLE

    }

    override fun reportGoods() {
        // Null or empty photos throw, and the exception leaves an empty image url. mGoodsBean.id
        // must be non-null.
        var firstImageUrl: String
        try {
            firstImageUrl = mGoodsBean.photos[0].image.url
        } catch (e: Exception) {
            e.printStackTrace()
            firstImageUrl = ""
        }

        ReportActivity.startReportActivity(
                context,
                ReportResourceBean(
                        mGoodsBean.user,
                        "" + mGoodsBean.id!!,
                        mGoodsBean.title,
                        firstImageUrl,
                        mGoodsBean.top_text,
                        ReportType.GOODS
                )
        )
    }

    /**
     * Live goods (neither admin-removed nor deleted) show the buy buttons when in stock and the
     * out-of-stock button when not. Removed goods show that button with the off-shelf text. The
     * out-of-stock case leaves its text as it is.
     */
    override fun handleGoodsUpOrDownCallBack() {
        if (mGoodsBean.adminDeletedTime.isNullOrEmpty() && mGoodsBean.deleted_at.isNullOrEmpty()) {
            if (hasStock()) {
                ll_buy_button_container.visibility = View.VISIBLE
                bt_not_enough.visibility = View.GONE
            } else {
                ll_buy_button_container.visibility = View.GONE
                bt_not_enough.visibility = View.VISIBLE
            }
        } else {
            ll_buy_button_container.visibility = View.GONE
            bt_not_enough.visibility = View.VISIBLE
            bt_not_enough.text = getString(R.string.had_down)
        }
    }

    /**
     * 是否还有库存
     */
    fun hasStock(): Boolean {
        if (!mGoodsBean.sku.isNullOrEmpty()) {
            return mGoodsBean.sku.any { it.inventory > 0 }
        }
        return (mGoodsBean.inventory ?: 0) > 0
    }

    /**
     * Only entries with an image and no video count. Both media checks iterate photos, which must
     * be non-null.
     */
    fun hasImageMedia(): Boolean {
        for (bean in mGoodsBean.photos) {
            if (bean.video == null && bean.image != null) {
                return true
            }
        }
        return false
    }

    fun hasVideoMedia(): Boolean {
        for (bean in mGoodsBean.photos) {
            if (bean.video != null) {
                return true
            }
        }
        return false
    }

    /**
     * 跳转编辑商品
     */
    override fun editGoods() {
        // Passes REQUEST_EDIT_GOODS to the edit screen. The goods_updated event below refreshes
        // this screen after an edit.
        SendGoodsActivity.startForEditResult(mActivity, mGoodsBean, REQUEST_EDIT_GOODS)
    }

    /**
     * Handles only the goods shown here. The event bean's id must be non-null. The banner is
     * rebuilt, but the tab pager is not.
     */
    @Subscriber(tag = "goods_updated")
    fun goodsEdited(goodsBean: GoodsBean?) {
        if (goodsBean != null && mGoodsBean.id == goodsBean.id!!) {
            updateCurrentGoods(goodsBean, false, true)
        }

    }

    /**
     * 检查购买条件，需要时交给服务端校验
     */
    fun checkBuyConditionIsOk(isFromOrigin: Boolean = false, isAddShoppingCart: Boolean = false) {
        val showAlert = ShopUtils.checkGoodsConditionShow(mGoodsBean)
        if (!showAlert) {
            checkBuyConditionSuccess(
                mGoodsBean,
                isFromOrigin,
                isAddShoppingCart
            )
        } else {
            mPresenter.checkBuyCondition(mGoodsBean, isFromOrigin, isAddShoppingCart)
        }
    }

    fun goBuyGoodsPage(isFromOrigin: Boolean, isAddShoppingCart: Boolean = false) {
        // The cart path shows the buying notice first, when the goods has one. Only its right
        // button continues to option selection, and the left button closes it without doing
        // anything.
        if (isAddShoppingCart) {
            if (!mGoodsBean.buying_read.isNullOrEmpty()) {
                val buyingRead: String = mGoodsBean.buying_read
                showBuyingReadingPop(buyingRead, object : PayReadingPopWindow.CenterPopWindowItemClickListener {
                    override fun onLeftClicked() {
                    }

                    override fun onRightClicked() {
                        showChooseOptionsPop()
                    }
                })
            } else {
                showChooseOptionsPop()
            }
        } else {
            // The order screen reads the goods from "goods_data" and the source flag from
            // "is_origin".
            val intent = Intent(mActivity, GoodsOrderActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("goods_data", mGoodsBean)
            bundle.putBoolean("is_origin", isFromOrigin)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    private fun showBuyingReadingPop(des: String, listener: PayReadingPopWindow.CenterPopWindowItemClickListener) {
        // Each call replaces payReadingPopup, and onDestroyView dismisses it through this field.
        payReadingPopup = PayReadingPopWindow.builder()
            .isFocus(false)
            .desStr(des)
            .isOutsideTouch(true)
            .with(activity)
            .buildCenterPopWindowItem1ClickListener(listener)
            .build()
        payReadingPopup!!.show()
    }

    private fun showGoodsBuyLimitPop(tipStr: String) {
        mAction = ActionPopupWindow.builder()
            .desStr(tipStr)
            .bottomStr(getString(R.string.get_it))
            .isOutsideTouch(true)
            .isFocus(true)
            .with(activity)
            .bottomClickListener { mAction!!.hide() }
            .build()
        mAction!!.show()
    }

    private fun showChooseOptionsPop() {
        // With SKUs, the user picks one option at their user price, and the first selected
        // option's name goes to the cart. An empty pick only warns. Without SKUs, the goods is
        // added with no option. The current auth and its user must be non-null here.
        if (mGoodsBean.sku != null && !mGoodsBean.sku.isEmpty()) {
            optionsPopup = ChooseOptionsPopWindwow.builder()
                .with(mActivity)
                .bindData(mGoodsBean.sku)
                .currentPrice(GoodsBean.getUserPrice(mGoodsBean, AppApplication.currentAuth().user))
                .isMultipleChoose(false)
                .setOnSureClickListener {
                    if (!it.isEmpty()) {
                        handleAddtoShoppingCart((it[0] as GoodsOptionBean).name)
                        optionsPopup?.dismiss()
                    } else {
                        showSnackWarningMessage(getString(R.string.please_choose_options))
                    }
                }
                .build()
            optionsPopup?.show()
            return
        }
        handleAddtoShoppingCart(null)
    }

    fun handleAddtoShoppingCart(option: String? = null) {
        // Adds the minimum order quantity when it is positive, otherwise 1, so order_min_qty 3
        // adds 3. A null id is sent as 0.
        mPresenter.addToShoppingCart(mGoodsBean.id ?: 0L, if (mGoodsBean.order_min_qty > 0) mGoodsBean.order_min_qty else 1, option)
    }

    override fun updateCollection(isLiked: Boolean) {
        mGoodsBean.isLiked = isLiked
        refreshCollectState()
    }

    override fun setToolBarLeftImage(resImg: Int) {
        iv_back.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg))

    }

    /**
     * Skips the more icon while it is hidden, so tinting from alphaChange never changes a button
     * that has no click handler.
     */
    override fun setToolBarRightImage(resImg: Int) {
        if (iv_more.visibility != View.VISIBLE) {
            return
        }
        iv_more.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg))

    }

    override fun setToolBarLeftImage(resImg: Int, color: Int) {
        iv_back.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg, color))
    }

    /**
     * iv_share is the icon to the left of the more button.
     */
    override fun setToolBarRightLeftImage(resImg: Int, color: Int) {
        iv_share.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg, color))
    }

    override fun setToolBarRightImage(resImg: Int, color: Int) {
        if (iv_more.visibility != View.VISIBLE) {
            return
        }
        iv_more.setImageDrawable(UIUtils.getCompoundDrawables(context, resImg, color))
    }

    /**
     * Returns a resource id, not a pixel value, like getTabChoosedTextSize.
     */
    override fun setDefaultTabLineHeight(): Int {
        return R.integer.line_height
    }

    override fun usePermisson(): Boolean {
        return true
    }

    /**
     * Set by initBanner. The banner tab handlers in initListener read it.
     */
    lateinit var vpBannerFragment: ViewPager

    private lateinit var bannerViewPagerAdapter: TSViewPagerAdapter

    /**
     * Null until the app config cache or getVipConfigSuccess supplies it.
     */
    var vipConfig: VipConfigBean? = null

    /**
     * Currency name from the presenter, used as the gold label in the exchange price row.
     */
    var goldName: String? = null

    private var optionsPopup: ChooseOptionsPopWindwow? = null

    private var photoSelector: PhotoSelectorImpl? = null

    /**
     * 支付/阅读弹出框
     */
    private var payReadingPopup: PayReadingPopWindow? = null

    private var publishPopup: RecyclerViewPopForLetter? = null

    /**
     * Updated by the tab pager's page listener. doRefresh indexes the adapter's fragments with it.
     */
    var currentTabPosition: Int = 0

    var detailBehavior: GoodsDetailBehavior? = null

    /**
     * 轮播展示最近购买的用户
     */
    fun showLastBuyerTip(index: Int, data: List<UserInfoBean>) {
        var position = index
        if (index >= data.size || index >= mGoodsBean.orders_count) {
            position = 0
        }
        val userInfoBean = data[position]

        ImageUtils.loadCircleUserHeadPic(userInfoBean, iv_last_goods_buy_user_avatar)

        tv_goods_buy_tip.text = getString(R.string.goods_order_subtitles_format, userInfoBean.name, TimeUtils.getTimeFriendlyNormal(userInfoBean.updated_at))

        ll_goods_buy_tip.animate().alpha(1f).setDuration(500).setStartDelay(4000).withEndAction { showBuyTipAnimation(position, data) }.start()
    }

    private fun showBuyTipAnimation(index: Int, data: List<UserInfoBean>) {
        ll_goods_buy_tip.animate().alpha(0f).setDuration(500).setStartDelay(2200).withEndAction { showNextBuyUserTip(index, data) }.start()
    }

    private fun showNextBuyUserTip(index: Int, data: List<UserInfoBean>) {
        showLastBuyerTip(index + 1, data)
    }

    /**
     * Switches the price area to member mode, then works out the tier rows. Each enabled tier
     * shows its price (null counts as 0) and the saving over market price, never below 0. For
     * example, market 10000 with low 8000 saves 2000, and low 12000 saves 0.
     */
    fun updateMemberPriceUi(priceConfig: VipConfigBean) {
        updateMemberBuyButton()
        ll_exchange_goods_price_container.visibility = View.GONE
        ll_member_goods_price_container.visibility = View.VISIBLE

        val save = mGoodsBean.getSaveMoney(priceConfig)
        val priceTip: String
        // With the VIP switch off, the tip shows the market price but not the saving from
        // getSaveMoney.
        if (priceConfig.isVipSwitch) {
            priceTip = getString(R.string.member_price_tip_format, ShopUtils.convertPriceToStr(requireContext(), mGoodsBean.market_price), ShopUtils.convertPriceToStr(requireContext(), save))
        } else {
            priceTip = getString(R.string.member_price_close_vip_tip_format, ShopUtils.convertPriceToStr(requireContext(), mGoodsBean.market_price))
        }
        val orginPrice = ColorPhrase.from(priceTip).withSeparator("[]").innerColor(ContextCompat.getColor(requireContext(), R.color.important_for_content)).outerColor(ContextCompat.getColor(requireContext(), R.color.colorW3)).format()
        val priceSpannable = buildTopFlagSpannable(tv_member_goods_orgin_price.context, mGoodsBean)
        tv_member_goods_orgin_price.text = priceSpannable.append(orginPrice)

        tv_member_sale_num.text = getString(R.string.sale_num_format, ConvertUtils.numberConvert(mGoodsBean.orders_count.toInt()))

        // Without freight, this line shows the member-exclusive label instead of a free-freight
        // label.
        var freightStr = if (mGoodsBean.freight > 0) getString(R.string.freight_format_with_dot, ShopUtils.convertPriceToStr(requireContext(), mGoodsBean.freight.toLong())) else getString(R.string.member_exclusive)

        val otherLimit = SendGoodsFragment.getGoodsLimitTip(requireContext(), mGoodsBean.order_min_qty, mGoodsBean.buy_limit_days, mGoodsBean.buy_limit_qty, "")
        if (otherLimit.isNotEmpty()) {
            freightStr += "  ·  $otherLimit"
        }
        val tvExchangeOthreDes = tv_member_othre_des
        if (mGoodsBean.user_id != 0L && AppApplication.getCurrentUserId() == mGoodsBean.user_id) {
            val inventory = buildInventoryText()
            freightStr += (if (inventory.isNotEmpty()) "\n$inventory" else null) ?: ""
        }
        tvExchangeOthreDes.text = freightStr


        if (priceConfig.isVipSwitch && priceConfig.config?.low?.enable == true) {
            ll_member_low.visibility = View.VISIBLE
            val extra = mGoodsBean.extra
            val priceLow = extra?.low
            val low = priceLow ?: 0
            tv_member_low.text = ShopUtils.convertPriceDisplay(requireContext(), low.toLong())

            var saveMoneyLow = mGoodsBean.market_price - low
            if (saveMoneyLow < 0) {
                saveMoneyLow = 0
            }
            tv_member_low_tip.text = getString(R.string.member_card_save_money_format, priceConfig.config.low.name, ShopUtils.convertPriceToStr(requireContext(), saveMoneyLow))
        } else {
            ll_member_low.visibility = View.GONE
        }

        if (priceConfig.isVipSwitch && priceConfig.config?.middle?.enable == true) {
            ll_member_middle.visibility = View.VISIBLE
            val extra = mGoodsBean.extra
            val priceMiddle = extra?.middle
            val middle = priceMiddle ?: 0
            tv_member_middle.text = ShopUtils.convertPriceDisplay(requireContext(), middle.toLong())

            var saveMoneyMiddle = mGoodsBean.market_price - middle
            if (saveMoneyMiddle < 0) {
                saveMoneyMiddle = 0
            }
            tv_member_middle_tip.text = getString(R.string.member_card_save_money_format, priceConfig.config.middle.name, ShopUtils.convertPriceToStr(requireContext(), saveMoneyMiddle))
        } else {
            ll_member_middle.visibility = View.GONE
        }
    }

    /**
     * Writes a title line, one line per SKU with a 1-based index and its inventory, then the
     * total. For example, SKUs A:2 and B:5 give lines for 1 A 2, 2 B 5, and a total of 7. Without
     * SKUs, only the total line is written, using inventory or 0.
     */
    fun buildInventoryText(): CharSequence {
        val sb = mutableListOf<String>()
        sb.add(getString(R.string.goods_detail_inventory_title))
        if (!mGoodsBean.sku.isNullOrEmpty()) {
            var sum = 0
            sb.addAll(mGoodsBean.sku?.mapIndexed { index, item ->
                sum += (item?.inventory ?: 0)
                getString(R.string.goods_detail_sku_inventory_format, index + 1, item?.name ?: "", item?.inventory ?: 0)
            } ?: mutableListOf())

            sb.add(getString(R.string.goods_detail_sum_inventory_format, sum))
        } else {
            sb.add(getString(R.string.goods_detail_sum_inventory_format, mGoodsBean.inventory ?: 0))
        }

        return sb.joinToString("\n")
    }

    /**
     * 全局、分类、用户置顶标识
     */
    open fun buildTopFlagSpannable(context: Context, goodsBean: GoodsBean): SpannableStringBuilder {
        val spannableStringBuilder = SpannableStringBuilder()
        var topIndex = spannableStringBuilder.length
        val isTopGlobal: Boolean = !TextUtils.isEmpty(goodsBean.topped_at)
        val isTopCategory: Boolean = !TextUtils.isEmpty(goodsBean.category_topped_at)
        val isTopUser: Boolean = !TextUtils.isEmpty(goodsBean.user_topped_at)

        if (isTopGlobal) {
            spannableStringBuilder.append(getString(R.string.dynamic_top_flag))
            val topColor = ContextCompat.getColor(context, R.color.goods_list_global_pinned_color)
            val mTopDrawable = GradientDrawable()
            mTopDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            mTopDrawable.setShapeEnum(Shape.RECTANGLE)
            mTopDrawable.setShapeSolidColor(Color.argb(31, Color.red(topColor), Color.green(topColor), Color.blue(topColor)))
            mTopDrawable.cornerRadius = resources.getDimensionPixelSize(R.dimen.spacing_small_3dp).toFloat()
            val topSpan = TextImageSpan.textImageSpan(mTopDrawable) {
                textColor = topColor
                textSize = resources.getDimension(R.dimen.goods_flag)
            }
            spannableStringBuilder.setSpan(topSpan, topIndex, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        topIndex = spannableStringBuilder.length
        if (isTopCategory) {
            val topColor = ContextCompat.getColor(context, R.color.goods_list_category_pinned_color)
            spannableStringBuilder.append(context.getString(R.string.dynamic_top_flag))

            val mTopDrawable = GradientDrawable()
            mTopDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            mTopDrawable.setShapeEnum(Shape.RECTANGLE)
            mTopDrawable.setShapeSolidColor(Color.argb(38, Color.red(topColor), Color.green(topColor), Color.blue(topColor)))
            mTopDrawable.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.spacing_small_3dp).toFloat()
            val topSpan = TextImageSpan.textImageSpan(mTopDrawable) {
                textColor = topColor
                textSize = resources.getDimension(R.dimen.goods_flag)
            }
            spannableStringBuilder.setSpan(topSpan, topIndex, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        topIndex = spannableStringBuilder.length
        if (isTopUser) {
            val topColor = ContextCompat.getColor(context, R.color.goods_detail_user_pinned_color)
            spannableStringBuilder.append(context.getString(R.string.dynamic_top_flag))
            val mTopDrawable = GradientDrawable()
            mTopDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            mTopDrawable.setShapeEnum(Shape.RECTANGLE)
            mTopDrawable.setShapeSolidColor(Color.argb(38, Color.red(topColor), Color.green(topColor), Color.blue(topColor)))
            mTopDrawable.cornerRadius = context.resources.getDimensionPixelSize(R.dimen.spacing_small_3dp).toFloat()
            val topSpan = TextImageSpan.textImageSpan(mTopDrawable) {
                textColor = topColor
                textSize = resources.getDimension(R.dimen.goods_flag)
            }
            spannableStringBuilder.setSpan(topSpan, topIndex, spannableStringBuilder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return spannableStringBuilder
    }

    companion object {
        const val BANNER_VIDEO_TYPE = 0
        const val BANNER_IMAGE_TYPE = 1

        const val ACTION_SHOW = 0

        const val ACTION_HIDE = 1

        /**
         * Request code that editGoods passes to the edit-goods screen.
         */
        const val REQUEST_EDIT_GOODS = 1058

        /**
         * The bundle is expected to carry the goods under "bundle_data_goods", which initData
         * reads.
         */
        fun newInstance(bundle: Bundle?): GoodsDetailContainerFragment {
            val fragment = GoodsDetailContainerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
