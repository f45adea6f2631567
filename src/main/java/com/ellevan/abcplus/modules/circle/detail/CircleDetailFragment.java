/*
 * Shows the detail screen of one circle: a collapsing header with the circle's logo, background,
 * description, counts, review status, reward ranking and a flipping reward log, above six tabbed
 * post pages and a post list fed by the presenter. Taps on posts (like, comment, pay, reward,
 * share, delete, resend) and on the circle (follow, pay to join, edit, report, delete, publish)
 * become popup windows and presenter calls. The presenter reports back through contract methods
 * such as updateCurrentCircle, onNetResponseSuccess, updateRewardRank and updateRewardLogs. Shared
 * state sits in fields: the current circle, the post being commented on, the user being replied
 * to, and each popup, which is built before it is shown and dismissed in onDestroyView. EventBus
 * subscribers keep the circle's publish permission, follow state and applicant count in step with
 * other screens.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.Glide;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.fordownload.TSListFragmentForDownload;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.GiftBean;
import com.ellevan.abcplus.data.beans.HomeTopClassifyBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.RewardLogBean;
import com.ellevan.abcplus.data.beans.SendDynamicDataBean;
import com.ellevan.abcplus.data.beans.UpdateDynamicCateBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.image_list.ImageListPopBean;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.ellevan.abcplus.i.OnUserInfoClickListener;
import com.ellevan.abcplus.modules.aaaat.AtUserActivity;
import com.ellevan.abcplus.modules.circle.detail.joined.JoinedUserActivity;
import com.ellevan.abcplus.modules.circle.detail.review.CircleReviewDetailActivity;
import com.ellevan.abcplus.modules.circle.edit.EditCircleActivity;
import com.ellevan.abcplus.modules.circle.rank.RewardRankActivity;
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
import com.ellevan.abcplus.modules.dynamic.list.DynamicFragment;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListBaseItem;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForEightImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForFiveImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForFourImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForNineImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForOneImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForSevenImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForShorVideo;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForSixImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForThreeImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForTwoImage;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForZeroImage;
import com.ellevan.abcplus.modules.dynamic.send.SendDynamicActivity;
import com.ellevan.abcplus.modules.dynamic.tollcomment.DynamicCommentTollActivity;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListForZeroImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForEightImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForFiveImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForFourImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForNineImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForOneImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForSevenImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForShortVideo;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForSixImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForThreeImage;
import com.ellevan.abcplus.modules.personal_center.adapter.PersonalCenterDynamicListItemForTwoImage;
import com.ellevan.abcplus.modules.report.ReportActivity;
import com.ellevan.abcplus.modules.report.ReportType;
import com.ellevan.abcplus.modules.settings.aboutus.CustomWEBActivity;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity;
import com.ellevan.abcplus.modules.wallet.sticktop.StickTopFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.ellevan.abcplus.utils.permission.AppPermissionManager;
import com.ellevan.abcplus.widget.DynamicEmptyItem;
import com.ellevan.abcplus.widget.comment.CommentBaseRecycleView;
import com.ellevan.abcplus.widget.comment.DynamicListCircleView;
import com.ellevan.abcplus.widget.comment.DynamicListCommentView;
import com.ellevan.abcplus.widget.coordinatorlayout.CircleDetailBehavior;
import com.ellevan.abcplus.widget.popwindow.CirclePayPopWindwow;
import com.ellevan.abcplus.widget.popwindow.PutCategoryPopWindwow;
import com.ellevan.abcplus.widget.popwindow.RewardPopWindwow;
import com.ellevan.abcplus.widget.popwindow.TSShowImageListPop;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.jakewharton.rxbinding.view.RxView;
import com.lxj.xpopup.core.ImageViewerPopupView;
import com.evratix.baseproject.base.ImageBean;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.base.TSViewPagerAdapter;
import com.evratix.baseproject.impl.photoselector.DaggerPhotoSelectorImplComponent;
import com.evratix.baseproject.impl.photoselector.PhotoSelectorImpl;
import com.evratix.baseproject.impl.photoselector.PhotoSeletorImplModule;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;
import com.evratix.baseproject.share.Share;
import com.evratix.baseproject.widget.TabSelectView;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.popwindow.ActionPopupWindow;
import com.evratix.baseproject.widget.popwindow.PayPopWindow;
import com.evratix.baseproject.widget.popwindow.RecyclerViewPopForLetter;
import com.evratix.common.utils.ColorPhrase;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;
import com.evratix.common.utils.FileUtils;
import com.evratix.common.utils.SharePreferenceUtils;
import com.evratix.common.utils.SkinUtils;
import com.evratix.common.utils.TextViewUtils;
import com.evratix.common.utils.UIUtils;
import com.evratix.commonconfig.utils.AndroidBug5497Workaround;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Implements every callback that the post item delegates, comment widgets, photo selector and
 * comment sheet call. addItemDelegate registers this one instance as the listener on each
 * delegate. The list holds DynamicDetailBean items and talks to a CircleDetailContract presenter.
 */
public class CircleDetailFragment
        extends TSListFragmentForDownload<CircleDetailContract.Presenter, DynamicDetailBean>
        implements
        CircleDetailContract.View,
        CommentBaseRecycleView.OnCommentStateClickListener<DynamicCommentBean>,
        DynamicListCommentView.OnCommentClickListener,
        DynamicListCircleView.OnCircleFollowClickLisenter,
        DynamicListCommentView.OnMoreCommentClickListener,
        DynamicListBaseItem.OnReSendClickListener,
        DynamicListBaseItem.OnMenuItemClickLisitener,
        DynamicListBaseItem.OnImageClickListener,
        OnUserInfoClickListener,
        DynamicListCircleView.OnTopicClickListener,
        MultiItemTypeAdapter.OnItemClickListener,
        TextViewUtils.OnSpanTextClickListener,
        PhotoSelectorImpl.IPhotoBackListener,
        CommentFragment.OnCommentCountUpdateListener,
        DynamicListBaseItem.OnReadAllTextClickListener,DynamicListBaseItem.OnItemUserFolloClickListener
        ,DynamicListBaseItem.CheckLoginLisenter {

    /**
     * Argument keys read from getArguments(). TOPIC_TO holds the circle id returned by
     * getCircleId. TOPIC_FROM holds the id that onTopicClick compares against. TOPIC_IS_CREATE
     * enables the share tip after the first load. TOPIC_DYNAMIC is returned by getDynamicType and
     * used as the short video item title.
     */
    public static final String TOPIC_TO = "topic_to";
    public static final String TOPIC_FROM = "topic_from";
    public static final String TOPIC_IS_CREATE = "topic_is_create";
    public static final String TOPIC_DYNAMIC = "topic_dynamic";

    @BindView(R.id.al_appbar)
    AppBarLayout mAppBarLayout;
    /**
     * These three are looked up with findViewById in initViewPager rather than bound, so they are
     * null until initView has run.
     */
    public TabSelectView tabSelectView;
    public TSViewPagerAdapter viewPagerAdapter;
    public ViewPager viewPager;

    @BindView(R.id.tv_follow)
    protected TextView mTvFollow;
    @BindView(R.id.tv_count)
    protected TextView mTvCount;
    @BindView(R.id.tv_circle_name)
    protected TextView mTvCircleName;
    @BindView(R.id.tv_circle_dec)
    protected TextView mTvCircleDec;
    @BindView(R.id.tv_circle_dec_nobg)
    TextView mTvCircleDecNoBg;
    @BindView(R.id.tv_circle_fans)
    protected TextView mTvCircleFans;
    @BindView(R.id.tv_top_circle_name)
    protected TextView mTvTopCircleName;
    @BindView(R.id.ll_circle_detail_new_join_container)
    LinearLayout mLlCircleDetailNewJoinContainer;
    @BindView(R.id.btn_send_post)
    protected ImageView mBtnSendPost;
    @BindView(R.id.iv_share)
    protected ImageView mIvShare;
    @BindView(R.id.iv_more)
    protected ImageView mIvMore;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.iv_circle_head)
    protected ImageView mIvCircleHead;
    @BindView(R.id.iv_circle_bg)
    protected ImageView mIvCircleBg;
    @BindView(R.id.rv_join_user)
    RecyclerView mRvJoinUser;
    @BindView(R.id.tv_reward_rank)
    TextView mTvRewardRank;
    @BindView(R.id.tv_reward)
    TextView mTvReward;
    @BindView(R.id.ll_circle_reward_user)
    LinearLayout mLlCircleRewardUser;
    @BindView(R.id.ll_topic_no_reward)
    LinearLayout mLlTopicNoReward;
    @BindView(R.id.line_reward_log)
    View mLineRewardLog;
    @BindView(R.id.tv_no_reward_dec)
    TextView mTvNoRewardDec;
    @BindView(R.id.tv_no_reward_handle)
    TextView mTvNoRewardHandle;
    @BindView(R.id.line_desc)
    View mLineDesc;
    @BindView(R.id.iv_background_cover_bottom_hint)
    protected View mIvTopicBgShadowBottom;
    @BindView(R.id.ll_feed_count_container)
    protected LinearLayout mFeedCountContainer;
    @BindView(R.id.bt_lock)
    protected View mPrivateCircleFlag;
    @BindView(R.id.cl_circle_edit_review)
    View mCircleEditReviewView;
    @BindView(R.id.tv_review_status_title)
    TextView mTvReviewStatus;
    @BindView(R.id.tv_reject_content)
    TextView mTvRejectContent;
    @BindView(R.id.tv_look_snap)
    TextView mTvBtnLookEditInfo;
    @BindView(R.id.tv_undo_edit)
    TextView mTvBtnUndoEdit;
    @BindView(R.id.iv_more_rank)
    ImageView mIvMoreRank;
    @BindView(R.id.iv_refresh)
    ImageView mIvRefresh;
    @BindView(R.id.rl_toolbar)
    View mRlToolbar;
    @BindView(R.id.ll_limitScroll)
    LinearLayout mLimitScrollerViewContainer;
    @BindView(R.id.limitScroll)
    AdapterViewFlipper mLimitScrollerView;
    /**
     * Created only by showSharePopTip; once it is non-null, onNetResponseSuccess no longer posts
     * the share tip, so the tip appears at most once per view.
     */
    public PopupWindow sharePopWindow;

    /**
     * Each popup field is assigned by its builder method before it is shown, and the click
     * handlers call hide() on the same field. A handler must therefore never run before its
     * builder has assigned the field. onDestroyView dismisses all of them.
     */
    public PayPopWindow payPopWindow;
    public ActionPopupWindow dynamicMenuPopWindow;
    public ActionPopupWindow resendPopWindow;
    public ActionPopupWindow commentMenuPopWindow;
    public ActionPopupWindow commentResendPopWindow;
    public CirclePayPopWindwow circlePayPopWindow;
    public RewardPopWindwow rewardPopWindow;
    public ActionPopupWindow moreMenuPopWindow;
    public PutCategoryPopWindwow categoryPopWindow;
    /**
     * Copied from the TOPIC_IS_CREATE argument in initView; when true, the first successful load
     * shows the share tip under the share icon.
     */
    public boolean topicIsCreate = false;
    /**
     * Logo and background URLs last handed to Glide. updateCurrentCircle compares each new URL
     * with these to skip reloading an image that has not changed.
     */
    public String lastLogoUrl = "";
    public String lastBgUrl = "";
    /**
     * Stays null until updateRewardRank receives its first non-empty list, which builds the grid;
     * later lists only swap its data.
     */
    public UserListAdapter rewardUserAdapter;
    public MyRewardLogScrollAdapter rewardLogAdapter;

    /**
     * Filled lazily by initTitles. Its six entries must stay in the same order and count as the
     * six pages built by initFragments.
     */
    public List<String> titles = null;
    public PhotoSelectorImpl photoSelector;
    public RecyclerViewPopForLetter publishPopWindow;
    /**
     * The loaded circle, set by updateCurrentCircle and by the event_update_circle_info
     * subscriber. Many click handlers dereference it without a null check, so they assume a load
     * has already finished.
     */
    public CircleListBean circle;
    /**
     * Taken from the app bar's CoordinatorLayout params in initListeners; it drives the
     * pull-to-refresh animation and the toolbar fading.
     */
    public CircleDetailBehavior circleBehavior;
    /**
     * Set by topicHasBeDeleted. The refresh and toolbar alpha callbacks return early once it is
     * true, so a deleted circle neither reloads nor recolours the toolbar.
     */
    public boolean circleDeleted;

    /**
     * Opens the post editor for a text post with the current circle attached. Used by the text
     * entry of the publish menu and by a long press on the send button. Type 1 is used here, while
     * getPhotoSuccess uses type 0 together with the picked photos.
     */
    public final void startSendDynamic() {
        if (circle != null && circle.getCreator_user() != null) {
            long circleAdminID = circle.getCreator_user_id();
            long myUserId = AppApplication.getCurrentUserId();
        }
        SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
        sendDynamicDataBean.setDynamicBelong(0);
        sendDynamicDataBean.setDynamicType(1);
        SendDynamicActivity.startToSendDynamicActivity(getContext(), sendDynamicDataBean,
                circle);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_circle;
    }

    /**
     * super.initView must run first so the bound views exist. Arguments are then read before the
     * toolbar is sized. The flipper adapter is attached before any updateRewardLogs call can reach
     * it, and the view pager is built last.
     */
    @Override
    public void initView(View rootView) {
        super.initView(rootView);
        if (getArguments() != null) {
            topicIsCreate = getArguments().getBoolean(TOPIC_IS_CREATE);
        }
        adjustToolbarHeight();
        rewardLogAdapter = new MyRewardLogScrollAdapter();
        mLimitScrollerView.setAdapter(rewardLogAdapter);
        // The layout workaround is applied only on API level 29 (Q) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            AndroidBug5497Workaround.assistActivity(mActivity);

        initViewPager(rootView);
    }

    /**
     * 调整 Toolbar 高度（支持状态栏）
     * */
    public final void adjustToolbarHeight() {
        ViewGroup.LayoutParams layoutParams = mRlToolbar.getLayoutParams();
        int height = getResources().getDimensionPixelOffset(R.dimen.toolbar_height) +
                DeviceUtils.getStatuBarHeight(mActivity);
        layoutParams.height = height;
        mRlToolbar.setPadding(mRlToolbar.getPaddingLeft(), DeviceUtils.getStatuBarHeight(mActivity),
                mRlToolbar.getPaddingRight(), mRlToolbar.getPaddingBottom());
    }

    /**
     * The fragment draws its own toolbar (rl_toolbar), so the base toolbar, status view and
     * divider are turned off. The shadow, comment input, status bar and centre loading view of the
     * base class are turned on.
     */
    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public boolean setUseStatusView() {
        return false;
    }

    @Override
    public boolean setUseShadowView() {
        return true;
    }

    @Override
    public boolean setUseInputCommentView() {
        return true;
    }

    @Override
    public boolean setUseSatusbar() {
        return true;
    }

    @Override
    public boolean setUseCenterLoading() {
        return true;
    }

    @Override
    public boolean showToolBarDivider() {
        return false;
    }

    /**
     * The base pull-to-refresh is off because refreshing is driven by CircleDetailBehavior's
     * callbacks in initListeners.
     */
    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    /**
     * Listeners are attached only after super.initData, and the default image for the load
     * placeholder is set before any request can fail.
     */
    @Override
    public void initData() {
        super.initData();
        initListeners();
        setLoadViewHolderImag(R.mipmap.img_default_internet);
        mPresenter.rewardIsOpened();
    }

    /**
     * Six rank badges used by UserListAdapter for grid positions 0 to 5. This matches the six grid
     * columns and the six entries requested by getRewardRankList in rewardSuccess.
     */
    public int[] rankIcons = new int[]{R.mipmap.ico_circle_ranklist_1, R.mipmap
            .ico_circle_ranklist_2, R.mipmap.ico_circle_ranklist_3, R.mipmap
            .ico_circle_ranklist_4, R.mipmap.ico_circle_ranklist_5, R.mipmap
            .ico_circle_ranklist_6};

    /**
     * Finds the thumbnail ImageView whose id resource is named "siv_" plus the viewer's current
     * index, so the full-screen viewer can animate back to the matching thumbnail. For example,
     * index 2 resolves the id named siv_2 inside the same item holder.
     */
    public final void updateImageViewerSource(ViewHolder holder, ImageViewerPopupView view, int position) {
        view.updateSrcView((ImageView) holder.getView(UIUtils.getResourceByName("siv_" +
                position, "id", getContext())));
    }

    /**
     * The cast assumes the app bar's layout behavior is a CircleDetailBehavior. Its callbacks run
     * in this order: onRefreshShow starts the spinner, doRefresh asks for the first page, and
     * stopRefresh hides the spinner again. alphaChange recolours the toolbar as the header
     * scrolls.
     */
    private void initListeners() {
        circleBehavior = (CircleDetailBehavior) ((CoordinatorLayout.LayoutParams) mAppBarLayout
                .getLayoutParams()).getBehavior();
        circleBehavior.setOnRefreshChangeListener(new CircleDetailBehavior
                .onRefreshChangeListener() {

            @Override
            public void onRefreshShow() {
                if (circleDeleted) {
                    return;
                }
                // The refresh icon's drawable must be an AnimationDrawable for this cast and the
                // matching stop() calls elsewhere.
                mIvRefresh.setVisibility(View.VISIBLE);
                ((AnimationDrawable) mIvRefresh.getDrawable()).start();
            }

            @Override
            public void doRefresh() {
                if (circleDeleted) {
                    return;
                }
                // DEFAULT_PAGE_MAX_ID asks for the first page, so a pull always reloads from the
                // top rather than appending.
                mPresenter.requestNetData(DEFAULT_PAGE_MAX_ID,false);
            }

            @Override
            public void stopRefresh() {
                ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
                mIvRefresh.setVisibility(View.GONE);
            }

            @Override
            public void alphaChange(float alpha, int toolbarTextColor, int toolbarBgColor,
                                    int toolbarIconColor) {

                // Background and title colour follow the scroll even with no circle loaded. The
                // icon tint is skipped only when a loaded circle has neither a logo URL nor a logo
                // object.
                if (circleDeleted) {
                    return;
                }
                mRlToolbar.setBackgroundColor(toolbarBgColor);
                mTvTopCircleName.setTextColor(toolbarTextColor);
                if (circle != null && TextUtils.isEmpty(circle.getLogoUrl()) && circle
                        .getLogo() == null) {
                    return;
                }
                setToolBarLeftImage(R.mipmap.ico_title_back_white,toolbarIconColor);
                setToolBarRightImage(R.mipmap.topbar_more_white,toolbarIconColor);
                setToolBarRightLeftImage(R.mipmap.ico_title_share, toolbarIconColor);

            }
        });
        // 更多排名榜
        mIvMoreRank.setOnClickListener(view -> onRewardRankClick(view));
        // 头像点击
        RxView.clicks(mIvCircleHead)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onCircleHeadClick(aVoid);
                    }
                });
        // 0打赏
        RxView.clicks(mTvNoRewardHandle)
                .throttleFirst(1, TimeUnit.SECONDS)
                .filter(aVoid -> canShowReward(aVoid))
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onRewardClick(aVoid);
                    }
                });
        // 打赏按钮
        RxView.clicks(mTvReward)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onRewardButton(aVoid);
                    }
                });
    }

    /**
     * Only checks whether a circle is loaded; the Void argument exists to fit the Rx filter
     * signature.
     */
    public final Boolean canShowReward(Void aVoid) {
        return getCurrentCircle() != null;
    }

    /**
     * This is the button shown in the empty-reward area. When rewards are on and the viewer is not
     * the creator, it rewards the circle itself (a null post). Otherwise it shares the circle, and
     * only if the circle has passed review. handleTouristControl returning true stops guests
     * first.
     */
    public final void onRewardClick(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        if (mPresenter.rewardIsOpened() && getCurrentCircle().getCreator_user_id() != AppApplication.getCurrentUserId()) {
            showRewardPopWindow(null);
        } else {
            if (circle != null && circle.isPassed()) {
                mPresenter.shareCircle(circle,
                        ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleBg.getDrawable(), R.mipmap.icon),
                        ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleHead.getDrawable(), R.mipmap.icon),
                        new ArrayList<>());
            }
        }
    }

    /**
     * The dedicated reward button skips the creator check made in onRewardClick.
     * showRewardPopWindow still refuses self-rewards, and updateCurrentCircle hides this button
     * for the creator.
     */
    public final void onRewardButton(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        showRewardPopWindow(null);
    }

    /**
     * The logo URL is chosen as the non-empty logoUrl first, then the logo object's URL, then an
     * empty string. The view is passed so the viewer can animate from the header image.
     */
    public final void onCircleHeadClick(Void aVoid) {
        String imageUrl = TextUtils.isEmpty(getCurrentCircle().getLogoUrl()) ? getCurrentCircle()
                .getLogo() != null
                ? getCurrentCircle().getLogo().getUrl() : "" : getCurrentCircle().getLogoUrl();
        TSShowImageListPop.Companion.showOneImage(mActivity, imageUrl, mIvCircleHead);
    }

    /**
     * Needs circle to be loaded, since its id is read directly.
     */
    public final void onRewardRankClick(View view) {
        RewardRankActivity.startRewardRankActivity(mActivity, circle.getId());

    }

    /**
     * Styles the tab bar without an indicator line and with normal spacing on both sides, then
     * binds six pages. An offscreen limit of 3 keeps up to three pages on each side of the current
     * one alive instead of recreating them when the user swipes.
     */
    private void initViewPager(View rootView) {
        tabSelectView = (TabSelectView) rootView.findViewById(R.id.tsv_toolbar);
        tabSelectView.setLeftImg(0);
        tabSelectView.setDefaultTabLinehegiht(R.integer.no_line_height);
        tabSelectView.setDefaultTabLeftMargin(mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.spacing_normal));
        tabSelectView.setDefaultTabRightMargin(mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.spacing_normal));
        tabSelectView.setTabSpacingStart(mActivity.getResources()
                .getDimensionPixelSize(R.dimen.spacing_normal));

        tabSelectView.setTabNormalColorResource(R.color.important_for_content);
        tabSelectView.setTabSelectedColorResource(R.color.themeColor);
        tabSelectView.setTabChoosedTextSize(R.dimen.size_content_assist);
        tabSelectView.setTabNormalTextSize(R.dimen.size_content_assist);
        tabSelectView.showDivider(true);
        tabSelectView.setIndicatorMatchWidth(true, mActivity.getResources()
                .getDimensionPixelOffset(R.dimen.spacing_mid));
        tabSelectView.setIndicatorMode(0);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_fragment);
        viewPager.setVisibility(View.VISIBLE);
        viewPagerAdapter = new TSViewPagerAdapter(getChildFragmentManager());
        viewPagerAdapter.bindData(initFragments());
        viewPager.setAdapter(viewPagerAdapter);
        tabSelectView.setAdjustMode(false);
        // initTabView pairs titles with pages by index, so titles and fragments must have the same
        // length and order.
        tabSelectView.initTabView(viewPager, initTitles());
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Builds the six tab titles once and caches them in titles.
     */
    private List<String> initTitles() {
        if (titles == null) {
            titles = new ArrayList<>();
            titles.add(getString(R.string.all));
            titles.add(getString(R.string.video_good));
            titles.add(getString(R.string.video_joy));
            titles.add(getString(R.string.video_walk));
            titles.add(getString(R.string.video_gif));
            titles.add(getString(R.string.video_other));
        }
        return titles;
    }

    /**
     * All six pages are created with the same list key and flag; each one differs only in its tab
     * title.
     */
    private List<Fragment> initFragments() {
        List<Fragment> list = new ArrayList<>();
        Bundle bundle = new Bundle();
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        list.add(DynamicFragment.newInstance("circle_feed_list",false));
        // Each tab lists this circle's posts only.
        bundle.putLong("bundle_application_source_id", getCircleId() == null ? 0 : getCircleId());
        // putAll merges the circle id into each page's existing arguments, so it relies on
        // newInstance having already set an arguments bundle. When no circle id is known, 0 is
        // stored.
        for (Fragment page : list) page.getArguments().putAll(bundle);
        return list;
    }

    public static CircleDetailFragment newInstance(Bundle bundle) {
        CircleDetailFragment fragment = new CircleDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a multi-type adapter over mListDatas with one of two delegate families, chosen by
     * systemSetOnlyCircleCanPublishDynamic. Each family has a zero to nine image layout plus a
     * short video layout, all wired through addItemDelegate. The placeholder item is registered
     * last, and item clicks come back to onItemClick.
     */
    @Override
    public MultiItemTypeAdapter getAdapter() {
        MultiItemTypeAdapter adapter = new MultiItemTypeAdapter<>(getContext(), mListDatas);
        if(TSUerPerMissonUtil.getInstance().systemSetOnlyCircleCanPublishDynamic()){
            addItemDelegate(adapter, new PersonalCenterDynamicListForZeroImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForOneImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForTwoImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForThreeImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForFourImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForFiveImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForSixImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForSevenImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForEightImage(getContext()));
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForNineImage(getContext()));
            // The short video delegate overrides the page tag and the title so its screens can
            // tell that they were opened from this circle page.
            addItemDelegate(adapter, new PersonalCenterDynamicListItemForShortVideo(getContext(), this) {
                @Override
                public String getPageTag() {
                    return "from_cirlce_detial";
                }

                @Override
                public String getTitle() {
                    return TOPIC_DYNAMIC;
                }
            });
        }else{
            addItemDelegate(adapter, new DynamicListItemForZeroImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForOneImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForTwoImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForThreeImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForFourImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForFiveImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForSixImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForSevenImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForEightImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForNineImage(getContext()));
            addItemDelegate(adapter, new DynamicListItemForShorVideo(getContext(), 0L, 0L, 0L, this){
                @Override
                public String getTitle() {
                    return TOPIC_DYNAMIC;
                }
            });
        }
        // Added directly rather than through addItemDelegate, so the placeholder item gets none of
        // the post listeners.
        adapter.addItemViewDelegate(new DynamicEmptyItem());
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    /**
     * Registers this fragment as every listener a post item can call back into (image, user, menu,
     * resend, comment, more comments, comment state, read all) and turns off topic tags before
     * adding the delegate.
     */
    public void addItemDelegate(MultiItemTypeAdapter adapter, DynamicListBaseItem item) {
        item.setOnImageClickListener(this);
        item.setOnUserInfoClickListener(this);
        item.setOnMenuItemClickLisitener(this);
        item.setOnReSendClickListener(this);
        item.setOnCommentClickListener(this);
        item.setOnMoreCommentClickListener(this);
        item.setShowTopicTags(false);
        item.setOnCommentStateClickListener(this);
        item.setOnReadAllTextClickListener(this);
        adapter.addItemViewDelegate(item);
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * The adapter position includes the header rows, so the header count is subtracted to index
     * mListDatas. For example, with one header, position 3 maps to data index 2. Entries with
     * feed_from -1000 open a web page. Unpaid paid posts by other users open the payment popup.
     * Everything else opens the detail screen.
     */
    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        position = position - mHeaderAndFooterWrapper.getHeadersCount();
        DynamicDetailBean dynamicDetailBean = mListDatas.get(position);
        // 处理帖子已删除后继续评论、操作
        if (dynamicDetailBean.getFeed_from() == -1000) {
            openWebPage(dynamicDetailBean.getDeleted_at(), dynamicDetailBean.getFeed_content());
            return;
        }
        // Payment is required only when a paid node exists, it is not yet paid, and the viewer is
        // not the post's author; the node and amount come from the paid node.
        if (dynamicDetailBean.getPaid_node() != null && !dynamicDetailBean.getPaid_node()
                .isPaid() && dynamicDetailBean.getUser_id().intValue() != AppApplication.getCurrentUserId()) {
            showPayPopWindow(position, position, dynamicDetailBean.getPaid_node().getAmount(),
                    dynamicDetailBean.getPaid_node().getNode(), R.string.buy_pay_words_desc, false);
            return;
        }
        openDynamicDetail(position, false,(ViewHolder)holder);
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        return false;
    }

    /**
     * Stores the new publish permission string on the loaded circle; circle must already be set
     * when this event arrives.
     */
    @Subscriber(tag = "circle_permission_update")
    public void qaTopicUpdated(String permission) {
        circle.setPublish_permission(permission);
    }

    /**
     * Replaces the current circle with the posted bean. A "specialUser" permission needs a server
     * check, answered later through updatePubPermission. Other values are checked locally. A
     * hidden circle that the user now follows reloads the first page.
     */
    @Subscriber(tag = "event_update_circle_info")
    private void updateSendPermission(CircleListBean circleListBean) {
        this.circle = circleListBean;
        // 获取发布权限
        if (circle.getPublish_permission().equals("specialUser")) {
            // 特定用户设置权限
            mPresenter.getPubPermission(this.circle.getId());
        } else {
            updateSendButton(TSUerPerMissonUtil.getInstance().canCirclePublishPermission(circle));
        }
        updateFollowState(this.circle,
                AppApplication.getCurrentUserId() == this.circle.getCreator_user_id());
        if ("hidden".equals(circle.getVisible()) && circle.getHas_followed()) {
            mPresenter.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID,false);

        }
    }

    /**
     * The map carries "circleId" and "logCount". The update applies only when circleId matches the
     * loaded circle. A positive count reloads the first page, and a count of zero hides the
     * new-joiner bar at once.
     */
    @Subscriber(tag = "event_update_apply_count")
    private void clearApplyCount(HashMap<String, Integer> applyCountMap) {
        if (applyCountMap == null) {
            return;
        }
        int circleId = applyCountMap.get("circleId").intValue();
        int logCount = applyCountMap.get("logCount").intValue();
        if (circle != null && circleId == circle.getId().longValue()) {
            circle.setLogs_count(logCount);
            if (logCount > 0) {
                requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false);
            } else {
                mLlCircleDetailNewJoinContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The photo selector name is static and shared between pages, so the result is forwarded only
     * when this page was the last one to open the selector.
     */
    @Subscriber(tag = "sendDynamicPhotFirstOpenSendDynamicPage")
    public void sendDynamicPhotFirstOpenSendDynamicPage(Intent data) {
        if (photoSelector != null && CircleDetailFragment.class.getSimpleName()
                .equals(PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME)) {
            photoSelector.onActivityResult(PhotoSelectorImpl.REQUEST_CODE_SELECTOR, Activity.RESULT_OK, data);
        }
    }

    /**
     * 处理评论
     **/
    public Subscription timerSubscription;

    /**
     * Hides the input and the keyboard only when the input is visible, but always hides the
     * shadow.
     */
    @Override
    public void closeInputView() {
        if (mIlvComment.getVisibility() == View.VISIBLE) {
            mIlvComment.setVisibility(View.GONE);
            DeviceUtils.hideSoftKeyboard(getActivity(), mIlvComment.getEtContent());
        }
        mVShadow.setVisibility(View.GONE);
    }

    @Override
    public void onShadowViewClick() {
        closeInputView();
    }

    /**
     * The flag is inverted: true hides the shadow, input, send button and keyboard, and false
     * shows them and focuses the field. Both views must exist, otherwise nothing changes.
     */
    @Override
    public void showBottomView(boolean show) {
        if (mVShadow != null && mIlvComment != null) {
            if (show) {
                mVShadow.setVisibility(View.GONE);
                mIlvComment.setVisibility(View.GONE);
                mIlvComment.clearFocus();
                mIlvComment.setSendButtonVisiable(false);
                DeviceUtils.hideSoftKeyboard(getActivity(), mIlvComment.getEtContent());
            } else {
                mVShadow.setVisibility(View.VISIBLE);
                mIlvComment.setVisibility(View.VISIBLE);
                mIlvComment.getFocus();
                mIlvComment.setSendButtonVisiable(true);
                DeviceUtils.showSoftKeyboard(getActivity(), mIlvComment.getEtContent());
            }
        }
    }

    /**
     * Index into mListDatas, without headers, of the post whose comment was last tapped.
     * onSendClick passes it to sendCommentV2.
     */
    public int currentDynamicPosition;

    /**
     * Builds the menu but does not show it; onCommentContentClick calls show(). The pin entry
     * appears only when the post state is 2, the comment is not already pinned and it has a server
     * id. Otherwise item1 stays null. isMine compares the viewer with the post's author and
     * chooses the pin label.
     */
    public final void showCommentMenu(final DynamicDetailBean mDynamicDetailBeanV2, final int
            clickPosition, final int currentCommentPosition) {
        boolean isMine = AppApplication.getCurrentUserId() == mDynamicDetailBeanV2.getUser_id();
        ActionPopupWindow.Builder builder = ActionPopupWindow.builder();
        String item1 = null;
        if (mDynamicDetailBeanV2.getState() == 2 && !mDynamicDetailBeanV2
                .getComments().get(currentCommentPosition).getPinned() &&
                mDynamicDetailBeanV2.getComments().get(currentCommentPosition).getComment_id()
                        != null) {
            item1 = getString(isMine ? R.string.dynamic_list_stick_top_comment :
                    R.string.dynamic_list_top_comment);
        }
        commentMenuPopWindow = builder.item1Str(item1)
                .item2Str(getString(R.string.dynamic_list_delete_comment))
                .bottomStr(getString(R.string.cancel)).isOutsideTouch(true).isFocus(true)
                .backgroundAlpha(0.8f)// 透明度
                .with(getActivity())
                .item1ClickListener(() -> onStickTopComment(
                        mDynamicDetailBeanV2, currentCommentPosition, isMine))
                .item2ClickListener(() -> showDeleteCommentTip(mDynamicDetailBeanV2,
                        clickPosition, currentCommentPosition))
                .bottomClickListener(() -> onCommentMenuCancel())
                .build();
    }

    /**
     * Hides the menu, opens the pin flow for the selected comment of this post, then closes the
     * comment input.
     */
    public final void onStickTopComment(DynamicDetailBean mDynamicDetailBeanV2, int
            currentCommentPosition, boolean isMine) {
        commentMenuPopWindow.hide();
        StickTopFragment.startStickTopForComment(this, "dynamic", mDynamicDetailBeanV2.getId(), mDynamicDetailBeanV2
                .getComments().get(currentCommentPosition).getComment_id(), isMine);
        showBottomView(true);
    }

    public final void onCommentMenuCancel() {
        commentMenuPopWindow.hide();
        showBottomView(true);
    }

    /**
     * Closes the comment menu and asks for confirmation; only the confirm action reaches
     * deleteComment.
     */
    public final void showDeleteCommentTip(DynamicDetailBean mDynamicDetailBeanV2, int clickPosition,
                                      int currentCommentPosition) {
        commentMenuPopWindow.hide();
        showDeleteTipPopupWindow(getString(R.string.delete_comment), () -> deleteComment
                (mDynamicDetailBeanV2, clickPosition, currentCommentPosition), true);
    }

    /**
     * A comment without a server id is passed as id 0, so the presenter also receives comments
     * that were never stored.
     */
    public final void deleteComment(DynamicDetailBean mDynamicDetailBeanV2, int clickPosition, int
            currentCommentPosition) {
        mPresenter.deleteCommentV2(mDynamicDetailBeanV2, clickPosition,
                mDynamicDetailBeanV2.getComments().get
                        (currentCommentPosition).getComment_id() == null ? 0 :
                        mDynamicDetailBeanV2.getComments().get(currentCommentPosition)
                                .getComment_id(),
                currentCommentPosition);
        showBottomView(true);
    }

    /**
     * Finds the post by feed mark and passes its id, not a list index, as the click position. It
     * then builds the resend menu and shows it.
     */
    @Override
    public void onCommentStateClick(DynamicCommentBean itemData, int commentId) {
        showCommentResendMenu(itemData, mListDatas.get(mPresenter.getCurrenPosiotnInDataList
                (itemData.getFeed_mark())).getId());
        commentResendPopWindow.show();
    }

    /**
     * Guests are stopped first. The post's list index is stored for onSendClick. Tapping your own
     * comment opens the pin and delete menu. Tapping someone else's opens the input with a reply
     * hint holding their name and remembers them as replyUserId.
     */
    @Override
    public void onCommentContentClick(DynamicDetailBean mDynamicDetailBeanV2, int
            currentCommentPosition) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        this.currentDynamicPosition = mPresenter.getCurrenPosiotnInDataList(mDynamicDetailBeanV2
                .getFeed_mark());
        if (mDynamicDetailBeanV2.getComments().get(currentCommentPosition).getUser_id() ==
                AppApplication.getCurrentUserId()) {
            showCommentMenu(mDynamicDetailBeanV2, this.currentDynamicPosition,
                    currentCommentPosition);
            commentMenuPopWindow.show();
        } else {
            showBottomView(false);
            replyUserId = mDynamicDetailBeanV2.getComments().get(currentCommentPosition)
                    .getUser_id();
            String defaultInputContent = getString(R.string.default_input_hint);
            String content = mDynamicDetailBeanV2.getComments().get(currentCommentPosition)
                    .getUser_id() !=
                    AppApplication.getCurrentUserId() ? getString(R.string
                    .reply,mDynamicDetailBeanV2.getComments().get(currentCommentPosition)
                    .getCommentUser().getName()) : defaultInputContent;
            mIlvComment.setEtContentHint(content);
        }
    }

    /**
     * A long press on another user's comment opens the report screen with that comment's user, id
     * and text. Long presses on your own comments do nothing.
     */
    @Override
    public void onCommentContentLongClick(DynamicDetailBean mDynamicDetailBeanV2, int
            currentCommentPosition) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        this.currentDynamicPosition = mPresenter.getCurrenPosiotnInDataList(mDynamicDetailBeanV2.getFeed_mark());
        if (mDynamicDetailBeanV2.getComments().get(currentCommentPosition).getUser_id() !=
                AppApplication.getCurrentUserId()) {
            ReportActivity.startReportActivity(mActivity, new ReportResourceBean(mDynamicDetailBeanV2
                    .getComments().get(currentCommentPosition).getCommentUser(), mDynamicDetailBeanV2
                    .getComments().get(currentCommentPosition)
                    .getComment_id().toString(), null, "", mDynamicDetailBeanV2
                    .getComments().get(currentCommentPosition).getComment_content(), ReportType
                    .COMMENT));
        }
    }

    @Override
    public void onCommentUserInfoClick(UserInfoBean userInfoBean) {
        onUserInfoClick(userInfoBean);
    }

    @Override
    public void onCommentCountUpdate(int allCommentCount) {
    }

    /**
     * Updates the bean first, so the UI reacts before the server answers. The follower count never
     * drops below 0. The presenter gets true when leaving and false when joining. The posted event
     * also reaches this fragment's own updateSendPermission, which adopts this bean as the current
     * circle.
     */
    @Override
    public void onCircleFollowClick(CircleListBean circleListBean) {
        if (circleListBean.getHas_followed()) {
            circleListBean.setHas_followed(false);
            if (circleListBean.getFollowers_count() > 0) {
                circleListBean.setFollowers_count(circleListBean.getFollowers_count() - 1);
            }
            mPresenter.cancelOrFollowCircle(circleListBean.getId(), true);
        } else {
            circleListBean.setHas_followed(true);
            circleListBean.setFollowers_count(circleListBean.getFollowers_count() + 1);
            mPresenter.cancelOrFollowCircle(circleListBean.getId(), false);
        }
        refreshData();
        EventBus.getDefault().post(circleListBean, "event_update_circle_info");
    }

    /**
     * Opens the bottom comment sheet for a post, after the same paid-content check as onItemClick.
     * The sheet fragment is created once and reused. The first time it is added into
     * comment_content. Later it is shown again, reloaded only when a different post is chosen, and
     * expanded.
     */
    @Override
    public void onMoreCommentClick(View v, DynamicDetailBean mDynamicDetailBeanV2) {
        int realPos = mPresenter.getCurrenPosiotnInDataList(mDynamicDetailBeanV2.getFeed_mark());
        DynamicDetailBean dynamicDetailBean = this.mListDatas.get(realPos);
        if (dynamicDetailBean.getPaid_node() != null && !dynamicDetailBean.getPaid_node()
                .isPaid() && dynamicDetailBean.getUser_id().intValue() != AppApplication.getCurrentUserId()) {
            showPayPopWindow(realPos, realPos, dynamicDetailBean.getPaid_node()
                    .getAmount(), dynamicDetailBean.getPaid_node().getNode(), R.string.buy_pay_words_desc, false);
            return;
        }
        int position = realPos + mHeaderAndFooterWrapper.getHeadersCount();

        if (commentFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("dynamic", dynamicDetailBean);
            commentFragment = DynamicCommentFragment.newInstance(bundle);
        } else {
            commentFragment.setDynamic(dynamicDetailBean);
        }
        commentFragment.setOnCommentCountUpdateListener(this);
        commentFragment.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // When the sheet is swiped hidden, the fragment is only hidden, not removed, so it
                // can be shown again. commitAllowingStateLoss lets this run after state was saved.
                if (commentFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager != null) {
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.hide(commentFragment);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                // Only the exact end offsets, fully collapsed (0) and fully expanded (1), are
                // forwarded to the sheet.
                if (slideOffset == 0.0f) {
                    if (commentFragment != null) {
                        commentFragment.onSheetCollapsed();
                    }
                } else if (slideOffset == 1.0f) {
                    if (commentFragment != null) {
                        commentFragment.onSheetExpanded();
                    }
                }
            }
        });
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        if (!commentFragment.isAdded()) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.comment_content, commentFragment);
            transaction.commit();
        } else {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.show(commentFragment);
            transaction.commit();
            // lastCommentDynamicId is compared after unboxing getId(). The comments are refetched
            // only when the user moves to a different post.
            if (lastCommentDynamicId != dynamicDetailBean.getId()) {
                commentFragment.updateDynamic(dynamicDetailBean);
            }
            commentFragment.expandSheet();
        }
        lastCommentDynamicId = dynamicDetailBean.getId();
    }

    /**
     * Id of the post last opened in the comment sheet and the reused sheet fragment. onDestroyView
     * clears the fragment.
     */
    public long lastCommentDynamicId;
    public DynamicCommentFragment commentFragment;

    /**
     * A visible comment sheet is hidden and the back press counts as handled even when the base
     * class would not handle it.
     */
    @Override
    public boolean backPressed() {
        boolean commentShowing = commentFragment != null && commentFragment.isAdded()
                && commentFragment.isVisible();
        if (commentShowing) {
            commentFragment.hideSheet();
        }
        return super.backPressed() || commentShowing;
    }

    /**
     * Always reports the press as consumed. The activity finishes only when hideRewardSuccessView
     * returns true.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        if (hideRewardSuccessView()) {
            mActivity.finish();
        }
        return true;
    }

    /**
     * Converts the adapter position to a data index before opening the detail screen.
     */
    @Override
    public void onReadAllTextClick(int position,ViewHolder viewHolder) {
        openDynamicDetail(position - mHeaderAndFooterWrapper.getHeadersCount(),false,viewHolder);
    }

    /**
     * Only posts with a positive id, that is, already stored on the server, open the detail
     * screen. The presenter records a view for that id and index. Both branches start the same
     * intent, with needCommentList passed as look_comment_more.
     */
    private void openDynamicDetail(int position, boolean needCommentList,ViewHolder viewHolder) {
        if (mListDatas.get(position).getId() != null && mListDatas.get(position).getId() > 0) {
            //跳转详情页面
            Intent intent = new Intent(getActivity(), DynamicDetailActivity.class);
            // 详情页面使用相同的 bundle
            Bundle bundle = new Bundle();
            bundle.putParcelable("dynamic_detail_data", mListDatas.get(position));
            bundle.putInt("dynamic_detail_data_position", position);
            bundle.putBoolean("look_comment_more", needCommentList);
            mPresenter.handleViewCount(mListDatas.get(position).getId(),position);
            if (needCommentList) {
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Users with id -1 do not open a personal page.
     */
    @Override
    public void onUserInfoClick(UserInfoBean userInfoBean) {
        if (userInfoBean.getUser_id() != null && userInfoBean.getUser_id().intValue() == -1) {
            return;
        }
        PersonalCenterFragment.startToPersonalCenter(getContext(), userInfoBean);
    }

    /**
     * Adds the header count back, so the presenter gets an adapter position here, unlike most
     * handlers, which pass data indexes. For example, data index 4 with one header becomes 5.
     */
    @Override
    public void onUserFollowClick(int position,DynamicDetailBean dynamicDetailBean){
        position=position+mHeaderAndFooterWrapper.getHeadersCount();
        mPresenter.handUserFollow(position);
    }

    /**
     * Retries by asking for the first page with max id 0L.
     */
    @Override
    public void setLoadingViewHolderClick() {
        super.setLoadingViewHolderClick();
        mPresenter.requestNetData(0L,false);
    }

    /**
     * Tapping the circle the user came from finishes this screen, which returns to the previous
     * one. Returns false for that circle and for the current circle, and true for any other
     * circle.
     */
    @Override
    public boolean onTopicClick(CircleListBean circleListBean) {
        if (circleListBean.getId().equals(getTopicFrom())) {
            mActivity.finish();
            return false;
        }
        return !circleListBean.getId().equals(circle.getId());

    }

    /**
     * getLong returns 0 when arguments exist but lack TOPIC_FROM; null is returned only when there
     * are no arguments.
     */
    public Long getTopicFrom() {
        if (getArguments() != null) {
            return getArguments().getLong(TOPIC_FROM);
        }
        return null;
    }

    /**
     * Before the circle is loaded, only the id is known, so the bean carries no name.
     */
    @Override
    public CircleListBean doNotShowThisTopic() {
        if (getCurrentCircle() == null) {
            return new CircleListBean(getCircleId());
        }
        return new CircleListBean(getCircleId(), getCurrentCircle().getName(), null);
    }

    /****************** 分享关注提示 ***********************/
    public final void showSharePopTip() {
        // 用一个无焦点的popupwindow提示
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pop_share_circle_tip,
                null, false);
        contentView.findViewById(R.id.share_pop_tv_i_know).setOnClickListener(this::onShareTipKnowClick);
        sharePopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, 800);
        sharePopWindow.setBackgroundDrawable(new ColorDrawable());
        sharePopWindow.setOutsideTouchable(false);
        sharePopWindow.showAsDropDown(mIvShare, -300, -190);
    }

    public final void onShareTipKnowClick(View view) {
        sharePopWindow.dismiss();
    }

    /****************** 打赏提示 ***********************/
    /**
     * 显示打赏弹框，dynamicDetailBean 为 null 时打赏当前圈子
     *
     * @param dynamicDetailBean 动态，可为 null
     */
    public final void showRewardPopWindow(DynamicDetailBean dynamicDetailBean) {
        boolean isTopic = dynamicDetailBean == null || (dynamicDetailBean.getTopics() != null && !dynamicDetailBean.getTopics().isEmpty());
        boolean rewardIsOpened = mPresenter.rewardIsOpened();
        boolean feedReward = rewardIsOpened && mPresenter.getSystemConfigBean().getFeed().hasReward();
        if ((dynamicDetailBean != null && dynamicDetailBean.getTopics() != null && !dynamicDetailBean.getTopics().isEmpty() && dynamicDetailBean.getTopics()
                .get(0) != null && dynamicDetailBean.getTopics()
                .get(0)
                .getCreator_user_id() == AppApplication.getCurrentUserId()) || (dynamicDetailBean == null && circle != null && circle.getCreator_user_id() == AppApplication.getCurrentUserId())) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward_self));
            return;
        }
        // 所有打赏都关闭了
        if (isTopic && !rewardIsOpened) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward));
            return;
        }
        // 没有关联圈子，并且动态打赏关闭
        if (!isTopic && !feedReward) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward));
            return;
        }
        rewardPopWindow = RewardPopWindwow.builder()
                .with(mActivity)
                .isFocus(true)//是否获取焦点，默认为ture
                .isOutsideTouch(true)//是否PopupWindow 以外触摸dissmiss
                .goldName(mPresenter.getGoldName())
                .animationStyle(R.style.style_actionPopupAnimation)// 动画
                .backgroundAlpha(0.8f)// 透明度
                .setOnSureClickListener(rewards -> {
                    rewardConfirm(isTopic, dynamicDetailBean, rewards);
                })
                .build();
        rewardPopWindow.show();
    }

    /**
     * The photo selector is created once and the popup once; later calls only show the existing
     * popup. The three entries use ids 1 (text), 0 (photos) and 2 (video), and asGrid gets the
     * entry count, so they lie in one row of three.
     */
    private void showPublishPopWindow() {
        if (photoSelector == null) {
            photoSelector = DaggerPhotoSelectorImplComponent.builder()
                    .photoSeletorImplModule(new PhotoSeletorImplModule(this, this, 0))
                    .build()
                    .photoSelectorImpl();
        }
        if (publishPopWindow != null) {
            publishPopWindow.show();
            return;
        }
        List<HomeTopClassifyBean> dataList = new ArrayList<>();

        HomeTopClassifyBean wordBean = new HomeTopClassifyBean();
        wordBean.setName(getString(R.string.send_word_dynamic));
        wordBean.setId(1);
        wordBean.setIconRes(R.mipmap.post_text);

        dataList.add(wordBean);

        HomeTopClassifyBean photoBean = new HomeTopClassifyBean();
        photoBean.setName(getString(R.string.send_image_dynamic));
        photoBean.setId(0);
        photoBean.setIconRes(R.mipmap.ico_pub_picture);
        dataList.add(photoBean);


        HomeTopClassifyBean videoBean = new HomeTopClassifyBean();
        videoBean.setName(getString(R.string.send_vidoe));
        videoBean.setId(2);
        videoBean.setIconRes(R.mipmap.ico_pub_video);
        dataList.add(videoBean);

        publishPopWindow = RecyclerViewPopForLetter.builder()
                .isOutsideTouch(true)
                .asGrid(dataList.size())
                .title(getString(R.string.publish))
                .itemSpacing(getResources().getDimensionPixelSize(R.dimen.spacing_large))
                .showCancle(false)
                .bgRes(R.drawable.bg_share_pop)
                .iFocus(false)
                .with(mActivity)
                .adapter(new CommonAdapter<HomeTopClassifyBean>(mActivity, R.layout.item_pop_pub, dataList) {
                    @Override
                    public void convert(ViewHolder holder, HomeTopClassifyBean item, int position) {
                        holder.setImageResource(R.id.iv_share_type_image, item.getIconRes());
                        holder.setText(R.id.iv_share_type_name, item.getName());
                        RxView.clicks(holder.getConvertView()).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                onPublishTypeSelected(item, aVoid);
                            }
                        });
                    }

                    // Id 0 marks this page as the selector's caller, so
                    // sendDynamicPhotFirstOpenSendDynamicPage accepts the result, and allows up to
                    // 9 photos. Id 1 opens the text editor. Id 2 first asks for the video publish
                    // permissions.
                    public final void onPublishTypeSelected(HomeTopClassifyBean item, Void aVoid) {
                        publishPopWindow.hide();
                        switch (item.getId()) {
                            case 0:
                                PhotoSelectorImpl.CURRENT_REQUST_PHOTO_PAGE_SIMPLE_NAME = CircleDetailFragment.class.getSimpleName();
                                photoSelector.getPhotoListFromSelector(9, null);
                                break;
                            case 1:
                                startSendDynamic();
                                break;
                            case 2:
                                mRxPermissions
                                        .request(AppPermissionManager.videoPublishPermissions())
                                        .subscribe(granted -> handlePublishPermission(granted));
                                break;

                        }
                    }

                    // With permission and at least 1000 available by getSDCardAvailableSize, a
                    // saved video draft whose file still exists is reopened in the editor.
                    // Otherwise the video picker opens for this circle. Low space and denied
                    // permission each show their own message.
                    public final void handlePublishPermission(Boolean granted) {
                        if (granted) {
                            boolean enoughSpace = DeviceUtils.getSDCardAvailableSize() >= 1000;
                            if (enoughSpace) {
                                SendDynamicDataBean draftVideoPublishData = SharePreferenceUtils.getObject(mActivity, "video_dynamic", SendDynamicDataBean.class);
                                if (hasVideoFile(draftVideoPublishData)) {
                                    SendDynamicActivity.startToSendDynamicActivity(getContext(),draftVideoPublishData,circle);
                                } else {
                                    VideoSelectActivity.startForTopic(mActivity, false, circle);
                                }
                            } else {
                                showSnackErrorMessage(getString(R.string.storage_no_free));
                            }
                        } else {
                            showSnackWarningMessage(getString(R.string.please_open_camera_and_mic_permisssion));
                        }
                    }
                }).iFocus(true)
                .build();
        publishPopWindow.show();
    }

    /**
     * Null drafts count as having no file; a draft is expected to carry video info with a path.
     */
    private boolean hasVideoFile(SendDynamicDataBean draftVideoPublishData) {
        return draftVideoPublishData!=null?FileUtils.isFileExists(draftVideoPublishData.getVideoInfo().getPath()):false;
    }


    /**
     * dynamicDetailBean 为 null 时打赏当前圈子
     */
    public final void rewardConfirm(boolean isTopic, DynamicDetailBean dynamicDetailBean, List rewards) {
        GiftBean rewardBean = (GiftBean) rewards.get(0);
        String title = rewardBean.getName();
        int amount = rewardBean.getPrice();
        if (isTopic) {
            long rewardObjectId = dynamicDetailBean == null ? circle.getId() : dynamicDetailBean
                    .getTopics().get(0).getId();
            mPresenter.rewardCircle(rewardObjectId, rewardBean.getId(),
                    rewardBean.getEffect_icon() != null ? ImageUtils.getImageResizeUrl(rewardBean.getEffect_icon(), 0,0,100) : "", title, amount, rewards.size());

        } else {
            mPresenter.rewardDynamic(dynamicDetailBean.getId(), rewardBean.getId(),
                    rewardBean.getEffect_icon() != null ? ImageUtils.getImageResizeUrl(rewardBean.getEffect_icon(), 0,0,100) : "", title, amount, rewards.size());
        }
        rewardPopWindow.hide();
    }

    /*************** 置顶分类 *******************/
    /**
     * 初始化并显示分类弹框
     *
     * @param dynamicDetailBean 已经发布的动态
     */
    @Override
    public void initPutCategoryPopWindwow(DynamicDetailBean dynamicDetailBean) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        categoryPopWindow = PutCategoryPopWindwow.builder()
                .with(mActivity)
                .isFocus(true)//是否获取焦点，默认为ture
                .isOutsideTouch(true)//是否PopupWindow 以外触摸dissmiss
                .bindChooseFeedTypes(dynamicDetailBean.getCategories())
                .bindFeedTypes(AppApplication.getAppInstance().getAuthRepository().getFeedTypeBeanDao()
                        .getMultiDataFromCache())
                .animationStyle(R.style.style_actionPopupAnimation)// 动画
                .backgroundAlpha(0.8f)// 透明度
                .setOnSureClickListener((rewards, deletCateIds) -> pushToCategory(dynamicDetailBean, rewards, deletCateIds))
                .build();
        categoryPopWindow.show();
    }

    /**
     * The popup is hidden straight away, before the request finishes. On success, the feed mark
     * and removed category ids are posted under delete_dynamic_categr so lists can update that
     * post.
     */
    public final void pushToCategory(DynamicDetailBean dynamicDetailBean, List rewards, List deletCateIds) {
        TSUerPerMissonUtil.getInstance().pushFeedToCategory(mActivity, dynamicDetailBean.getId(), rewards, deletCateIds, new TSUerPerMissonUtil.TaskListener() {
            @Override
            public void onSuccess(Object data) {
                UpdateDynamicCateBean updateDynamicCateBean=new UpdateDynamicCateBean();
                updateDynamicCateBean.setFeedMark(dynamicDetailBean.getFeed_mark());
                updateDynamicCateBean.setDeleteCateIds(deletCateIds);
                EventBus.getDefault().post(updateDynamicCateBean, "delete_dynamic_categr");
                showSnackSuccessMessage(getString(R.string.add_black_list_success));
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                showSnackErrorMessage(msg);
            }
        });
        categoryPopWindow.hide();
    }

    @Override
    public boolean usePermisson() {
        return true;
    }

    /**
     * Paging continues from the id of the last loaded post; for ids [30, 25, 20] the next max id
     * is 20. An empty list throws, which is caught, and the first-page default is returned.
     */
    @Override
    public Long getMaxId(@NotNull List<DynamicDetailBean> data) {
        try {
            return data.get(data.size() - 1).getId();
        }catch (Exception e){
            e.printStackTrace();
        }
        return TSListFragment.DEFAULT_PAGE_MAX_ID;
    }

    @Override
    public void initAdoptQAPopWindwow(DynamicDetailBean dynamicDetailBean) {
    }

    @Override
    public String getRecommendedAt() {
        return null;
    }

    @Override
    public void initAdvert(List<RealAdvertListBean> data) {

    }

    @Override
    public String getKeyWord() {
        return null;
    }

    @Override
    public float getItemDecorationSpacing() {
        return 13;
    }

    @Override
    public String getDynamicType() {
        return TOPIC_DYNAMIC;
    }

    @Override
    public Integer onlyVideo() {
        return null;
    }

    @Override
    public long getQATopicId() {
        return 0;
    }

    @Override
    public long getActivityId() {
        return 0;
    }

    @Override
    public long getInfoId() {
        return 0;
    }

    @Override
    public long getSourceId() {
        return 0;
    }

    /**
     * A user counts as logged in whenever the presenter's guest check does not block.
     */
    @Override
    public boolean isLogin() {
        return !mPresenter.handleTouristControl();
    }

    /**
     * An empty or null photo list leaves the editor closed; otherwise the picked photos open an
     * image post (type 0) in this circle.
     */
    @Override
    public void getPhotoSuccess(List<ImageBean> photoList) {
        if (photoList != null && !photoList.isEmpty()) {
            SendDynamicDataBean sendDynamicDataBean = new SendDynamicDataBean();
            sendDynamicDataBean.setDynamicBelong(0);
            sendDynamicDataBean.setDynamicPrePhotos(photoList);
            sendDynamicDataBean.setDynamicType(0);
            SendDynamicActivity.startToSendDynamicActivity(getContext(), sendDynamicDataBean, circle);
        }
    }

    @Override
    public void getPhotoFailure(String errorMsg) {
    }

    /**
     * Every result goes to the photo selector first, if one exists, before this fragment looks at
     * the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoSelector != null) {
            photoSelector.onActivityResult(requestCode, resultCode, data);
        }
        // Request 1994 with RESULT_OK reloads from the first page, but only when extras came
        // back. Request 1994 with any other result only redraws the current list.
        if (requestCode == 1994 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getExtras() != null) {
                mPresenter.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID, false);
            }
        } else if (requestCode == AtUserActivity.REQUEST_AT_USER) {
            // @ 用户选择返回
            if (data != null && data.getExtras() != null) {
                UserInfoBean userInfoBean = (UserInfoBean) data.getExtras().getParcelable(AtUserActivity.BUNDLE_AT_USER);
                if (userInfoBean != null) {
                    mIlvComment.appendAt(userInfoBean.getName());
                }
            }
            // The input is reopened 200 ms after returning from the @-user screen, on the main
            // thread; the subscription is kept so onDestroyView can cancel it.
            timerSubscription = Observable.timer(200L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tick -> onAtUserReturned(tick), Throwable::printStackTrace);
        } else if (requestCode == 1994) {
            refreshData();
        }
    }

    public final void onAtUserReturned(Long tick) {
        showBottomView(false);
    }

    /**
     * The fifth argument is used as a string resource id: its text is put before buy_pay_member
     * and formatted with the amount and the gold name. realPos, position and node go unchanged to
     * payNote when the user confirms.
     */
    public final void showPayPopWindow(int realPos, int position, long amount, int node, int
            currentCommentPosition, boolean tollComment) {
        payPopWindow = PayPopWindow.builder()
                .with(getActivity())
                .isWrap(true)//控件默认宽度为：true  （true）wrap_content (false)match_parent
                .isFocus(true)//PopupWindow是否获得焦点，默认为ture）
                .isOutsideTouch(true)//PopupWindow是否PopupWindow 以外触摸dissmiss
                .buildLinksColor1(R.color.themeColor) //Description内容中<>之间字体的颜色
                .buildLinksColor2(R.color.important_for_content)
                .contentView(R.layout.ppw_for_center)//设置contentView
                .backgroundAlpha(0.8f)
                .buildDescrStr(String.format(getString(currentCommentPosition) + getString(R
                        .string.buy_pay_member), amount, mPresenter.getGoldName()))
                .buildLinksStr(getString(R.string.buy_pay_member))
                .buildTitleStr(getString(R.string.buy_pay))
                .buildItem1Str(getString(R.string.buy_pay_in))
                .buildItem2Str(getString(R.string.buy_pay_out))
                .buildMoneyStr(String.format(getString(R.string.buy_pay_integration), amount + ""))
                .buildCenterPopWindowItem1ClickListener(() -> onPayConfirm(realPos, position, node, tollComment))
                .buildCenterPopWindowItem2ClickListener(() -> onPayCancel())
                .buildCenterPopWindowLinkClickListener(new PayPopWindow.CenterPopWindowLinkClickListener() {
                    @Override
                    public void onClicked() {
                    }

                    @Override
                    public void onLongClick() {
                    }
                })
                .build();
        payPopWindow.show();
    }

    /**
     * Passes both positions, the node and the toll-comment flag to the presenter, then closes the
     * popup.
     */
    public final void onPayConfirm(int realPos, int position, int node, boolean tollComment) {
        mPresenter.payNote(realPos, position, node, tollComment, null);
        payPopWindow.hide();
    }

    public final void onPayCancel() {
        payPopWindow.hide();
    }

    /**
     * A post without a max id (null or 0) gets the older action menu, whose last button deletes
     * the post. Any other post opens the share sheet with extra entries: download for videos,
     * delete, and category push when the user may push to categories.
     */
    public final void showOwnerDynamicMenu(DynamicDetailBean dynamicDetailBean, int position, boolean hasCollect, Bitmap bitmapDrawable) {
        boolean noMaxId = dynamicDetailBean.getMaxId() == null || dynamicDetailBean.getMaxId() == 0;
        if (noMaxId) {
            dynamicMenuPopWindow = ActionPopupWindow.builder()
                    .item1Str(getString(noMaxId ? R.string.empty : R.string.dynamic_list_share_dynamic))
                    .item2Str(getString(noMaxId ? R.string.empty : (hasCollect ?
                            R.string.dynamic_list_uncollect_dynamic : R.string.dynamic_list_collect_dynamic)))
                    .item5Str(getString(R.string.dynamic_list_delete_dynamic))
                    .bottomStr(getString(R.string.cancel))
                    .isOutsideTouch(true)
                    .isFocus(true)
                    .backgroundAlpha(0.8f)// 透明度
                    .with(getActivity())
                    .item1ClickListener(() -> onShareDynamicClick(dynamicDetailBean, bitmapDrawable))
                    .item2ClickListener(() -> onCollectClick(dynamicDetailBean))
                    .item3ClickListener(() -> onTollCommentClick(dynamicDetailBean))
                    .item4ClickListener(() -> onStickTopDynamic(dynamicDetailBean))
                    .item5ClickListener(() -> showDeleteDynamicTip(dynamicDetailBean, position))
                    .bottomClickListener(() -> onDynamicMenuCancel())
                    .build();
            dynamicMenuPopWindow.show();
            return;
        }

        // 更新分享内容
        List<UmengSharePolicyImpl.ShareBean> shareBeanList = new ArrayList<>();
        if (dynamicDetailBean.getVideo() != null) {
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.ico_detail_more_download, getString(R.string.share_download), Share.DOWNLOAD));
        }
        shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det, getString(R.string.share_delete), Share.DELETE));
        if (TSUerPerMissonUtil.getInstance().canPushToCategory()) {
            boolean hasCatagory = dynamicDetailBean.getCategories() != null && !dynamicDetailBean.getCategories().isEmpty();
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(hasCatagory ? R.mipmap.detail_share_recommended : R.mipmap.detail_share_recommend, getString(hasCatagory ? R.string.ts_recommended : R.string.ts_recommend), Share.CLASSIFY));
        }
        mPresenter.shareDynamic(dynamicDetailBean, bitmapDrawable, shareBeanList);
    }

    /**
     * Shares through the presenter using the bitmap taken from the post's first image, if one was
     * found.
     */
    public final void onShareDynamicClick(DynamicDetailBean dynamicDetailBean, Bitmap bitmapDrawable) {
        mPresenter.shareDynamic(dynamicDetailBean, bitmapDrawable);
        dynamicMenuPopWindow.hide();
    }

    public final void onCollectClick(DynamicDetailBean dynamicDetailBean) {
        mPresenter.handleCollect(dynamicDetailBean);
        dynamicMenuPopWindow.hide();
        showBottomView(true);
    }

    /**
     * The post is passed inside a nested bundle stored under the toll_dynamic_comment extra.
     */
    public final void onTollCommentClick(DynamicDetailBean dynamicDetailBean) {
        Intent intent = new Intent(getActivity(), DynamicCommentTollActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("toll_dynamic_comment", dynamicDetailBean);
        intent.putExtra("toll_dynamic_comment", bundle);
        startActivity(intent);
        dynamicMenuPopWindow.hide();
    }

    public final void onStickTopDynamic(DynamicDetailBean dynamicDetailBean) {
        StickTopFragment.startStickTop(getContext(), "dynamic", dynamicDetailBean.getId());
        dynamicMenuPopWindow.hide();
    }

    /**
     * Closes the action menu and asks for confirmation; only the confirm action reaches
     * deleteDynamicAt.
     */
    public final void showDeleteDynamicTip(DynamicDetailBean dynamicDetailBean, int position) {
        dynamicMenuPopWindow.hide();
        showDeleteTipPopupWindow(getString(R.string.dynamic_list_delete_dynamic), () -> deleteDynamicAt(dynamicDetailBean, position), true);
    }

    public final void deleteDynamicAt(DynamicDetailBean dynamicDetailBean, int position) {
        mPresenter.deleteDynamic(dynamicDetailBean, position);
        showBottomView(true);
    }

    public final void onDynamicMenuCancel() {
        dynamicMenuPopWindow.hide();
        showBottomView(true);
    }


    /**
     * Posts with feed_from -1000 pass a null entry list to the share sheet. For other posts the
     * list offers download for videos, then delete or report depending on canDeleteFeed, disable
     * user when allowed, a blacklist toggle labelled by the author's current state, and category
     * push when allowed.
     */
    public final void showOtherDynamicMenu(DynamicDetailBean dynamicDetailBean, int position, boolean hasCollect, Bitmap bitmapDrawable) {
        boolean isSystemTopic = dynamicDetailBean.getFeed_from() == -1000;
        List<UmengSharePolicyImpl.ShareBean> shareBeanList = null;
        if (!isSystemTopic) {
            shareBeanList = new ArrayList<>();
            if (dynamicDetailBean.getVideo() != null ) {
                shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.ico_detail_more_download, getString(R.string.share_download), Share.DOWNLOAD));
            }
            if (TSUerPerMissonUtil.getInstance().canDeleteFeed()) {
                shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_det,getString(R.string.share_delete), Share.DELETE));
            } else {
                shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_report,getString(R.string.share_report), Share.REPORT));
            }
            boolean isInBlackList = dynamicDetailBean.getUserInfoBean().getBlacked();
            if (TSUerPerMissonUtil.getInstance().canDisableUser()) {
                shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.detail_share_disable, getString(R.string.ts_disable), Share.DISABLEUSER));
            }

            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(isInBlackList ? R.mipmap.detail_share_cancle_blacklist
                    : R.mipmap.detail_share_blacklist, getString(isInBlackList ? R.string.remove : R.string.ts_blacklist), Share.BLACKLIST));

            if (TSUerPerMissonUtil.getInstance().canPushToCategory()) {
                boolean hasCatagory = dynamicDetailBean.getCategories() != null && !dynamicDetailBean.getCategories().isEmpty();
                shareBeanList.add(new UmengSharePolicyImpl.ShareBean(hasCatagory ? R.mipmap.detail_share_recommended : R.mipmap.detail_share_recommend, getString(hasCatagory ? R.string.ts_recommended : R.string.ts_recommend), Share.CLASSIFY));
            }
        }
        mPresenter.shareDynamic(dynamicDetailBean, bitmapDrawable, shareBeanList);
    }

    /**
     * Builds the retry and delete menu for a post that failed to send; onReSendClick shows it.
     */
    public final void showResendMenu(final int position) {
        resendPopWindow = ActionPopupWindow.builder()
                .item1Str(getString(R.string.resend))
                .item2Str(getString(R.string.dynamic_list_delete_dynamic))
                .item1Color(ContextCompat.getColor(getContext(), R.color.black))
                .item2Color(ContextCompat.getColor(getContext(), R.color.normal_for_disable_button_b3_text))
                .bottomStr(getString(R.string.cancel))
                .isOutsideTouch(true)
                .isFocus(true)
                .backgroundAlpha(0.8f)// 透明度
                .with(getActivity())
                .item1ClickListener(() -> resendDynamic(position))
                .item2ClickListener(() -> onResendDeleteClick(position))
                .bottomClickListener(() -> onResendMenuCancel())
                .build();
    }

    public final void onResendMenuCancel() {
        resendPopWindow.hide();
    }

    public final void onResendDeleteClick(int position) {
        resendPopWindow.hide();
        showDeleteTipPopupWindow(mListDatas.get(position));
    }

    /**
     * Sets the post's state to 1 and redraws before the presenter resends it, so the row changes
     * at once.
     */
    public final void resendDynamic(int position) {
        resendPopWindow.hide();
        mListDatas.get(position).setState(1);
        refreshData();
        mPresenter.reSendDynamic(position);
    }

    /**
     * clickPosition carries the post id from onCommentStateClick and is passed unchanged to
     * reSendComment.
     */
    public final void showCommentResendMenu(DynamicCommentBean itemData, long clickPosition) {
        commentResendPopWindow = ActionPopupWindow.builder()
                .item1Str(getString(R.string.dynamic_list_resend_comment))
                .item1Color(ContextCompat.getColor(getContext(), R.color.themeColor))
                .bottomStr(getString(R.string.cancel))
                .isOutsideTouch(true)
                .isFocus(true)
                .backgroundAlpha(0.8f)// 透明度
                .with(getActivity())
                .item1ClickListener(() -> resendComment(itemData, clickPosition))
                .bottomClickListener(() -> onResendCancel())
                .build();
    }

    public final void onResendCancel() {
        commentResendPopWindow.hide();
        showBottomView(true);
    }

    /**
     * Hides the menu, asks the presenter to resend the comment, then closes the input.
     */
    public final void resendComment(DynamicCommentBean itemData, long clickPosition) {
        commentResendPopWindow.hide();
        mPresenter.reSendComment(itemData, clickPosition);
        showBottomView(true);
    }

    /**
     * An empty first page gets one blank bean so the list can show a placeholder row. Refresh
     * animations stop on every response. The five latest reward logs are reloaded only for a first
     * page. The share tip is posted to the share icon so it is shown after layout.
     */
    @Override
    public void onNetResponseSuccess(@NotNull List<DynamicDetailBean> data, boolean isLoadMore) {
        if (!isLoadMore && data.isEmpty()) {
            // 如果没有任何动态，那么构造一个空的实体，添加到集合中，方便占位展示
            data.add(new DynamicDetailBean());
        }
        super.onNetResponseSuccess(data, isLoadMore);
        circleBehavior.stopRefreshing();
        ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
        mIvRefresh.setVisibility(View.INVISIBLE);
        closeLoadingView();

        if (!isLoadMore) {
            // 刷新打赏记录
            mPresenter.getRewardLogList(getCircleId(), 5, null);
        }
        if (topicIsCreate && sharePopWindow == null) {
            mIvShare.post(this::showSharePopTip);
        }
    }

    /**
     * Stops the refresh spinner and shows the load error, but hides the error-refresh text inside
     * the centre loading view.
     */
    @Override
    public void onResponseError(Throwable throwable, boolean isLoadMore) {
        circleBehavior.stopRefreshing();
        ((AnimationDrawable) mIvRefresh.getDrawable()).stop();
        mIvRefresh.setVisibility(View.INVISIBLE);
        showLoadViewLoadError();
        showNetErrorRefresh();
        mCenterLoadingView.findViewById(R.id.tv_error_refresh).setVisibility(View.GONE);
    }

    /**
     * Runs the same refresh as a pull: starts the header animation and the spinner, then asks for
     * the first page.
     */
    @Override
    public void onEmptyViewClick() {
        circleBehavior.startRefreshing();
        mIvRefresh.setVisibility(View.VISIBLE);
        ((AnimationDrawable) mIvRefresh.getDrawable()).start();
        mPresenter.requestNetData(TSListFragment.DEFAULT_PAGE_MAX_ID,false);
    }

    /**
     * Posts with feed_from -1000 open a web page. Otherwise up to the first 9 images are converted
     * for the viewer, each with a fallback URL and flags for long, oversized, GIF and very large
     * images. Here position is the tapped image's index within the post, used to find its
     * thumbnail siv_<position>.
     */
    @Override
    public void onImageClick(ViewHolder holder, DynamicDetailBean dynamicDetailBean, int position) {
        boolean isSystemTopic = dynamicDetailBean.getFeed_from() == -1000;
        if (isSystemTopic) {
            // 打开webview 页面
            openWebPage(dynamicDetailBean.getDeleted_at(), dynamicDetailBean.getFeed_content());
            return;
        }
        List<ImageBean> imgList = dynamicDetailBean.getImages();
        List<ImageListPopBean> srcList = new ArrayList();
        for (int i = 0; i < imgList.size(); i++) {
            if(i<9){//最多显示9张图
                ImageBean imageBean = imgList.get(i);
                ImageListPopBean imageBeanTemp = new ImageListPopBean(TextUtils.isEmpty(imageBean.getUrl()) ? imageBean.getImgUrl() : imageBean.getUrl(),
                        imageBean.getUri(), imageBean.getGlideUrl(),
                        ImageUtils.isLongImage(imageBean.getDimension().getHeight(), imageBean.getDimension().getWidth()) ||
                                ImageUtils.isWithOrHeightOutOfBounds(imageBean.getDimension().getWidth(), imageBean.getDimension().getHeight()),
                        ImageUtils.imageIsGif(imageBean.getMime()),
                        ImageUtils.isBigLargeImage(imageBean.getDimension().getWidth(),imageBean.getDimension().getHeight()));
                srcList.add(imageBeanTemp);
            }
        }
        ImageView srcView=(ImageView) holder.getView(UIUtils.getResourceByName("siv_" + position, "id",
                getContext()));
        TSShowImageListPop.Companion.showLargeImageList(getContext(),srcList,srcView,position,(imageViewerPopupView, viewerPosition) -> {
            updateImageViewerSource(holder,imageViewerPopupView,viewerPosition);
        });
    }

    /**
     * The post is deleted with position 0 passed to the presenter, unlike deleteDynamicAt, which
     * passes the real index.
     */
    @Override
    public void showDeleteTipPopupWindow(DynamicDetailBean dynamicDetailBean) {
        showDeleteTipPopupWindow(getString(R.string.dynamic_list_delete_dynamic), () -> confirmDeleteDynamic(dynamicDetailBean), true);
    }

    public final void confirmDeleteDynamic(DynamicDetailBean dynamicDetailBean) {
        mPresenter.deleteDynamic(dynamicDetailBean, 0);
        showBottomView(true);
    }

    public final void openWebPage(String deletedAt, String feedContent) {
        CustomWEBActivity.startWebActivity(getActivity(),deletedAt,feedContent);

    }

    /**
     * The menu is rebuilt for each tap so its handlers capture the current position.
     */
    @Override
    public void onReSendClick(int position) {
        showResendMenu(position);
        resendPopWindow.show();
    }

    /**
     * menuItem 0 toggles the like, 1 opens the comment sheet, 2 opens the reward popup and 3 opens
     * the more menu. Any other value is treated as an item tap; the header count is added back
     * because onItemClick subtracts it again.
     */
    @Override
    public void onMenuItemClick(View view, int position, int menuItem) {
        position = position - mHeaderAndFooterWrapper.getHeadersCount();
        switch (menuItem) {
            case 0:
                // 点赞
                boolean isSystemTopic = mListDatas.get(position).getFeed_from() == -1000;
                boolean isTourist = mPresenter.handleTouristControl();
                if (!isSystemTopic && !isTourist && mListDatas.get(position).getId() != null && mListDatas.get
                        (position).getId() != 0L) {
                    toggleLike(position);
                }
                break;
            case 1:
                onMoreCommentClick(null, mListDatas.get(position));
                break;
            case 2:
                showRewardPopWindow(mListDatas.get(position));
                break;
            case 3:
                // The share image is the first thumbnail (siv_0) or the video thumb. If the row is
                // off screen or neither view exists, the exception is swallowed and the bitmap
                // stays null.
                Bitmap bitmap=null;
                try {
                    //获取第一个ImageView的bitmapDrawable
                    ImageView imageView = layoutManager.findViewByPosition(mHeaderAndFooterWrapper
                            .getHeadersCount() + position).findViewById(R.id.siv_0);
                    if (imageView ==null){
                        imageView = layoutManager.findViewByPosition(mHeaderAndFooterWrapper
                                .getHeadersCount() + position).findViewById(R.id.thumb);
                    }
                    bitmap= ConvertUtils.drawable2BitmapWithWhiteBg(getContext(), imageView.getDrawable(),R.mipmap.icon);
                }catch (Exception e){

                }
                // The owner menu needs a logged-in user who is the post's author; every other case
                // gets the menu for other users' posts.
                if (AppApplication.currentAuth() != null && mListDatas.get(position).getUser_id() == AppApplication.getCurrentUserId()) {
                    showOwnerDynamicMenu(mListDatas.get(position), position, mListDatas.get(position).isHas_collect(), bitmap);
                } else {
                    showOtherDynamicMenu(mListDatas.get(position), position, mListDatas.get(position).isHas_collect(), bitmap);
                }
                break;
            default:
                onItemClick(null, null, position + mHeaderAndFooterWrapper.getHeadersCount());
        }
    }

    /**
     * 处理点赞
     *
     * @param position position
     */
    public final void toggleLike(int position) {
        mListDatas.get(position).setHas_digg(!mListDatas.get(position).isHas_digg());
        mListDatas.get(position).setFeed_digg_count((mListDatas.get(position).isHas_digg() ?
                mListDatas.get(position).getFeed_digg_count() +
                        1 : mListDatas.get(position).getFeed_digg_count() - 1));
        refreshData();
        mPresenter.handleLike(mListDatas.get(position).isHas_digg(), mListDatas.get(position)
                .getId(), position);
    }

    @Override
    public void onAtTrigger() {
        AtUserActivity.startAtUserActivity(this);
    }

    /**
     * Sends the text for the post at currentDynamicPosition, replying to replyUserId. That value
     * is set only when another user's comment is tapped, so it keeps its last value between sends.
     */
    @Override
    public void onSendClick(View v, String text) {
        DeviceUtils.hideSoftKeyboard(getContext(), v);
        mIlvComment.setVisibility(View.GONE);
        mVShadow.setVisibility(View.GONE);
        mPresenter.sendCommentV2(currentDynamicPosition, replyUserId, text);
        showBottomView(true);
    }

    /**
     * Author of the comment being replied to, set in onCommentContentClick and read by
     * onSendClick.
     */
    public long replyUserId;

    /**
     * Finds the post's data index by its feed mark before toggling.
     */
    @Override
    public void onLikeClicked(DynamicDetailBean mDynamicDetailBeanV2) {
        toggleLike(mPresenter.getCurrenPosiotnInDataList(mDynamicDetailBeanV2.getFeed_mark()));
    }

    /**
     * Takes the share image the same way as menu item 3, but opens the share sheet with only the
     * download entry.
     */
    @Override
    public void onShareClicked(DynamicDetailBean mDynamicDetailBeanV2) {
        int realPos = mPresenter.getCurrenPosiotnInDataList(mDynamicDetailBeanV2.getFeed_mark());
        Bitmap bitmap=null;
        try {
            //获取第一个ImageView的bitmapDrawable
            android.widget.ImageView imageView = layoutManager.findViewByPosition(mHeaderAndFooterWrapper
                    .getHeadersCount() + realPos).findViewById(R.id.siv_0);
            if (imageView ==null){
                imageView = layoutManager.findViewByPosition(mHeaderAndFooterWrapper
                        .getHeadersCount() + realPos).findViewById(R.id.thumb);
            }
            bitmap= ConvertUtils.drawable2BitmapWithWhiteBg(getContext(), imageView.getDrawable(),R.mipmap.icon);
        }catch (Exception e){

        }
        shareDynamicWithDownload(mListDatas.get(realPos), realPos,bitmap);
    }

    /**
     * Only video posts get an entry (download); for other posts the presenter receives an empty
     * list.
     */
    public final void shareDynamicWithDownload(DynamicDetailBean mDynamicDetailBeanV2, int position,Bitmap bitmap) {
        // 更新分享内容
        List<UmengSharePolicyImpl.ShareBean> shareBeanList = new ArrayList<>();
        if (mDynamicDetailBeanV2.getVideo() != null) {
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(R.mipmap.ico_detail_more_download, getString(R.string.share_download), Share.DOWNLOAD));
        }

        mPresenter.shareDynamic(mDynamicDetailBeanV2, bitmap, shareBeanList);
    }

    @Override
    public CircleListBean getCurrentCircle() {
        return circle;
    }

    /**
     * When arguments exist, their TOPIC_TO value wins even if it is missing, which getLong turns
     * into 0. The loaded circle's id is used only when there are no arguments.
     */
    @Override
    public Long getCircleId() {
        if (getArguments() != null) {
            return getArguments().getLong(TOPIC_TO);
        }
        return this.circle == null ? null : this.circle.getId();
    }

    @Override
    public View getRightViewOfMusicWindow() {
        return mIvMore;
    }

    /**
     * Position -1 scrolls to the very top. Any other position is scrolled flush to the top edge
     * when the layout manager is a LinearLayoutManager.
     */
    @Override
    public void showNewDynamic(int position, boolean isAnimation) {
        if (position == -1) {
            refreshData();
            mRvList.scrollToPosition(0);
        } else {
            refreshData();
            if (layoutManager != null && layoutManager instanceof LinearLayoutManager)
                ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public void refreshDataWithNoAnimation() {
        onRefresh(mRefreshlayout);
    }

    /**
     * Converts the adapter position to a data index and opens the payment popup for paid text in
     * that post.
     */
    @Override
    public void setSpanText(int commnetPostion, int node, long amount, TextView textView, boolean
            isComment) {
        int realPos = commnetPostion - mHeaderAndFooterWrapper.getHeadersCount();
        showPayPopWindow(realPos, realPos, amount, node, R.string.buy_pay_words_desc, false);
    }

    /**************** 导航栏 *****************/


    @OnClick({R.id.btn_send_post, R.id.iv_more, R.id.iv_share, R.id.iv_back})
    public void onViewClicked(View view) {
        if (view.getId()!=R.id.iv_back )  {
            if (mPresenter.handleTouristControl()) {
                return;
            }
        }
        switch (view.getId()) {
            case R.id.btn_send_post:
                if (circle != null && circle.getCreator_user() != null) {
                    showPublishPopWindow();
                }
                break;
            case R.id.iv_more://更多选项
                showMoreMenu(circle);
                break;
            case R.id.iv_share:
               if(circle!=null&&circle.isPassed()){
                   mPresenter.shareCircle(circle,
                           ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleBg.getDrawable(), R.mipmap.icon),
                           ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleHead.getDrawable(), R.mipmap.icon),
                           new ArrayList<>());
               }
                break;

            case R.id.iv_back:
                setLeftClick();
                break;
        }
    }

    /**
     * A long press on the send button opens the text editor directly. Returning false leaves the
     * long press unconsumed.
     */
    @OnLongClick({R.id.btn_send_post})
    public boolean onViewLongClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_send_post:
                startSendDynamic();
                break;
        }
        return false;
    }

    @Override
    public boolean setUseRewardSuccessView() {
        return true;
    }

    /****************** 更多 **********************/
    public final void showMoreMenu(CircleListBean circle) {
        if (circle == null) {
            return;
        }
        boolean isMine = circle.getCreator_user_id() == AppApplication.getCurrentUserId();
        boolean hasEditPermission = TSUerPerMissonUtil.getInstance().canDeleteCircle() || isMine;
        boolean canEdit = "passed".equals(this.circle.getStatus()) || "failed".equals(this.circle.getStatus());
        boolean isEditWithoutReview = "editing".equals(this.circle.getStatus()) && this.circle.getReview() == null;
        ArrayList<UmengSharePolicyImpl.ShareBean> shareBeanList = new ArrayList<>();
        if (isMine && (canEdit || isEditWithoutReview)) {
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_eidt,
                    getString(R.string.edit),
                    Share.EDIT));
        } else if (!hasEditPermission){
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_report,
                    getString(R.string.report),
                    Share.REPORT_CIRCLE));
        }

        if (hasEditPermission) {
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_det,
                    getString(R.string.delete),
                    Share.DELETE_CIRCLE));
        }

        if (!isMine && circle.getHas_followed()) {
            shareBeanList.add(new UmengSharePolicyImpl.ShareBean(
                    R.mipmap.detail_share_exit,
                    getString(R.string.exit_circle),
                    Share.EXIT));
        }
        mPresenter.shareCircle(this.circle,
                ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleBg.getDrawable(), R.mipmap.icon),
                ConvertUtils.drawable2BitmapWithWhiteBg(mActivity, mIvCircleHead.getDrawable(), R.mipmap.icon),
                shareBeanList);
    }


    /**
     * Redraws the join button after leaving, using the already updated circle.
     */
    @Override
    public void exitCircleSuccess() {
        updateFollowState(circle, AppApplication.getCurrentUserId() == circle
                .getCreator_user_id());
    }

    @Override
    public void deleteCircle() {
        showDeleteTipPopupWindow(getString(R.string.administratort_delete_cat), () -> deleteCircleConfirm(), true);
    }

    /**
     * While an edit is under review, the editor opens the review copy, so the pending changes are
     * edited instead of the live circle.
     */
    @Override
    public void editCircle() {
        if ("editing".equals(this.circle.getStatus()) && this.circle.getReview() != null) {
            EditCircleActivity.startEditCircleActivity(mActivity, this.circle.getReview());
        } else {
            EditCircleActivity.startEditCircleActivity(mActivity, circle);
        }
    }

    /**
     * Uses the same logo choice as the header tap, but passes null instead of an empty URL when
     * the circle has no logo at all.
     */
    @Override
    public void reportCircle() {
        String logo = TextUtils.isEmpty(this.circle.getLogoUrl()) ?
                this.circle.getLogo() != null ?
                        this.circle.getLogo().getUrl() : "" : this.circle.getLogoUrl();
        if (TextUtils.isEmpty(this.circle.getLogoUrl()) && this.circle.getLogo() == null) {
            logo = null;
        }
        ReportActivity.startReportActivity(mActivity,
                new ReportResourceBean(circle.getCreator_user(),
                        circle.getId().toString(), circle.getName(),
                        logo, circle.getDesc(), ReportType.CIRCLE));
    }

    @Override
    public int setToolBarBackgroud() {
        return android.R.color.transparent;
    }


    /**
     * Starts the deletion and closes the screen at once, without waiting for the result.
     */
    public final void deleteCircleConfirm() {
        TSUerPerMissonUtil.getInstance().deleteCircle(mActivity, circle.getId());
        mActivity.finish();
    }


    /**
     * Toolbar icons are drawn on this fragment's own image views. The two-argument versions tint
     * them with the colour given by alphaChange.
     */
    @Override
    public void setToolBarLeftImage(int id) {
        mIvBack.setImageDrawable(UIUtils.getCompoundDrawables(getContext(),id));
    }

    @Override
    public void setToolBarRightImage(int id) {
        mIvMore.setImageDrawable(UIUtils.getCompoundDrawables(getContext(),id));
    }

    @Override
    public void setToolBarRightLeftImage(int id) {
      mIvShare.setImageDrawable(UIUtils.getCompoundDrawables(getContext(),id));
    }

    @Override
    public void setToolBarLeftImage(int id, int color) {
        mIvBack.setImageDrawable(UIUtils.getCompoundDrawables(getContext(),id,color));

    }

    @Override
    public void setToolBarRightImage(int id, int color) {
        mIvMore.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), id, color));
    }

    @Override
    public void setToolBarRightLeftImage(int id, int color) {
        mIvShare.setImageDrawable(UIUtils.getCompoundDrawables(getContext(), id,color));
    }

    /**
     * Marks the circle as deleted, which stops refresh and toolbar fading, switches the
     * placeholder image and hides the more and share icons.
     */
    @Override
    public void topicHasBeDeleted() {
        circleDeleted = true;
        setLoadViewHolderImag(R.mipmap.img_default_delete);
        mIvBack.setImageResource(R.mipmap.topbar_back);
        mIvMore.setVisibility(View.INVISIBLE);
        mIvShare.setVisibility(View.INVISIBLE);
    }

    /**
     * Applies a freshly loaded circle to the header. The reward button is hidden for the creator.
     * The publish permission is checked. Logo and background are reloaded only when their URL
     * changed. Reward texts are set only when rewards are on. Name, lock icon, review bar, counts
     * and the new-joiner bar follow.
     */
    @Override
    public void updateCurrentCircle(final CircleListBean circle) {
        this.circle = circle;
        if (circle == null) {
            return;
        }
        boolean isMine = AppApplication.getCurrentUserId() == circle.getCreator_user_id();
        mTvReward.setVisibility(isMine ? View.GONE : View.VISIBLE);
        // 获取发布权限
        if (circle.getPublish_permission().equals("specialUser")) {
            // 特定用户设置权限
            mPresenter.getPubPermission(this.circle.getId());
        } else {
            updateSendButton(TSUerPerMissonUtil.getInstance().canCirclePublishPermission(circle));
        }
        String circleLogo = TextUtils.isEmpty(circle.getLogoUrl()) ? circle.getLogo() != null ?
                circle.getLogo().getUrl() : "" : circle.getLogoUrl();
        String bgLogo = TextUtils.isEmpty(circle.getBgUrl()) ? circle.getBg() != null ?
                circle.getBg().getUrl() : "" : circle.getBgUrl();
        // Comparing with the last URLs before storing the new ones keeps Glide from reloading the
        // same image on every refresh.
        boolean logoSame = lastLogoUrl.equals(circleLogo);
        boolean bgSame = lastBgUrl.equals(bgLogo);
        lastLogoUrl = circleLogo;
        lastBgUrl = bgLogo;

        updateFollowState(circle, isMine);
        if (mPresenter.rewardIsOpened()) {
            mTvNoRewardDec.setText(isMine ? R.string.circle_no_reward_dec_for_me : R.string
                    .circle_no_reward_dec_for_other);
            mTvNoRewardHandle.setText(isMine ? R.string.circle_no_reward_handle_for_me : R.string
                    .circle_no_reward_handle_for_other);
            updateRewardRankText(circle.getReward_amount_count());
        }

        // The framed description is shown only for a non-empty description; the plain-text version
        // is filled but kept hidden.
        mTvCircleDec.setText(getString(R.string.default_intro_format, circle.getDesc()));
        mTvCircleDecNoBg.setText(circle.getDesc());
        mTvCircleDecNoBg.setVisibility(View.GONE);
        mIvTopicBgShadowBottom.setVisibility(View.VISIBLE);
        mTvCircleDec.setVisibility(TextUtils.isEmpty(circle.getDesc()) ? View.GONE : View.VISIBLE);
        mTvCircleName.setTextColor(SkinUtils.getColor(R.color.white));
        mTvCircleFans.setTextColor(SkinUtils.getColor(R.color.white));
        mTvCircleName.setTextAppearance(mActivity,R.style.TextShadowStyle);
        mTvCircleFans.setTextAppearance(mActivity,R.style.TextShadowStyle);

        if (!logoSame) {
            Glide.with(mActivity)
                    .load(lastLogoUrl)
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_error_image)
                    .into(mIvCircleHead);
        }
        if (!bgSame) {
            Glide.with(mActivity)
                    .load(lastBgUrl)
                    .placeholder(R.drawable.shape_default_image)
                    .error(R.drawable.shape_default_image)
                    .centerCrop()
                    .into(mIvCircleBg);
        }

        mTvCircleName.setText(circle.getName());
        mTvTopCircleName.setText(circle.getName());
        mPrivateCircleFlag.setVisibility("hidden".equals(circle.getVisible()) ? View.VISIBLE : View.GONE);
        updateEditReview(circle);
        // Each call adds another one-second-throttled click subscription to the fans label, which
        // opens the joined-users list.
        RxView.clicks(mTvCircleFans)
                .throttleFirst(1L, TimeUnit.SECONDS)
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onJoinedCountClick(aVoid);
                    }
                });
        updateCount(circle.getFeeds_count(), circle.getFollowers_count());
        updateNewJoinContainer(circle);

    }

    /**
     * A circle in "editing" shows the review copy's status with the view and undo buttons. Any
     * other circle shows its own status without them. A null circle hides the bar.
     */
    public final void updateEditReview(CircleListBean circleListBean) {
        if (circleListBean == null) {
            mCircleEditReviewView.setVisibility(View.GONE);
        } else {
            RxView.clicks(mTvBtnLookEditInfo)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onReviewClick(circleListBean, aVoid), Throwable::printStackTrace);
            RxView.clicks(mTvBtnUndoEdit)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onUndoEditClick(aVoid), Throwable::printStackTrace);
            if ("editing".equals(circleListBean.getStatus())) {
                updateReviewStatus(circleListBean.getReview(), true);
            } else {
                updateReviewStatus(circleListBean, false);
            }
        }
    }

    /**
     * "waiting" shows a neutral bar. "banned" and "failed" show a selected (highlighted) bar with
     * edit or create wording and the reject reason when there is one. Any other status, or no
     * review copy, hides the bar.
     */
    public final void updateReviewStatus(CircleListBean reviewCircle, boolean isEditing) {
        if (reviewCircle == null) {
            mCircleEditReviewView.setVisibility(View.GONE);
            return;
        }
        mTvBtnLookEditInfo.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        mTvBtnUndoEdit.setVisibility(isEditing ? View.VISIBLE : View.GONE);

        switch (reviewCircle.getStatus()) {
            case "waiting":
                mCircleEditReviewView.setVisibility(View.VISIBLE);
                mCircleEditReviewView.setSelected(false);
                mTvReviewStatus.setText(getString(R.string.circle_waiting_tip));
                mTvReviewStatus.setSelected(false);
                mTvRejectContent.setVisibility(View.GONE);
                break;
            case "banned":
            case "failed":
                mCircleEditReviewView.setVisibility(View.VISIBLE);
                boolean isBanned = "banned".equals(reviewCircle.getStatus());
                mCircleEditReviewView.setSelected(true);
                if (isEditing) {
                    mTvReviewStatus.setText(getString(isBanned ? R.string.circle_edit_reject_and_banned_tip : R.string.circle_edit_reject_tip));
                } else {
                    mTvReviewStatus.setText(getString(isBanned ? R.string.circle_create_reject_and_banned_tip : R.string.circle_create_reject_tip));
                }

                mTvReviewStatus.setSelected(true);
                if (isEditing) {
                    // While editing, the reason comes from the review copy. For a new circle it
                    // falls back to the nested review's reason when the circle's own reason is
                    // empty.
                    String rejectReson = reviewCircle.getReject_remark();
                    mTvRejectContent.setVisibility(TextUtils.isEmpty(rejectReson) ? View.GONE : View.VISIBLE);
                    mTvRejectContent.setText(getString(R.string.circle_reject_content_format, rejectReson));
                } else {
                    String rejectReson = reviewCircle.getReject_remark();
                    if (TextUtils.isEmpty(rejectReson)) {
                        rejectReson = reviewCircle.getReview() != null ? reviewCircle.getReview().getReject_remark() : "";
                    }
                    mTvRejectContent.setVisibility(TextUtils.isEmpty(rejectReson) ? View.GONE : View.VISIBLE);
                    mTvRejectContent.setText(getString(R.string.circle_reject_content_format, rejectReson));
                }
                break;
            default:
                mCircleEditReviewView.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * The live circle's fields are copied onto the review copy before the review detail screen
     * opens; nothing happens without a review copy.
     */
    public final void onReviewClick(CircleListBean circleListBean, Void aVoid) {
        CircleListBean reviewCircle = circleListBean.getReview();
        if (reviewCircle != null) {
            CircleReviewDetailActivity.copyCircleFields(reviewCircle, circleListBean);
            CircleReviewDetailActivity.startReviewDetail(mActivity, reviewCircle);
        }
    }

    public final void onUndoEditClick(Void aVoid) {
        onUndoEditConfirm();
    }

    /**
     * Undoing an edit that is still waiting for review asks for confirmation first; in every other
     * case the undo request is sent directly.
     */
    public final void onUndoEditConfirm() {
        if (circle != null && "editing".equals(circle.getStatus()) && circle.getReview() != null && "waiting".equals(circle.getReview().getStatus())) {
            showCenterTipPop(getString(R.string.tips),
                    getString(R.string.circle_waiting_undo_tip),
                    getString(R.string.cancel),
                    getString(R.string.ok),
                    R.color.important_for_content,
                    R.color.themeColor,
                    false, false, () -> undoCircleEdit(), null);
        } else {
            mPresenter.undoCircleEdit();
        }
    }

    public final void undoCircleEdit() {
        mPresenter.undoCircleEdit();
    }

    public final void onJoinedCountClick(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        JoinedUserActivity.launchWithCircle(mActivity, getCircleId(), circle.getFollowers_count(),circle);

    }

    /**
     * True only for a loaded hidden circle that the viewer has not joined; updateCount then shows
     * the limited post count text.
     */
    public final boolean isPrivateUnfollowed() {
        return circle != null && !circle.getHas_followed() && "hidden".equals(circle.getVisible());
    }

    /**
     * The join label is chosen in this order: joined, paid join (expense above 0), audit join
     * (pending or not), then free join. For example, an unjoined free circle with need-audit and a
     * waiting application shows bill_doing in the faded colour. The creator's button is hidden;
     * for anyone else another throttled click handler is attached.
     */
    public final void updateFollowState(CircleListBean circleListBean, boolean isMine) {
        String creatorName = circleListBean.getCreator_user() == null ? getString(R.string.default_delete_user_name) : circleListBean.getCreator_user().getName();
        mTvCircleFans.setText(getString(R.string.circle_fans, creatorName, ConvertUtils.numberConvert(circleListBean.getFollowers_count())));
        if (circleListBean.isHas_followed()) {
            mTvFollow.setText(R.string.joined_circle);
            mTvFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.colorT1_alpha50));
        } else if (circleListBean.getExpense() > 0) {
            mTvFollow.setText(getString(R.string.add_pay_join_simple));
            mTvFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.themeColor));
        } else if ("need-audit".equals(circleListBean.getJoin_mode())) {
            if ("waiting".equals(circleListBean.getApply_for_status())) {
                mTvFollow.setText(R.string.bill_doing);
                mTvFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.colorT1_alpha50));
            } else {
                mTvFollow.setText(R.string.add_apply_join_simple);
                mTvFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.themeColor));
            }
        } else {
            mTvFollow.setText(R.string.add_circle_join_simple);
            mTvFollow.setTextColor(ContextCompat.getColor(getContext(), R.color.themeColor));
        }
        // Computed before the click handler is attached, so the pending-application state at this
        // moment is what the handler sees.
        boolean audting = "need-audit".equals(circleListBean.getJoin_mode()) && "waiting".equals
                (circleListBean.getApply_for_status());
        if (isMine) {
            mTvFollow.setVisibility(View.GONE);
        } else {
            RxView.clicks(mTvFollow)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(aVoid -> onFollowClick(circleListBean, audting, aVoid));
        }
    }

    /**
     * Joined users and pending applicants do nothing. Paid circles open the payment popup first.
     * Free ones go straight to the presenter with the current follow flag.
     */
    public final void onFollowClick(CircleListBean circleListBean, boolean audting, Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        if (!circleListBean.getHas_followed() && !audting) {
            if (circleListBean.getExpense() > 0) {
                showCirclePayPopWindow(circleListBean);
            } else {
                mPresenter.handleCircleFollowState(circleListBean.getId(), circleListBean.getHas_followed());
            }
        }
    }

    /**
     * Shows the join price in gold; confirming closes the popup and sends the same follow request
     * as a free join.
     */
    public final void showCirclePayPopWindow(CircleListBean circleListBean) {
        circlePayPopWindow = CirclePayPopWindwow.builder()
                .with(mActivity)
                .tip(getString(R.string.circle_pay_pop_tip, mPresenter.getGoldName()))
                .total(circleListBean.getExpense() + "")
                .animationStyle(R.style.style_actionPopupAnimation)// 动画
                .buttonClick(view -> onFollowConfirm(circleListBean, view))
                .build();
        circlePayPopWindow.show();
    }

    public final void onFollowConfirm(CircleListBean circleListBean, View view) {
        circlePayPopWindow.dismiss();
        mPresenter.handleCircleFollowState(circleListBean.getId(), circleListBean.getHas_followed());
    }

    /**
     * Adds amount times count to the circle's total, for example 10 × 3 = 30, then refreshes the
     * headline, the five latest logs and the six-entry ranking.
     */
    @Override
    public void rewardSuccess(String rewardName, int amount, int count, String img) {
        super.rewardSuccess(rewardName, amount, count, img);
        if (getCurrentCircle() == null) {
            return;
        }
        getCurrentCircle().setReward_amount_count(getCurrentCircle().getReward_amount_count() + amount * count);
        updateRewardRankText(getCurrentCircle().getReward_amount_count());
        // 刷新打赏数据
        mPresenter.getRewardLogList(getCurrentCircle().getId(), 5, null);
        mPresenter.getRewardRankList(getCurrentCircle().getId(), 6, null);
    }

    /**
     * Puts angle brackets around the first occurrence of the number so ColorPhrase colours it with
     * the theme colour and the rest with colorW2. For example, 120 gives "…<120>…" with only 120
     * highlighted.
     */
    public final void updateRewardRankText(long num) {
        String text = String.valueOf(num);
        String contentStr = getString(R.string.reward_rank_count, ("" + num), mPresenter.getGoldName()).replaceFirst(text, "<" + text + ">");
        CharSequence charSequence = ColorPhrase.from(contentStr)
                .withSeparator("<>")
                .innerColor(ContextCompat.getColor(mActivity, R.color.themeColor))
                .outerColor(ContextCompat.getColor(mActivity, R.color.colorW2))
                .format();
        mTvRewardRank.setText(charSequence);

    }

    /**
     * The feed count container is always hidden here. Hidden circles the viewer has not joined use
     * the limited count wording.
     */
    @Override
    public void updateCount(int feedCount, int follow_count) {
        mFeedCountContainer.setVisibility(View.GONE);
        if (isPrivateUnfollowed()) {
            mTvCount.setText(getString(R.string.circle_content_count_limit, feedCount));
        } else {
            mTvCount.setText(getString(R.string.circle_content_count, feedCount));
        }
    }

    @Override
    public void handleCircleFollowStateSuccess() {
        updateFollowState(circle, AppApplication.getCurrentUserId() == circle.getCreator_user_id());
    }

    /**
     * The new-joiner bar is shown only to the creator when logs_count is above 0, with the first
     * applicant's avatar and the count. A null creator id counts as not the creator.
     */
    public final void updateNewJoinContainer(CircleListBean circleListBean) {
        boolean selfTopic = circleListBean.getCreator_user_id() != null && AppApplication.getCurrentUserId() == circleListBean.getCreator_user_id();
        boolean hasNewJoiner = circleListBean.getLogs_count() > 0;
        boolean showNewContainer = selfTopic && hasNewJoiner;
        mLlCircleDetailNewJoinContainer.setVisibility(showNewContainer ? View.VISIBLE : View.GONE);
        if (showNewContainer) {
            UserAvatarView mIvCircleNewJoinAvatar = mRootView.findViewById(R.id.iv_circle_new_join_avatar);
            ImageUtils.loadUserHead(circleListBean.getFirst_log(), mIvCircleNewJoinAvatar, false);
            mIvCircleNewJoinAvatar.setVerifyVisible(View.GONE);
            mIvCircleNewJoinAvatar.setMemberVisible(View.GONE);
            TextView mTvNewJoin = mRootView.findViewById(R.id.tv_circle_new_join_tip);
            mTvNewJoin.setText(getString(R.string.circle_new_joiner_format, circleListBean.getLogs_count()));
            RxView.clicks(mRootView.findViewById(R.id.tv_circle_new_join_tip)).throttleFirst(1, TimeUnit.SECONDS).subscribe(aVoid -> onNewJoinerClick(aVoid));
        }
    }

    public final void onNewJoinerClick(Void aVoid) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        JoinedUserActivity.launchWithCircle(mActivity, getCircleId(), circle.getFollowers_count(),circle);
    }

    /**
     * Null lists are ignored. The first non-empty list hides the no-reward area and builds a
     * six-column grid. Later lists replace the data only when they differ from what is shown.
     */
    @Override
    public void updateRewardRank(List<RewardLogBean> lists) {
        if (lists == null) {
            return;
        } else if (rewardUserAdapter == null) {
            if (lists.isEmpty()) {
                mLineDesc.setVisibility(View.GONE);
                return;
            }
            mLlTopicNoReward.setVisibility(View.GONE);
            mLineDesc.setVisibility(View.VISIBLE);
            mLlCircleRewardUser.setVisibility(View.VISIBLE);
            rewardUserAdapter = new UserListAdapter(mActivity, R.layout.item_circle_joined_user,
                    lists);
            GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 6);
            mRvJoinUser.setAdapter(rewardUserAdapter);
            mRvJoinUser.setLayoutManager(layoutManager);
        } else {
            mLineDesc.setVisibility(View.VISIBLE);
            mLlTopicNoReward.setVisibility(View.GONE);
            if (rewardUserAdapter.getDatas().equals(lists)) {
                return;
            }
            rewardUserAdapter.dataChange(lists);
            rewardUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the flipper, its container and the divider for a null or empty list; otherwise it
     * hands the logs to the flipper adapter and shows them.
     */
    @Override
    public void updateRewardLogs(List<RewardLogBean> list) {
        if (list == null || list.isEmpty()) {
            mLimitScrollerView.setVisibility(View.GONE);
            mLimitScrollerViewContainer.setVisibility(View.GONE);
            mLineRewardLog.setVisibility(View.GONE);
        } else {
            mLimitScrollerView.setVisibility(View.VISIBLE);
            mLimitScrollerViewContainer.setVisibility(View.VISIBLE);
            rewardLogAdapter.setRewardLogs(list);
            mLineRewardLog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updatePubPermission(boolean canPub) {
        updateSendButton(canPub);
    }

    /**
     * The send button needs both permission and a loaded circle that has passed review.
     */
    public final void updateSendButton(boolean canPub) {
        mBtnSendPost.setVisibility(canPub && circle != null && circle.isPassed() ? View.VISIBLE : View.GONE);
    }

    /**
     * Feeds the reward log flipper: each row shows the giver's avatar and a sentence with the
     * giver's name, the count and the gift name.
     */
    public class MyRewardLogScrollAdapter extends BaseAdapter {
        @NonNull
        public List<RewardLogBean> rewardLogs = new ArrayList<>();


        @Override
        public int getCount() {
            return rewardLogs.size();
        }

        @Override
        public RewardLogBean getItem(int position) {
            return rewardLogs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Returns no row once the activity is gone, so the flipper never inflates views on a
            // dead context.
            if(mActivity==null || mActivity.isDestroyed()){
                return null;
            }
            RewardLogBean rewardLogBean = rewardLogs.get(position);
            if (view == null) {
                view = LayoutInflater.from(mActivity).inflate(R.layout
                        .limit_scroller_item, viewGroup, false);
            }
            UserAvatarView avatar = view.findViewById(R.id.iv_head);
            TextView name = view.findViewById(R.id.tv_name);
            view.setTag(rewardLogBean);
            ImageUtils.loadCircleUserHeadPic(rewardLogBean.getUserInfoBean(), avatar);
            RxView.clicks(avatar)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Action1<Void>() {
                        @Override
                        public void call(Void aVoid) {
                            onAvatarClick(rewardLogBean, aVoid);
                        }
                    });
            bindRewardText(name, rewardLogBean);
            return view;
        }

        /**
         * A null list becomes an empty one, so getCount never sees null.
         */
        public void setRewardLogs(List<RewardLogBean> rewardLogs) {
            this.rewardLogs = rewardLogs == null ? new ArrayList<>() : rewardLogs;
            notifyDataSetChanged();
        }

        /**
         * Builds "name " as a coloured clickable span that opens the giver's page, then the
         * reward_log text, the gift count in the theme colour, then the part text and the gift
         * name. For example, 3 gifts give "name " + reward_log + "3" + part + gift name.
         * LinkMovementMethod is required for the span to receive taps.
         */
        public final void bindRewardText(TextView textView, RewardLogBean rewardLogBean) {
            if (rewardLogBean == null) {
                textView.setText("");
                return;
            }
            SpannableStringBuilder rewardInfoBuilder = new SpannableStringBuilder();
            // 打赏者
            int start = rewardInfoBuilder.length();
            final UserInfoBean userInfoBean = rewardLogBean.getUserInfoBean();
            rewardInfoBuilder.append(userInfoBean!=null?userInfoBean.getName():"").append
                    (" ");
            rewardInfoBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R
                    .color
                    .colorW1)), start, rewardInfoBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            rewardInfoBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (userInfoBean != null)
                        PersonalCenterFragment.startToPersonalCenter(mActivity, userInfoBean);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(ContextCompat.getColor(mActivity, R.color.colorW1));
                }
            }, start, rewardInfoBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 打赏了
            rewardInfoBuilder.append(getString(R.string.reward_log));
            // 打赏数量
            String rewardCount = String.valueOf(rewardLogBean.getNumbers());
            String rewardType = getString(R.string.part) + rewardLogBean.getName();
            start = rewardInfoBuilder.length();
            rewardInfoBuilder.append(rewardCount).setSpan(new ForegroundColorSpan(ContextCompat.getColor
                    (mActivity, R.color
                    .themeColor)), start, rewardInfoBuilder.length(), Spanned
                    .SPAN_INCLUSIVE_EXCLUSIVE);
            // 打赏类型
            rewardInfoBuilder.append(rewardType);

            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(rewardInfoBuilder);
        }

        public final void onAvatarClick(RewardLogBean rewardLogBean, Void aVoid) {
            PersonalCenterFragment.startToPersonalCenter(mActivity, rewardLogBean.getUserInfoBean());
        }
    }

    /**
     * Fills the reward ranking grid: each cell shows an avatar with an empty name. The first six
     * cells get a rank badge from rankIcons.
     */
    public class UserListAdapter extends CommonAdapter<RewardLogBean> {
        public UserListAdapter(Context context, int layoutId, List<RewardLogBean> datas) {
            super(context, layoutId, datas);
        }

        @Override
        public void convert(ViewHolder holder, RewardLogBean rewardLogBean, int position) {
            TextView nameTv = holder.getTextView(R.id.tv_user_name);
            holder.setText(R.id.tv_user_name, "");
            UserAvatarView avatar = (UserAvatarView) holder.getView(R.id.iv_user_portrait);
            ImageUtils.loadCircleUserHeadPic(rewardLogBean.getUserInfoBean(), avatar);
            holder.itemView.setOnClickListener(view -> openUserCenter(rewardLogBean, view));
            if (position < 6) {
                nameTv.setCompoundDrawablesWithIntrinsicBounds(rankIcons[position], 0, 0, 0);
            }
        }

        public final void openUserCenter(RewardLogBean rewardLogBean, View view) {
            PersonalCenterFragment.startToPersonalCenter(mActivity, rewardLogBean.getUserInfoBean());
        }
    }

    /**
     * Dismisses every popup, stops the flipper, cancels a pending input timer and detaches the
     * comment sheet callback before the base class destroys the views.
     */
    @Override
    public void onDestroyView() {
        dismissPop(sharePopWindow);
        dismissPop(payPopWindow);
        dismissPop(commentMenuPopWindow);
        dismissPop(dynamicMenuPopWindow);
        dismissPop(commentResendPopWindow);
        dismissPop(resendPopWindow);
        dismissPop(moreMenuPopWindow);
        dismissPop(rewardPopWindow);
        dismissPop(circlePayPopWindow);
        dismissPop(publishPopWindow);
        mLimitScrollerView.stopFlipping();
        if (timerSubscription != null && !timerSubscription.isUnsubscribed()) {
            timerSubscription.unsubscribe();
        }
        if(commentFragment!=null){
            commentFragment.setBottomSheetCallback(null);
            commentFragment = null;
        }
        super.onDestroyView();
    }
}
