/*
 * Hosts a user profile page: a collapsing header above a view pager that holds a single
 * PersonalCenterFragment, built from this fragment's own arguments. When onUserInfoUpdate is
 * called, the header is filled in (name, gender icon, tags, verification, location, chat and
 * follow buttons). For a blocked, blacked or disabled user, the pager is hidden and a tip is shown
 * instead. Follow clicks, back presses and retry are forwarded to page 0, and pull-to-refresh goes
 * to the current page. The app bar's PersonalCenterBehavior reports scroll alpha and refresh
 * events. A single DynamicCommentFragment is added lazily into comment_content and shown or hidden
 * as a bottom sheet, with currentDynamicId tracking which dynamic it shows.
 */
package com.ellevan.abcplus.modules.personal_center.container;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.data.source.repository.SystemRepository;
import com.ellevan.abcplus.modules.chat.ChatActivity;
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterContract;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.widget.MineCircleView;
import com.ellevan.abcplus.widget.coordinatorlayout.PersonalCenterBehavior;
import com.ellevan.abcplus.widget.popwindow.TSShowImageListPop;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding.view.RxView;
import com.evratix.baseproject.base.SystemConfigBean;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.base.TSViewPagerFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.common.utils.ColorPhrase;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.SkinUtils;
import com.evratix.common.utils.TextViewUtils;
import com.evratix.common.utils.UIUtils;
import com.evratix.commonconfig.utils.AndroidBug5497Workaround;
import com.evratix.common.mvp.i.IBasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PersonalCenterContainerFragment extends TSViewPagerFragment<IBasePresenter> implements DynamicFragment.OnCommentClickListener, CommentFragment.OnCommentHideListener, OnUserInfoChangeLisener {
    /**
     * Id of the dynamic last passed to showCommentView. It starts at 0 and decides whether an
     * already-added comment sheet must reload its content.
     */
    public long currentDynamicId;
    /**
     * comment fragment shown in a bottom sheet
     */
    public DynamicCommentFragment commentFragment;

    @BindView(R.id.al_appbar)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.iv_refresh)
    ImageView mIvRefresh;
    @BindView(R.id.fl_deleted)
    View mFlDeleted;
    @BindView(R.id.mine_mcv_view)
    MineCircleView mMineCircleView;// 我的社区
    @BindView(R.id.tv_dynamic_count)
    TextView mTvDynamicCount;
    @BindView(R.id.ll_dynamic_count_container)
    View mLlDynamicCountContainer;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.ll_chat_container)
    View mLlChatContainer;
    @BindView(R.id.bt_chat)
    TextView mBtChat;
    @BindView(R.id.bt_follow)
    TextView mBtFollow;
    @BindView(R.id.rl_toolbar)
    View mRlToolbar;
    @BindView(R.id.iv_more)
    ImageView mIvMore;
    @BindView(R.id.ll_line)
    View mLlineView;
    @BindView(R.id.iv_verify_icon)
    ImageView mIvCertify;
    @BindView(R.id.tv_verify)
    TextView mTvCertify;
    @BindView(R.id.tv_user_intro)
    TextView mTvUserIntro;
    @BindView(R.id.iv_head_icon)
    UserAvatarView mIvHeadIcon;
    @BindView(R.id.tv_circle_count)
    TextView mTvUserCircleCount;
    @BindView(R.id.iv_share)
    ImageView mIvShare;
    @BindView(R.id.tv_address)
    TextView mTvAddres;
    @BindView(R.id.ll_address)
    LinearLayout mLlAddress;
    @BindView(R.id.ll_verify)
    LinearLayout mLlCertify;
    @BindView(R.id.tv_user_disabled_tip)
    TextView mTvUserDisabledTip;
    @BindView(R.id.v_line_toolbar)
    View mVLineToolbar;
    @BindView(R.id.tv_user_name)
    TextView tv_user_name;
    @BindView(R.id.tv_name)
    TextView mTvToolbarCenter;
    @BindView(R.id.ll_user_tags)
    LinearLayout mLlUserTags;
    /**
     * Set only by onUserInfoUpdate. isCurrentUser dereferences it, so that method may only be
     * called after the first update.
     */
    public UserInfoBean userInfo;
    /**
     * Read from the app bar's layout params in initListeners. finishRefresh does nothing while
     * this is still null.
     */
    public PersonalCenterBehavior behavior;

    public PersonalCenterContainerFragment() {
    }

    /**
     * The same bundle later reaches the PersonalCenterFragment page through getArguments in
     * initFragments.
     */
    public static PersonalCenterContainerFragment newInstance(Bundle bundle) {
        PersonalCenterContainerFragment personalCenterFragment = new PersonalCenterContainerFragment();
        personalCenterFragment.setArguments(bundle);
        return personalCenterFragment;
    }

    /**
     * 展示已注销字样
     */
    public void showDeletedMask() {
        mFlDeleted.setVisibility(View.VISIBLE);
    }

    public void applyKeyboardWorkaround() {
          // The keyboard resize workaround is installed on the host activity only on API 29 and
          // below. initView calls this once.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            AndroidBug5497Workaround.assistActivity(mActivity);
        }
    }

    /**
     * 结束下拉刷新
     */
    public void finishRefresh() {
        // 停止刷新
        if (behavior != null) {
            // Stops the behavior's refresh state before the icon animation. The cast assumes
            // mIvRefresh's drawable is an AnimationDrawable. INVISIBLE keeps the icon's layout
            // space, unlike the GONE used by hideLeftTopLoading.
            behavior.stopRefreshing();
            ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
            mIvRefresh.setVisibility(View.INVISIBLE);
        }
    }

    public final void bindUserInfo(final UserInfoBean user, boolean isChatHide) {
        // The chat container is hidden when isChatHide is true or the profile belongs to the
        // logged-in user. Even when shown, the chat button needs the system config's IM flag to be
        // true; a null config or a null flag hides it.
        mLlChatContainer.setVisibility(isChatHide || AppApplication.getCurrentUserId() == user.getUser_id() ? View.GONE : View.VISIBLE);
        SystemConfigBean systemConfigBean = SystemRepository.getSystemConfigBean(AppApplication.getAppInstance());
        mBtChat.setVisibility(systemConfigBean != null && systemConfigBean.getImOpen() != null && systemConfigBean.getImOpen() ? View.VISIBLE : View.GONE);
        mBtChat.setOnClickListener(view -> onChatClick(user, view));
        mBtFollow.setOnClickListener(view -> onFollowButtonClick(user, view));

        ImageUtils.loadUserHead(user, mIvHeadIcon, false);
        mIvHeadIcon.setVerifyVisible(View.GONE);
        tv_user_name.setText(user.getName());
        // Posted so locateUserName runs after the name view has been laid out, when
        // getLocationOnScreen returns placed coordinates.
        tv_user_name.post(() -> locateUserName());
        // Sex 1 sets the boy icon and 2 the girl icon as the right compound drawable. Any other
        // value clears all drawables, so a previous icon does not linger.
        switch (user.getSex()) {
            case 1:
                tv_user_name.setCompoundDrawables(null, null,
                        UIUtils.getCompoundDrawables(getContext(), R.mipmap.ico_gender_boy),
                        null);
                break;
            case 2:
                tv_user_name.setCompoundDrawables(null, null,
                        UIUtils.getCompoundDrawables(getContext(), R.mipmap.ico_gender_girl),
                        null);
                break;
            default:
                tv_user_name.setCompoundDrawables(null, null, null, null);
        }
        mTvToolbarCenter.setText(user.getName());
        mTvUserIntro.setText(user.getIntro());
        mIvHeadIcon.setOnClickListener(view -> onAvatarClick(user, view));
        //展示用户标签
        if (user.getTags() != null && mLlUserTags.getChildCount() == 0) {
            int paddingTop = getResources().getDimensionPixelOffset(R.dimen.personal_tag_paddingTop);
            int paddingLeft = getResources().getDimensionPixelOffset(R.dimen.personal_tag_paddingLeft);
            int margin = getResources().getDimensionPixelOffset(R.dimen.personal_tag_margin);
            // Width budget for one row is the screen width minus eight spacing_normal. For
            // example, a 1080 px screen with a 30 px spacing gives 840 px.
            int totalWidth = DeviceUtils.getScreenWidth(mIvHeadIcon.getContext()) - getResources().getDimensionPixelOffset(R.dimen.spacing_normal) * 8;
            mLlUserTags.setVisibility(View.VISIBLE);
            mLlUserTags.setOrientation(LinearLayout.HORIZONTAL);
            List<TextView> tagTexts = new ArrayList<>();
            for (UserTagBean perUser : user.getTags()) {

                TextView t = new TextView(mIvHeadIcon.getContext());
                t.setText(perUser.getTagName());
                t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                t.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                t.setTextColor(ContextCompat.getColor(mIvHeadIcon.getContext(), R.color.important_for_content));
                t.setBackgroundResource(R.drawable.item_react_bg_gray);
                tagTexts.add(t);
            }
            // 第一个放不下的标签位置，-1 表示一行可以放下全部标签
            int overflowIndex = -1;
            float accumulate = (float) 0;

            // Each tag adds its text width plus paddingLeft on both sides; margins are not
            // counted. With an 840 px budget, three 300 px texts and 20 px padding, the totals run
            // 340, 680, 1020, so overflowIndex becomes 2.
            for (int i = 0; i < tagTexts.size(); i++) {


                accumulate = accumulate + TextViewUtils.getTextWith(tagTexts.get(i).getText().toString(),
                        tagTexts.get(i).getPaint()) + paddingLeft * 2;
                if (accumulate > totalWidth) {
                    overflowIndex = i;
                    break;
                }
            }

            // No overflow, so every tag becomes a direct child of the horizontal container.
            if (overflowIndex == -1) {
                for (int i = 0; i < tagTexts.size(); i++) {
                    mLlUserTags.setOrientation(LinearLayout.HORIZONTAL);

                    // addView must come before the margin casts, because a new TextView has no
                    // layout params until its LinearLayout parent assigns defaults.
                    mLlUserTags.addView(tagTexts.get(i));
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginEnd(margin);
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginStart(margin);
                }
            } else {
                // Overflow case: the container turns vertical and holds two centred horizontal
                // rows. The second row is pushed down by spacing_mid_small_6dp, and there is never
                // a third row.
                mLlUserTags.setOrientation(LinearLayout.VERTICAL);
                LinearLayout firstRow = new LinearLayout(mLlUserTags.getContext());
                firstRow.setOrientation(LinearLayout.HORIZONTAL);
                firstRow.setGravity(Gravity.CENTER_HORIZONTAL);

                LinearLayout secondRow = new LinearLayout(mLlUserTags.getContext());
                secondRow.setOrientation(LinearLayout.HORIZONTAL);
                secondRow.setGravity(Gravity.CENTER_HORIZONTAL);
                secondRow.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.spacing_mid_small_6dp), 0, 0);

                // Tags before overflowIndex fill the first row. Every tag from overflowIndex on goes into the second
                // row, even if that row is also wider than totalWidth.
                for (int i = 0; i < overflowIndex; i++) {
                    firstRow.addView(tagTexts.get(i));
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginEnd(margin);
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginStart(margin);
                }

                for (int i = overflowIndex; i < tagTexts.size(); i++) {
                    secondRow.addView(tagTexts.get(i));
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginEnd(margin);
                    ((LinearLayout.LayoutParams) tagTexts.get(i).getLayoutParams()).setMarginStart(margin);

                }

                mLlUserTags.addView(firstRow);
                mLlUserTags.addView(secondRow);
            }
        }

        // The verification row appears only when a verified object exists with status 1. Its
        // slogan and type-specific icon are shown.
        if (user.getVerified() != null && user.getVerified().getStatus() == 1) {
            mLlCertify.setVisibility(View.VISIBLE);
            mTvCertify.setText(user.getVerified().getSlogan());
            mIvCertify.setImageResource(ImageUtils.getVerifyResourceIdForHome(user.getVerified().getType()));
        } else {
            mLlCertify.setVisibility(View.GONE);
        }

        // A null or empty location hides the whole address row.
        if (TextUtils.isEmpty(user.getLocation())) {
            mLlAddress.setVisibility(View.GONE);
        } else {
            mLlAddress.setVisibility(View.VISIBLE);

            mTvAddres.setText(user.getLocation());
        }
    }

    /**
     * Compares the bound profile's id with the logged-in user's id. Throws if userInfo has not
     * been set yet.
     */
    public Boolean isCurrentUser() {
        return userInfo.getUser_id() == AppApplication.getCurrentUserId();
    }


    public final void onChatClick(UserInfoBean user, View view) {
        // The user id is passed as a string together with the constant 1.
        ChatActivity.startChatActivity(mActivity, String.valueOf(user.getUser_id()), 1);
    }

    public final void onFollowButtonClick(UserInfoBean user, View view) {
        // Forwards the click only when page 0 implements PersonalCenterContract.View. An empty or
        // non-matching pager makes this a silent no-op.
        if (tsViewPagerAdapter.getFragmens() == null || tsViewPagerAdapter.getFragmens().isEmpty() || !(tsViewPagerAdapter.getFragmens().get(0) instanceof PersonalCenterContract.View)) {
            return;
        }
        ((PersonalCenterContract.View) tsViewPagerAdapter.getFragmens().get(0)).onUserFollowClick(view, user);
    }

    public final void locateUserName() {
        int[] point = new int[2];
        if (tv_user_name != null) {
            tv_user_name.getLocationOnScreen(point);
        }
    }

    public final void onAvatarClick(UserInfoBean data, View view) {
        // No preview opens until the avatar image has a drawable. A user without an avatar object
        // passes an empty URL.
        if (mIvHeadIcon.getIvAvatar().getDrawable() == null) {
            return;
        }

        String url = data.getAvatar() == null ? "" : data.getAvatar().getUrl();
        TSShowImageListPop.Companion.showOneImage(mActivity, url, mIvHeadIcon.getIvAvatar());
    }

    public final void onMineCircleFollowClick(View view, CircleListBean data) {
        // Same guard as onFollowButtonClick, used for follow clicks coming from the circle view.
        if (tsViewPagerAdapter.getFragmens() == null || tsViewPagerAdapter.getFragmens().isEmpty() || !(tsViewPagerAdapter.getFragmens().get(0) instanceof PersonalCenterContract.View)) {
            return;
        }
        ((PersonalCenterContract.View) tsViewPagerAdapter.getFragmens().get(0)).onFollowClick(view, data);
    }

    public boolean backPressed() {
        // Back is handled in order: an added, visible comment sheet is hidden first and consumes
        // the press. Then the press goes to a PersonalCenterFragment on page 0. Returning false
        // lets the caller handle back itself.
        if (commentFragment != null && commentFragment.isAdded() && commentFragment.isVisible()) {
            // 关闭评论框
            commentFragment.hideSheet();
            return true;
        }
        if (tsViewPagerAdapter.getFragmens() == null || tsViewPagerAdapter.getFragmens().isEmpty() || !(tsViewPagerAdapter.getFragmens().get(0) instanceof PersonalCenterFragment)) {
            return false;
        }
        return ((PersonalCenterFragment) tsViewPagerAdapter.getFragmens().get(0)).backPressed();
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_personal_center_container;
    }

    @Override
    public int getTabChoosedTextSize() {
        return R.dimen.size_content_assist;
    }

    @Override
    public int getTabNormalTextSize() {
        return R.dimen.size_content_assist;
    }

    @Override
    public Bitmap getUserHeadPic() {
        // Returns null when the avatar image view is missing; otherwise the avatar drawable
        // becomes a bitmap on a white background.
        if (mIvHeadIcon.getIvAvatar() == null) {
            return null;
        }
        return ConvertUtils.drawable2BitmapWithWhiteBg(getContext(), mIvHeadIcon.getIvAvatar().getDrawable(),
                R.mipmap.icon);
    }

    @Override
    public int getYOffset() {
        return 15;
    }

    @Override
    public void hideLeftTopLoading() {
        // GONE here removes the icon's layout space, unlike finishRefresh.
        mIvRefresh.setVisibility(View.GONE);
        ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
    }

    @Override
    public List<Fragment> initFragments() {
        // Exactly one page, which other methods reach by index 0 or by the current item.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(PersonalCenterFragment.newInstance(getArguments()));
        return fragments;
    }

    @Override
    public List<String> initTitles() {
        List<String> strings = new ArrayList<>();
        strings.add(getString(R.string.rank_dynamic));
        return strings;
    }

    @Override
    public void initView(View rootView) {
        // After super.initView, the keyboard workaround, listeners and status-bar padding are set
        // up. The circle view, the more button and the dynamic count start hidden.
        super.initView(rootView);
        applyKeyboardWorkaround();
        mLlDynamicCountContainer.setVisibility(View.GONE);
        // Toolbar height plus status bar height. Used as the deleted mask's top margin so the mask
        // starts below the toolbar.
        int mToobarHeight = getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity);
        mTvToolbarCenter.setTextColor(Color.BLACK);
        mMineCircleView.setCurrentStyleType(1);
        mMineCircleView.setOnMineCircleFollowClickListener((view, data) -> onMineCircleFollowClick(view, data));
        mMineCircleView.setVisibility(View.GONE);
        mIvMore.setVisibility(View.GONE);
        initListeners();
        applyStatusBarPadding();
        ((RelativeLayout.LayoutParams) mFlDeleted.getLayoutParams()).setMargins(0, mToobarHeight, 0, 0);
    }

    private void initListeners() {
        // Back and more clicks are throttled to the first click per second. bindToLifecycle ties
        // the subscriptions to this fragment's lifecycle.
        RxView.clicks(mIvBack).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(this::onBackClick);
        RxView.clicks(mIvMore).throttleFirst(1, TimeUnit.SECONDS).compose(bindToLifecycle()).subscribe(PersonalCenterContainerFragment::onMoreClick);
        // The cast requires the app bar's CoordinatorLayout behavior in the layout to be a
        // PersonalCenterBehavior.
        behavior = (PersonalCenterBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout.getLayoutParams()).getBehavior();
        behavior.setOnRefreshChangeListener(new PersonalCenterBehavior.onRefreshChangeListener() {

            @Override
            public void alphaChange(float offsetAlpha, int tvColor, int bgColor, int lineColor) {
                // Returns early when the title view is no longer bound.
                if (mTvToolbarCenter == null) {
                    return;
                }
                mTvToolbarCenter.setTextColor(tvColor);
                // Past 0.4 alpha the toolbar turns solid white and shows its bottom line. Below
                // that it uses the behavior's bgColor without the line.
                if (offsetAlpha > 0.4) {
                    mRlToolbar.setBackgroundResource(R.color.white);
                    mVLineToolbar.setVisibility(View.VISIBLE);

                } else {
                    mVLineToolbar.setVisibility(View.GONE);

                    mRlToolbar.setBackgroundColor(bgColor);
                }


            }

            @Override
            public void onRefreshShow() {

            }

            @Override
            public void doRefresh() {
                // Pull-to-refresh is forwarded only to a current page that implements
                // RefreshListener. finishRefresh then runs at once, so the indicator stops as soon
                // as onRefresh returns, not when new data arrives.
                if (tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem()) instanceof RefreshListener) {
                    ((RefreshListener) tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem())).onRefresh();
                }
                finishRefresh();
            }

            @Override
            public void stopRefresh() {
                ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
                // Stops only the icon animation and hides the icon; the behavior's own refresh
                // state is left alone.
                mIvRefresh.setVisibility(View.GONE);
            }
        });
    }

    private void applyStatusBarPadding() {
        // setUseSatusbar always returns true here, so the toolbar always grows by the status bar
        // height. Matching top padding keeps its content below the status bar.
        if (setUseSatusbar()) {
            mRlToolbar.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.toolbar_height) + DeviceUtils.getStatuBarHeight(mActivity);
            mRlToolbar.setPadding(mRlToolbar.getPaddingLeft(), DeviceUtils.getStatuBarHeight(mActivity), mRlToolbar.getPaddingRight(), mRlToolbar.getPaddingBottom());
        }
    }

    private void onBackClick(Void unused) {
        setLeftClick();
    }

    private static void onMoreClick(Void unused) {
    }

    @Override
    public void initViewPager(View rootView) {
        // The tab strip is configured with no left image and no scrollbars.
        super.initViewPager(rootView);
        mTsvToolbar.setLeftImg(0);
        mTsvToolbar.setHorizontalScrollBarEnabled(false);
        mTsvToolbar.setVerticalScrollBarEnabled(false);
    }

    @Override
    public boolean onBackPressed() {
        // Delegates to whichever page is current, cast to TSFragment. backPressed is the separate
        // path that also closes the comment sheet.
        return ((TSFragment) tsViewPagerAdapter.getFragmens().get(mVpFragment.getCurrentItem())).onBackPressed();
    }

    @Override
    public void onDestroyView() {
        // The sheet callback is detached and the reference dropped before super, so the next view
        // starts with a new comment fragment.
        if (commentFragment != null) {
            commentFragment.setBottomSheetCallback(null);
            commentFragment = null;
        }
        super.onDestroyView();
    }

    @Override
    public int setDefaultTabLineHeight() {
        return R.integer.line_height;
    }

    @Override
    public void onLoadError() {
        showLoadViewLoadError();
    }

    @Override
    public void onUserInfoUpdate(UserInfoBean userInfo, boolean isFirstLoad, boolean isRefresh, List<CircleListBean> circles, boolean isNeedFillFollowBt, int circleCount) {
        this.userInfo = userInfo;
        closeLoadingView();
        mIvMore.setVisibility(View.VISIBLE);
        // Treated as blocked when the logged-in user is blocked, the profile is blacked, or the
        // account is disabled. The same flag hides chat through bindUserInfo.
        boolean isBlocked = userInfo.isCurrentBlocked() || userInfo.getBlacked() || userInfo.isDisabled();
        bindUserInfo(userInfo, isBlocked);
        if (isBlocked) {
            mLlineView.setVisibility(View.GONE);
            mMineCircleView.setVisibility(View.GONE);
            mTsvToolbar.setVisibility(View.GONE);
            mVpFragment.setVisibility(View.GONE);
            mTvUserDisabledTip.setVisibility(View.VISIBLE);
            mTvUserDisabledTip.setTextColor(ContextCompat.getColor(mTvUserDisabledTip.getContext(), R.color.colorW5));
            String tip;
            // Tip priority is disabled, then current-blocked, then blacked. Only the disabled tip
            // gets its own color. The early return skips follow state, circles and tab updates.
            if (userInfo.isDisabled()) {
                tip = getString(R.string.current_user_be_muted);
                mTvUserDisabledTip.setTextColor(ContextCompat.getColor(mTvUserDisabledTip.getContext(), R.color.goods_order_status_tip));
            } else if (userInfo.isCurrentBlocked()) {
                tip = getString(R.string.login_user_be_blacked);
            } else if (userInfo.isBlacked()) {
                tip = getString(R.string.current_user_be_blacked_by_login_user);
            } else {
                tip = null;
            }
            mTvUserDisabledTip.setText(tip);
            return;
        }
        mTvUserDisabledTip.setVisibility(View.GONE);
        mTsvToolbar.setVisibility(View.VISIBLE);
        mVpFragment.setVisibility(View.VISIBLE);
        upDateUserFollowState(userInfo);
        updatecircleNums(circleCount);
        updateCircles(circles, AppApplication.getCurrentUserId() == this.userInfo.getUser_id(), userInfo, isNeedFillFollowBt);
        // Tab titles are rebuilt as the single dynamic title and rebound to the existing pages.
        // With one title, the offscreen limit passed is 0.
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.rank_dynamic));
        mTsvToolbar.notifyDataSetChanged(titles);
        tsViewPagerAdapter.bindData(tsViewPagerAdapter.getFragmens(), titles.toArray(new String[0]));
        mVpFragment.setOffscreenPageLimit(titles.size() - 1);
    }

    @Override
    public void setLoadingViewHolderClick() {
        super.setLoadingViewHolderClick();
        // 重新拉取
        ((PersonalCenterFragment) tsViewPagerAdapter.getFragmens().get(0)).setLoadingViewHolderClick();
    }

    @Override
    public void setToolBarLeftImage(int drawableId, int tintColorId) {
        mIvBack.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId, tintColorId));
    }

    @Override
    public void setToolBarRightImage(int drawableId, int tintColorId) {
        mIvMore.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId, tintColorId));
    }

    @Override
    public void setToolBarRightLeftImage(int drawableId, int tintColorId) {
        mIvShare.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId, tintColorId));
    }

    @Override
    public boolean setUseCenterLoading() {
        return true;
    }

    @Override
    public boolean setUseRewardSuccessView() {
        return true;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean setUseStatusView() {
        return false;
    }

    @Override
    public void onCommentHide() {

    }

    @Override
    public void showCommentView(DynamicDetailBean dynamic, int commentLevel, CommentFragment.OnCommentCountUpdateListener onCommentCountUpdateListener) {
        // A null dynamic is ignored. Listeners and a new BottomSheetCallback are installed on
        // every call. If the fragment manager is null, the method returns after that setup without
        // recording currentDynamicId.
        if (dynamic == null) {
            return;
        }
        if (commentFragment == null) {
            Bundle bundle = new Bundle();
            // 评论的动态
            bundle.putParcelable("dynamic", dynamic);
            commentFragment = DynamicCommentFragment.newInstance(bundle);
        } else {
            commentFragment.setDynamic(dynamic);
        }
        commentFragment.setOnCommentCountUpdateListener(onCommentCountUpdateListener);
        commentFragment.setOnCommentHideListener(this);

        commentFragment.setBottomSheetCallback(new BottomSheetCallback());
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        // First display adds the fragment into comment_content, built with the dynamic under
        // "dynamic". Later calls show the hidden fragment again and expand the sheet.
        if (!commentFragment.isAdded()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.comment_content, commentFragment);
            // commitAllowingStateLoss lets the transaction run even after state has been saved,
            // though the change may not survive a restore.
            ft.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(commentFragment);
            transaction.commitAllowingStateLoss();
            // The sheet content is reloaded only when the dynamic differs from the one shown last.
            // Reopening the same dynamic keeps what is already loaded.
            if (currentDynamicId != dynamic.getId()) {
                commentFragment.updateDynamic(dynamic);
            }
            commentFragment.expandSheet();
        }
        currentDynamicId = dynamic.getId();
    }

    @Override
    public void showLeftTopLoading() {
        mIvRefresh.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mIvRefresh.getDrawable()).start();

    }

    @Override
    public int tabSpacing() {
        return getResources().getDimensionPixelOffset(R.dimen.spacing_mid);
    }

    @Override
    public void upDateUserCover(UserInfoBean userInfo) {

    }

    @Override
    public void upDateUserFollowState(UserInfoBean userInfo) {
        // Both isFollower and isFollowing give the mutual-follow label. isFollower alone gives
        // "followed". Every other state shows the add-follow button with its own stroke and color.
        if (userInfo.isFollower()) {
            if (userInfo.isFollowing()) {
                mBtFollow.setBackgroundResource(R.drawable.shape_button_user_followed_stroke);
                mBtFollow.setText(R.string.followed_eachother);
                mBtFollow.setTextColor(SkinUtils.getColor(R.color.normal_for_assist_text));
            } else {
                mBtFollow.setBackgroundResource(R.drawable.shape_button_user_followed_stroke);
                mBtFollow.setText(R.string.followed);
                mBtFollow.setTextColor(SkinUtils.getColor(R.color.normal_for_assist_text));
            }
        } else {
            // 其他时候都为关注状态
            mBtFollow.setBackgroundResource(R.drawable.shape_button_user_follow_stroke);
            mBtFollow.setText(R.string.add_follow);
            mBtFollow.setTextColor(SkinUtils.getColor(R.color.important_for_content));
        }
    }

    @Override
    public void updateCircles(List<CircleListBean> datas, boolean isCurrentUser, UserInfoBean userInfo, boolean isNeedFillFollowBt) {
        // Only the add-mine flag is passed on. A null or empty list also hides the divider and
        // zeroes the circle view's top padding; a non-empty list changes nothing else here.
        mMineCircleView.setNeedBtAddMine(isNeedFillFollowBt);
        if (datas == null || datas.isEmpty()) {
            mLlineView.setVisibility(View.GONE);
            mMineCircleView.setPadding(mMineCircleView.getPaddingLeft(), 0, mMineCircleView.getPaddingRight(), mMineCircleView.getPaddingBottom());
        }
    }

    @Override
    public void updatecircleNums(int allSize) {
        // The count is wrapped in "<" and ">" so ColorPhrase can color it. With allSize 5, "<5>"
        // is inserted into the string resource, the 5 takes important_for_content and the
        // surrounding text takes color8080.
        StringBuilder sb = new StringBuilder();
        sb.append("<");
        sb.append(allSize);
        sb.append(">");
        CharSequence charSequence = ColorPhrase.from(
                mActivity.getString(R.string.user_has_circle_count, sb.toString())).withSeparator("<>").innerColor(ContextCompat.getColor(mActivity,R.color.important_for_content)).outerColor(ContextCompat.getColor(mActivity,R.color.color8080))
                .format();

        mTvUserCircleCount.setText(charSequence);
    }

    @Override
    public boolean usePermisson() {
        return true;
    }

    @Override
    public void setToolBarLeftImage(int drawableId) {
        mIvBack.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId));
    }

    @Override
    public void setToolBarRightImage(int drawableId) {
        mIvMore.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId));
    }

    @Override
    public void setToolBarRightLeftImage(int drawableId) {
        mIvShare.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), drawableId));
    }

    /**
     * Pages implementing this receive pull-to-refresh through the behavior's doRefresh callback.
     */
    public interface RefreshListener {
        /**
         * 刷新数据
         */
        void onRefresh();
    }

    /**
     * Inner class, so it reads the fragment's current commentFragment field. showCommentView
     * installs a new instance on every call.
     */
    public class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (commentFragment != null) {
                // A sheet that slides fully hidden is also hidden as a fragment. The next
                // showCommentView then takes the show-and-expand branch instead of adding it
                // again.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.hide(commentFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }


        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            // Only offsets exactly 0 or exactly 1 trigger the collapsed or expanded notifications;
            // intermediate slide positions are ignored.
            if (slideOffset == 0) {
                onCommentHide();
                if (commentFragment != null) {
                    commentFragment.onSheetCollapsed();
                }
            } else if (slideOffset == 1) {
                if (commentFragment != null) {
                    commentFragment.onSheetExpanded();
                }
            }
        }
    }
}
