/*
 * Shows a vertical, page-at-a-time feed of video posts and connects each page to like, reward,
 * comment, share, follow and category actions. initView reads the launch arguments before the base
 * setup runs, so the cached posts, ids and initial position are in place when getAdapter and
 * getLayoutManager build the list. The adapter's clicks go through handleActionClick or the
 * listener callbacks to the presenter, and results come back through the contract's view methods.
 * mListDatas and currentPosition are the shared state: getCurrentDynamic reads both, and
 * onPageSelected keeps currentPosition on the page in view. A ScrollCalculatorHelper starts and
 * stops playback as pages settle.
 */
package com.ellevan.abcplus.modules.shortvideo.list;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.fordownload.TSListFragmentForDownload;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.GiftBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.UpdateDynamicCateBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.modules.dynamic.comment.DynamicCommentFragment;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.modules.shortvideo.list.layoutmanager.VideoListLayoutManager;
import com.ellevan.abcplus.modules.shortvideo.list.preload.RecyclerViewPreloader;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.utils.TSUerPerMissonUtil;
import com.ellevan.abcplus.widget.popwindow.PutCategoryPopWindwow;
import com.ellevan.abcplus.widget.popwindow.RewardPopWindwow;
import com.ellevan.abcplus.widget.video.TSVideoPlayer;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.CommonUtil;
import com.evratix.baseproject.base.IITSListView;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl;
import com.evratix.baseproject.share.Share;
import com.evratix.baseproject.widget.refresh.TSRefreshFooter;
import com.evratix.common.utils.ConvertUtils;
import com.evratix.common.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.simple.eventbus.EventBus;

/**
 * Acts as the presenter's view, the adapter's click listener and the comment sheet's count
 * listener, with DynamicDetailBean as the list item type.
 */
public class VideoListFragment extends TSListFragmentForDownload<VideoListContract.Presenter, DynamicDetailBean> implements VideoListContract.View, VideoListAdapter.OnClickEventListener, CommentFragment.OnCommentCountUpdateListener {


    /**
     * From page
     */
    public static final String FROM_CIRCLE_DETAIL = "from_cirlce_detial";
    public static final String FROM_KNOWN_DETAIL = "from_kown_detial";
    public static final String FROM_GOODS_DETAIL = "from_goods_detial";
    public static final String FROM_INFO_DETAIL = "from_info_detial";
    public static final String FROM_QA_DETAIL = "from_qa_detial";
    public static final String FROM_ACTIVITY_DETAIL = "from_activity_detial";

    public static final int REQUEST_CODE = 1993;
    public static final String FEED_DATA_KEY = "feed_data";
    /**
     * Argument key read by getDynamicType and isLoadingMoreEnable; the values "hot", "same_city",
     * "topic_dynamic" and "dynamicdetail" change paging and load-more.
     */
    public static final String DYNAMIC_TYPE_KEY = "dynamic_type";

    /**
     * Toolbar
     */
    public TextView toolbarLeftView;

    /**
     * Null until initPutCategoryPopWindwow builds it. pushCategories hides it, and onDestroyView
     * dismisses it.
     */
    public PutCategoryPopWindwow putCategoryPopWindow;
    /**
     * Rebuilt on each showRewardPopup call and hidden by sendReward once a gift is confirmed.
     */
    public RewardPopWindwow rewardPopWindow;
    /**
     * dynamic comment fragment
     */
    public CommentFragment commentFragment;

    /**
     * Id of the post whose comments were last opened. handleActionClick compares against it to
     * decide whether a reused comment fragment needs updateDynamic.
     */
    public long lastDynamicId;

    /**
     * Filled from the "dynamic" argument and appended to mListDatas in getAdapter. When null or
     * holding at most one post, the first page comes from the network.
     */
    public List<DynamicDetailBean> cachedDynamics;

    /**
     * These three ids come from the arguments and default to 0 when the key is absent, because
     * Bundle.getLong returns 0 for a missing key.
     */
    public long qaTopicId; //问答 帖子的话题ID
    public long infoId;
    public long activityId;//活动id

    /**
     * initView overwrites the empty default with getString, which returns null when the key is
     * missing. The adapter reads the value through getSourceTag.
     */
    public String pageFrom = ""; //哪个子界面跳转过来需要区别展示

    /**
     * Inverted and handed to the adapter through isFollowVisible.
     */
    public boolean hideFollowButton;

    /**
     * current page position
     */
    public int currentPosition = 0;

    //跳转过来的项， 作为初始中心位置
    public int initialPosition = 0;

    /**
     * Built in getAdapter with a screen-centred play band. The layout manager calls checkPlay on
     * it, and onDestroyView stops and releases it.
     */
    public ScrollCalculatorHelper scrollCalculator;


    /**
     * Shows the back text view only when the list is empty. Relies on initView having already
     * assigned toolbarLeftView.
     */
    private void updateEmptyView() {
        toolbarLeftView.setVisibility(mListDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the item before the server answers: the flag flips first, and the count then moves
     * by the new state. For example, unliked with 5 gives liked with 6, and liked with 6 gives
     * unliked with 5. The view is not redrawn here; onLikeClicked refreshes afterwards, while
     * handleActionClick does not.
     */
    private void toggleLike(int position) {
        mListDatas.get(position).setHas_digg(!mListDatas.get(position).isHas_digg());
        mListDatas.get(position).setFeed_digg_count(mListDatas.get(position).isHas_digg() ? mListDatas.get(position).getFeed_digg_count() + 1 : mListDatas.get(position).getFeed_digg_count() - 1);
        mPresenter.handleLike(mListDatas.get(position).isHas_digg(), mListDatas.get(position).getId(), position);
    }

    /**
     * Called from initData, so the first nudge runs after the initial data is set up.
     */
    private void scheduleNudge() {
        postNudge();
    }

    /**
     * Checks run in this order: own post, reward permission, tourist control. A post with topics
     * needs only the site reward switch, while a plain post also needs the feed reward switch.
     * With the site switch on and the feed switch off, a topic post reaches the popup and a plain
     * post gets the can_not_reward tip.
     */
    private void showRewardPopup(DynamicDetailBean current) {
        if (current.getUser_id() == AppApplication.getCurrentUserId()) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward_self));
            return;
        }
        // True when the post has at least one topic; sendReward then rewards the first topic
        // instead of the post.
        boolean isQuestion = current.getTopics() != null && !current.getTopics().isEmpty();
        boolean hasCirlceAuthority = mPresenter.getSystemConfigBean().getSite().getReward().hasStatus();
        boolean hasRewardAuthority = hasCirlceAuthority && mPresenter.getSystemConfigBean().getFeed().hasReward();
        if (isQuestion && !hasCirlceAuthority) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward));
            return;
        }

        if (!isQuestion && !hasRewardAuthority) {
            showAuditTipPopupWindow(getString(R.string.can_not_reward));
            return;
        }
        if (mPresenter.handleTouristControl()) {
            return;
        }
        // The confirm callback captures isQuestion and current as they are now, so a page change
        // while the popup is open does not change the reward target.
        rewardPopWindow = RewardPopWindwow.builder()
                .with(mActivity)
                // 设置弹出窗体Focus
                .isFocus(false)
                // 设置弹出窗体Touch
                .isOutsideTouch(true)
                .goldName(mPresenter.getGoldName())
                // 设置弹出窗体动画效果
                .animationStyle(R.style.style_actionPopupAnimation)
                //设置背景
                .backgroundAlpha(0.8f)
                .setOnSureClickListener(rewardData -> {
                    sendReward(isQuestion, current, rewardData);
                }).build();
        rewardPopWindow.show();
    }

    /**
     * Finishes the activity directly without going through backPressed, so an open comment sheet
     * is not hidden first.
     */
    private void onToolbarBack(View view) {
        mActivity.finish();
    }

    /**
     * Turns on the base shadow view; clicking it reaches onShadowViewClick, which closes the
     * comment input.
     */
    @Override
    public boolean setUseShadowView() {
        return true;
    }

    /**
     * The bundle carries the keys read in initView and getDynamicType.
     */
    public static VideoListFragment newInstance(Bundle bundle) {

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Return current video position
     */
    public final int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Adds the header count to the page index because the adapter is wrapped with headers. With
     * one header and page 3, the item view is at adapter position 4. Any failure, such as the view
     * not being laid out (findViewByPosition returns null) or a failed cast, is caught and leaves
     * the result null. Callers then pass a null thumbnail to the share call.
     */
    @Nullable
    public final Bitmap captureThumbnail() {
        Bitmap thumbnail = null;
        try {
            TSVideoPlayer videoPlayer = mRvList.getLayoutManager()
                    .findViewByPosition(getCurrentPosition() + mHeaderAndFooterWrapper.getHeadersCount())
                    .findViewById(cn.goodball.cut.R.id.videoplayer);
            thumbnail = ConvertUtils.drawable2BitmapWithWhiteBg(
                    getContext(),
                    ((ImageView) videoPlayer.getThumbImageView()).getDrawable(),
                    R.mipmap.icon
            );
        } catch (Exception e) {

        }
        return thumbnail;
    }

    /**
     * Action 3 gives only a download entry, and only when the current post has a video. Action 4
     * gives a leading null, then delete or report, then, for other users' posts, disable (if
     * permitted) and a blacklist toggle, then a category toggle if permitted. For another user's
     * post, not blacklisted, with no extra permissions, the result is [null, report, blacklist].
     * data.getUserInfoBean() is read before the action is checked, so it must be non-null for both
     * actions.
     */
    @Nullable
    public final List<UmengSharePolicyImpl.ShareBean> buildShareOptions(DynamicDetailBean data, int action) {
        List<UmengSharePolicyImpl.ShareBean> shareBeans = null;
        if (data == null) {
            return null;
        }
        // Stored as 1 or 0; only compared against those two values below.
        int isCurrentUser = AppApplication.getCurrentUserId() == data.getUser_id() ? 1 : 0;
        boolean isBlack = data.getUserInfoBean().getBlacked();
        shareBeans = new ArrayList<>();

        if (action == 3) {
            if (getCurrentDynamic().getVideo() != null) {
                shareBeans.add(
                        new UmengSharePolicyImpl.ShareBean(
                                R.mipmap.ico_detail_more_download,
                                getString(R.string.share_download),
                                Share.DOWNLOAD
                        )
                );
            }
        } else if (action == 4) {
            // 判断是否显示的第一个
            shareBeans.add(null);
            // Delete is offered to the author or to anyone with feed-delete permission; everyone
            // else gets report.
            if (isCurrentUser == 1 || TSUerPerMissonUtil.getInstance().canDeleteFeed()) {
                shareBeans.add(
                        new UmengSharePolicyImpl.ShareBean(
                                R.mipmap.detail_share_det,
                                getString(R.string.share_delete),
                                Share.DELETE
                        )
                );
            } else {
                shareBeans.add(
                        new UmengSharePolicyImpl.ShareBean(
                                R.mipmap.detail_share_report,
                                getString(R.string.share_report),
                                Share.REPORT)
                );
            }
            if (isCurrentUser == 0) {
                if (TSUerPerMissonUtil.getInstance().canDisableUser()) {
                    // need enable or disable user
                    shareBeans.add(
                            new UmengSharePolicyImpl.ShareBean(
                                    R.mipmap.detail_share_disable,
                                    getString(R.string.ts_disable),
                                    Share.DISABLEUSER)
                    );
                }
                shareBeans.add(
                        new UmengSharePolicyImpl.ShareBean(
                                isBlack ? R.mipmap.detail_share_cancle_blacklist : R.mipmap.detail_share_blacklist,
                                getString(isBlack ? R.string.remove : R.string.ts_blacklist),
                                Share.BLACKLIST)
                );
            }
            if (TSUerPerMissonUtil.getInstance().canPushToCategory()) {
                // 1 when the post already has categories, which picks the "recommended" icon and
                // label instead of "recommend".
                int isRecommend = data.getCategories() == null || data.getCategories().isEmpty() ? 0 : 1;
                shareBeans.add(
                        new UmengSharePolicyImpl.ShareBean(
                                isRecommend == 0 ? R.mipmap.detail_share_recommend : R.mipmap.detail_share_recommended,
                                getString(isRecommend == 0 ? R.string.ts_recommend : R.string.ts_recommended),
                                Share.CLASSIFY)
                );
            }
        }
        // Null only when data is null; an action other than 3 or 4 yields an empty list.
        return shareBeans;
    }

    /**
     * @param action 0 like, 1 reward, 2 comment, 3 and 4 share, 5 follow.
     */
    public final void handleActionClick(int action) {
        // Guests are stopped here before any action code runs.
        if (mPresenter.handleTouristControl()) {
            return;
        }
        int currentPosition = getCurrentPosition();
        // Only posts whose state is 2 accept actions; all others return silently.
        if (mListDatas.get(currentPosition) == null || mListDatas.get(currentPosition).getState() != 2) {
            return;
        }
        switch (action) {
            case 0:
                // like the dynamic
                toggleLike(currentPosition);
                break;
            case 2:
                // show comment
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                // Created once and reused: later opens pass the new post through setDynamic
                // instead of building another fragment.
                if (commentFragment == null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("dynamic", getCurrentDynamic());
                    commentFragment = DynamicCommentFragment.newInstance(bundle);
                } else {
                    commentFragment.setDynamic(getCurrentDynamic());
                }
                // The count listener and sheet callback are set on every open, so a reused
                // fragment always reports back to this instance.
                commentFragment.setOnCommentCountUpdateListener(this);
                commentFragment.setBottomSheetCallback(new BottomSheetCallback());
                FragmentTransaction ft = fragmentManager
                        .beginTransaction();
                // On first use the fragment is placed into comment_content. After that it is shown
                // and its sheet expanded, and updateDynamic runs only when the post id differs
                // from the one last opened.
                if (!commentFragment.isAdded()) {
                    ft.replace(R.id.comment_content, commentFragment);
                    ft.commit();
                } else {
                    ft.show(commentFragment);
                    ft.commit();
                    if (lastDynamicId != getCurrentDynamic().getId()) {
                        commentFragment.updateDynamic(getCurrentDynamic());
                    }
                    commentFragment.expandSheet();
                }
                // Recorded after the transaction so the next open can compare against it.
                lastDynamicId = getCurrentDynamic().getId();
                break;
            case 1:
                // reward the article
                showRewardPopup(getCurrentDynamic());
                break;
            case 3:
            // Both share actions use the same call; only the option list built for the action
            // differs.
            case 4:
                // share the dynamic with the options for this action
                mPresenter.shareDynamic(
                        getCurrentDynamic(),
                        captureThumbnail(),
                        buildShareOptions(getCurrentDynamic(), action)
                );
                break;
            case 5:
                // follow
                mPresenter.handleUserFollowState(getCurrentDynamic().getUserInfoBean());
                break;
            default:
        }
    }

    /**
     * addCate and deleteCate are untyped lists from the category popup. On success the feed mark
     * and removed ids are posted under the "delete_dynamic_categr" tag for EventBus subscribers.
     * The popup is hidden right after the request starts, without waiting for the listener.
     */
    public final void pushCategories(DynamicDetailBean item, List addCate, List deleteCate) {
        TSUerPerMissonUtil.getInstance().pushFeedToCategory(mActivity, item.getId(), addCate, deleteCate, new TSUerPerMissonUtil.TaskListener() {
            @Override
            public void onSuccess(Object data) {
                UpdateDynamicCateBean updateDynamicCateBean = new UpdateDynamicCateBean();
                updateDynamicCateBean.setFeedMark(item.getFeed_mark());
                updateDynamicCateBean.setDeleteCateIds(deleteCate);
                EventBus.getDefault().post(updateDynamicCateBean, "delete_dynamic_categr");
                showSnackSuccessMessage(getString(R.string.add_black_list_success));
            }

            @Override
            public void onFailure(String msg, int code) {
                showSnackErrorMessage(msg);
            }
        });
        putCategoryPopWindow.hide();
    }

    /**
     * rewardData must be non-empty with a GiftBean first; that gift's id, name and price are used,
     * and the list size is the count, so three entries send count 3. The icon URL is empty when
     * the gift has no effect icon, otherwise resized with 0, 0 and 100. Topic posts reward the
     * first topic's id through rewardCircle; others reward the post through rewardDynamic.
     */
    public final void sendReward(boolean isQuestion, DynamicDetailBean current, List rewardData) {
        GiftBean rewardBean = (GiftBean) rewardData.get(0);
        String iconUrl = rewardBean.getEffect_icon() == null ? "" : ImageUtils.getImageResizeUrl(rewardBean.getEffect_icon(), 0, 0, 100);
        String giftName = rewardBean.getName();
        int price = rewardBean.getPrice();
        if (isQuestion) {
            mPresenter.rewardCircle(current.getTopics().get(0).getId(), rewardBean.getId(), iconUrl, giftName, price, rewardData.size());
        } else {
            mPresenter.rewardDynamic(current.getId(), rewardBean.getId(), iconUrl, giftName, price, rewardData.size());
        }
        rewardPopWindow.hide();
    }

    /**
     * Scrolls down one pixel and straight back, for a net offset of zero. RecyclerView.scrollBy
     * still sends onScrolled to scroll listeners such as the preloader. Does nothing once the
     * fragment is detached from its activity.
     */
    public final void nudgeRecyclerView() {
        if (getActivity() == null) {
            return;
        }
        mRvList.scrollBy(0, 1);
        mRvList.scrollBy(0, -1);
    }

    /**
     * indexOf failures are caught and leave -1. Playback is released before any scrolling. With
     * five posts, deleting index 2 scrolls to 3, while deleting index 4 (the last) or an unknown
     * item does not scroll. The item is then posted under "dynamic_list_delete_update" for
     * EventBus subscribers.
     */
    public final void deleteDynamic(DynamicDetailBean item) {
        int position = -1;
        try {
            position = mListDatas.indexOf(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // release the video
        GSYVideoManager.releaseAllVideos();
        if (position != -1 && position < mListDatas.size() - 1) {
            mRvList.smoothScrollToPosition(position + 1);
        }
        EventBus.getDefault().post(item, "dynamic_list_delete_update");
        showBottomView(true);
    }

    /**
     * super.backPressed always runs, even when the sheet was open. The result is true if the base
     * consumed the press or a visible sheet was hidden.
     */
    @Override
    public boolean backPressed() {
        boolean commentBackPressed = commentFragment == null ? false : commentFragment.isAdded() && commentFragment.isVisible();
        if (commentBackPressed) {
            commentFragment.hideSheet();
        }
        return super.backPressed() || commentBackPressed;
    }

    /**
     * Posting to the list's queue defers the nudge until after the pending layout.
     */
    public final void postNudge() {
        mRvList.post(() -> VideoListFragment.this.nudgeRecyclerView());
    }

    /******************************************************************* 重写方法 ********************************************************************************************************/
    @Override
    public void closeInputView() {

    }

    /**
     * Returns the "bundle_activity_id" argument, or 0 when it was absent.
     */
    @Override
    public long getActivityId() {
        return activityId;
    }

    /**
     * The base toolbar is hidden; initView wires the fragment's own tv_video_toolbar_left view
     * instead.
     */
    @Override
    public boolean showToolbar() {
        return false;
    }

    /**
     * Appends cachedDynamics to mListDatas each time it is called, so the cached posts are the
     * first items before any network page.
     */
    @Override
    public RecyclerView.Adapter getAdapter() {
        if (cachedDynamics != null) {
            mListDatas.addAll(cachedDynamics);
        }

        //Here are the areas that are played once by scrolling to half the screen
        int playTop = CommonUtil.getScreenHeight(getContext()) / 2 - CommonUtil.dip2px(getContext(), 180);
        int playBottom = CommonUtil.getScreenHeight(getContext()) / 2 + CommonUtil.dip2px(getContext(), 180);
        // The play band is 360dp tall and centred on the screen. On a 1920-pixel screen at density
        // 3, 180dp is 540 pixels, so the band runs from 420 to 1500.
        scrollCalculator = new ScrollCalculatorHelper(cn.goodball.cut.R.id.videoplayer, playTop, playBottom);


        // One Glide manager, tied to this fragment's lifecycle by Glide.with(this), is shared by
        // the adapter and the preloader.
        RequestManager glideRequestManager = Glide.with(this);


        // The hooks read live state: guest control on each call, initialPosition for the extra
        // item count, the follow flag and pageFrom.
        VideoListAdapter videoListAdapter = new VideoListAdapter(getContext(), mListDatas, glideRequestManager) {
            @Override
            public boolean isActionDisabled() {
                return mPresenter.handleTouristControl();
            }

            @Override
            public int getExtraItemCount() {
                return initialPosition;
            }

            @Override
            public boolean isFollowVisible() {
                return !hideFollowButton;
            }

            @Override
            public String getSourceTag() {
                return pageFrom;
            }
        };

        RecyclerViewPreloader<DynamicDetailBean> preloader =
                new RecyclerViewPreloader<DynamicDetailBean>(

                        glideRequestManager, videoListAdapter, videoListAdapter, 2);
        // Registered as a scroll listener, so it runs on every scroll, including the one-pixel
        // nudges.
        mRvList.addOnScrollListener(preloader);
        videoListAdapter.setOnClickEventListener(this);
        // Item action codes go to handleActionClick, whose javadoc lists their meanings.
        videoListAdapter.setOnItemClickListener(action -> handleActionClick(action));
        return videoListAdapter;
    }

    @Override
    public float getItemDecorationSpacing() {
        return 0;
    }

    /**
     * Prefetches two items. When the first page is ready, the play check runs once.
     */
    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        VideoListLayoutManager layoutManager = new VideoListLayoutManager(mActivity, OrientationHelper.VERTICAL);
        layoutManager.setItemPrefetchEnabled(true);
        layoutManager.setInitialPrefetchItemCount(2);
        layoutManager.setOnViewPagerListener(new VideoListLayoutManager.OnViewPagerListener() {

            @Override
            public void onInitComplete() {
                scrollCalculator.checkPlay(mRvList, 0, -1);
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {

            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {

                // A repeated selection of the same page is ignored, so playback is not restarted.
                if (currentPosition == position) {
                    return;
                }

                // The last playing position is read before releaseAllVideos and then passed to
                // refreshData. currentPosition changes only after that, and the play check then
                // looks at the new page.
                int lastPosition = GSYVideoManager.instance().getPlayPosition();

                // release the video
                GSYVideoManager.releaseAllVideos();

                //选中的时候记录上一个的状态，比如浏览状态
                refreshData(lastPosition);


                currentPosition = position;
                scrollCalculator.checkPlay(mRvList, 0, -1);

            }
        });
        return layoutManager;
    }

    /**
     * Hot and same-city feeds page by the last item's hot value; for a last item with hot 37, the
     * cursor is 37L, and it is null when hot is unset. Topic feeds use the last id of data. Other
     * types defer to the base. An empty list gives DEFAULT_PAGE_MAX_ID.
     */
    @Override
    public Long getMaxId(@NonNull List<DynamicDetailBean> data) {
        Long maxId;
        if ("hot".equals(getDynamicType()) || "same_city".equals(getDynamicType())) {
            maxId = mListDatas.size() > 0 ? (mListDatas.get(mListDatas.size() - 1).getHot() == null ? null : (long) mListDatas.get(mListDatas.size() - 1).getHot()) : TSListFragment.DEFAULT_PAGE_MAX_ID;// 热门用分页
        } else if ("topic_dynamic".equals(getDynamicType())) {
            if (mListDatas.size() > 0) {
                return data.get(data.size() - 1).getId();
            } else {
                return TSListFragment.DEFAULT_PAGE_MAX_ID;
            }
        } else {
            return super.getMaxId(data);
        }
        return maxId;
    }

    /**
     * Throws IndexOutOfBoundsException when the list is empty or shorter than currentPosition;
     * isLoadingMoreEnable catches that case.
     */
    @Override
    public DynamicDetailBean getCurrentDynamic() {
        return mListDatas.get(getCurrentPosition());
    }

    @Override
    public String getKeyWord() {
        return null;
    }

    @Override
    public String getRecommendedAt() {
        return null;
    }

    /**
     * With one cached post this is true, and with three it is false.
     */
    @Override
    public boolean isNeedRequestNetDataWhenCacheDataNull() {
        return cachedDynamics == null || cachedDynamics.size() <= 1;
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMoreData) {
        // An empty list always requests its first page. Otherwise no network page is requested
        // while loading more is disabled, so refresh and load-more share the isLoadingMoreEnable rule.
        if (mListDatas.isEmpty() || isLoadingMoreEnable()) {
            super.requestNetData(maxId, isLoadMoreData);
        }
    }

    /**
     * Keeps three off-screen item views cached.
     */
    @Override
    public int setItemCacheSize() {
        return 3;
    }

    @Override
    public void onCloseClick() {
        onBackPressed();
    }

    /**
     * Returns "" without arguments, or null when the key is missing.
     */
    @Override
    public String getDynamicType() {
        return getArguments() != null ? getArguments().getString(DYNAMIC_TYPE_KEY) : "";
    }

    /**
     * No footer is attached while loading more is disabled.
     */
    @Override
    public View getFooterView() {
        return isLoadingMoreEnable() ? super.getFooterView() : null;
    }

    /**
     * Assumes the layout's third child is the TSRefreshFooter. Load-more finishes after a 50 ms
     * delay.
     */
    @Override
    public boolean noMoreDataCanLoadMore() {
        ((TSRefreshFooter) mRefreshlayout.getLayout().getChildAt(2)).setTvtip(getString(R.string.no_more_data));
        mRefreshlayout.finishLoadMore(50);
        return true;
    }

    /**
     * The base handler always runs first. A full-screen player is exited if open; otherwise the
     * activity is finished. Always returns true.
     */
    @Override
    public boolean onBackPressed() {
        super.onBackPressed();
        if (GSYVideoManager.backFromWindowFull(getContext())) {
            return true;
        }
        mActivity.finish();
        return true;
    }

    /**
     * Popups are dismissed and the comment fragment is dropped, so the next open builds a new one.
     * Playback stops and is released before the base tears the view down.
     */
    @Override
    public void onDestroyView() {
        dismissPop(putCategoryPopWindow);
        dismissPop(rewardPopWindow);
        if (commentFragment != null) {
            commentFragment = null;
        }
        if (scrollCalculator != null) {
            scrollCalculator.stopPlay();
            scrollCalculator.release();
        }
        super.onDestroyView();
    }

    /**
     * Pull-to-refresh is off; refreshDataWithNoAnimation still calls onRefresh directly.
     */
    @Override
    public boolean isRefreshEnable() {
        return false;
    }

    @Override
    public boolean setUseRewardSuccessView() {
        return true;
    }

    @Override
    public boolean setUseInputCommentView() {
        return true;
    }

    /**
     * Writes the count onto the post at currentPosition, so it relies on the page not having
     * changed while the sheet was open.
     */
    @Override
    public void onCommentCountUpdate(int allCommentCount) {
        getCurrentDynamic().setFeed_comment_count(allCommentCount);
        // 告知列表某个 item 更新评论数量
        refreshDataWithType(IITSListView.REFRESH_COMMENT);
    }

    @Override
    public boolean sethasFixedSize() {
        return true;
    }

    @Override
    public boolean setEnableScrollContentWhenLoaded() {
        return false;
    }

    @Override
    public boolean isNeedRefreshAnimation() {
        return false;
    }


    @Override
    public void refreshDataWithNoAnimation() {
        onRefresh(mRefreshlayout);
    }

    @Override
    public void refreshNoDataShowTip() {

    }

    @Override
    public Integer onlyVideo() {
        return DynamicClient.DYNAMIC_TYPE_ONLY_VIDEO;
    }

    /**
     * Each data refresh also re-syncs the empty-state back view.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        updateEmptyView();
    }

    /**
     * After the base loads data, a nudge is scheduled so scroll listeners see the first items.
     */
    @Override
    public void initData() {
        super.initData();
        scheduleNudge();
    }

    /**
     * After the base handling, only posts with topics are changed: amount times count is added to
     * the first topic's reward total. For example, amount 10 and count 3 add 30. Plain posts
     * return right after the base call.
     */
    @Override
    public void setRewardData(String currency, int amount, int count, String type) {
        super.setRewardData(currency, amount, count, type);
        DynamicDetailBean data = getCurrentDynamic();
        if (data.getTopics() == null || data.getTopics().isEmpty()) {
            return;
        }
        data.getTopics().get(0).setReward_amount_count(data.getTopics().get(0).getReward_amount_count() + amount * count);
        refreshData();
        // trigger the list to reload
        mPresenter.updateList();
    }

    /**
     * Uses the whole current list as the paging input.
     */
    @Override
    public Long getMaxId() {
        return getMaxId(mListDatas);
    }

    @Override
    public void initAdoptQAPopWindwow(DynamicDetailBean rewaradData) {

    }

    /**
     * Preselects the post's current categories from the feed types cached in the auth repository.
     * On confirm, the first list is passed as added and the second as removed.
     */
    @Override
    public void initPutCategoryPopWindwow(DynamicDetailBean currentData) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        putCategoryPopWindow = PutCategoryPopWindwow.builder()
                .with(mActivity)
                // 设置弹出窗体Focus
                .isFocus(false)
                // 设置弹出窗体Touch
                .isOutsideTouch(true)
                .bindChooseFeedTypes(currentData.getCategories())
                .bindFeedTypes(AppApplication.getAppInstance().getAuthRepository().getFeedTypeBeanDao().getMultiDataFromCache())
                .animationStyle(R.style.style_actionPopupAnimation)
                //设置背景
                .backgroundAlpha(0.8f)
                .setOnSureClickListener((multiData, singleData) -> {
                    pushCategories(currentData, multiData, singleData);
                }).build();
        putCategoryPopWindow.show();
    }

    /**
     * The empty-state view is re-checked after every received page.
     */
    @Override
    public void handleReceiveData(List<DynamicDetailBean> data, boolean isLoadMoreSuccess, boolean isRefreshSuccess) {
        super.handleReceiveData(data, isLoadMoreSuccess, isRefreshSuccess);
        updateEmptyView();
    }

    /**
     * On a non-load-more response, the current items are placed ahead of the new data, so the page
     * being watched keeps its index. With [A, B] shown and [C, D] received, the result is [A, B,
     * C, D].
     */
    @Override
    public void onNetResponseSuccess(@NotNull List<DynamicDetailBean> data, boolean isLoadMoreData) {
        //把当前条目添加到第一个，防止视频停止
        if (!isLoadMoreData) {
            data.addAll(0, mListDatas);
        }
        super.onNetResponseSuccess(data, isLoadMoreData);
    }

    @Override
    public void initAdvert(List<RealAdvertListBean> datas) {

    }

    /**
     * Both arguments are ignored; the list is refreshed and the cache handler is called with no
     * data.
     */
    @Override
    public void showNewDynamic(int num, boolean isOnlySelf) {
        refreshData();
        onCacheResponseSuccess(null, false);
    }

    /**
     * After the user confirms, deleteDynamic runs with the same post.
     */
    @Override
    public void showDeleteTipPopupWindow(DynamicDetailBean data) {
        showDeleteTipPopupWindow(getString(R.string.dynamic_list_delete_dynamic),
                () -> {
                    deleteDynamic(data);
                }, true);
    }

    /**
     * All three must hold: the current post's state is 2, "dynamic_video_state" is at most 0 (a
     * missing key reads as 0), and the type is not "dynamicdetail". An empty list throws
     * IndexOutOfBoundsException, which is mapped to false.
     */
    @Override
    public boolean isLoadingMoreEnable() {
        try {
            return getCurrentDynamic().getState() == 2
                    && getArguments().getInt("dynamic_video_state") <= 0
                    && !"dynamicdetail".equals(getArguments().getString(DYNAMIC_TYPE_KEY));
        } catch (IndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public void showBottomView(boolean show) {
        // no need to show bottom
    }

    /**
     * Toggles the post at currentPosition rather than the passed one, then refreshes only the like
     * part of the item.
     */
    @Override
    public void onLikeClicked(DynamicDetailBean dynamic) {
        toggleLike(currentPosition);
        // 告知列表某个 item 更新状态
        refreshDataWithType(IITSListView.REFRESH_LIKE);
    }

    @Override
    public boolean showNoMoreData() {
        return false;
    }

    /**
     * Uses action 3, so the options are the download entry alone, for the current post rather than
     * shareBean.
     */
    @Override
    public void onShareClicked(DynamicDetailBean shareBean) {
        DynamicDetailBean currentData = getCurrentDynamic();
        mPresenter.shareDynamic(
                currentData,
                captureThumbnail(),
                buildShareOptions(currentData, 3)
        );
    }

    /**
     * Opens the base input comment view, not the comment sheet used by handleActionClick.
     */
    @Override
    public void onCommentClick(DynamicDetailBean currentData) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        showCommentView(true);
    }

    /**
     * The shadow click also closes the comment input.
     */
    @Override
    public void onShadowViewClick() {
        super.onShadowViewClick();
        showCommentView(false);
    }

    /**
     * Refreshes only the follow part of the item; the bean itself is not read here.
     */
    @Override
    public void updateUserFollowState(UserInfoBean userInfoBean) {
        refreshDataWithType(IITSListView.REFRESH_USERFOLLOW);
    }

    @Override
    public void onCatFollowClick(CircleListBean circleItem) {
        if (mPresenter.handleTouristControl()) {
            return;
        }
        // The current followed flag is passed so the presenter can toggle it.
        mPresenter.handleCatFollowState(circleItem.getId(), circleItem.isHas_followed());
    }

    @Override
    public long getInfoId() {
        return infoId;
    }

    @Override
    public long getQATopicId() {
        return qaTopicId;
    }

    /**
     * Always 0.
     */
    @Override
    public long getSourceId() {
        return 0;
    }

    /**
     * Arguments are read before super.initView so that getAdapter sees cachedDynamics and its
     * hooks see initialPosition. Missing numeric keys read as 0, and the follow flag defaults to
     * false.
     */
    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            cachedDynamics = getArguments().getParcelableArrayList("dynamic");
            qaTopicId = getArguments().getLong("bundle_qa_topic_id");
            infoId = getArguments().getLong("bundle_info_id");
            activityId = getArguments().getLong("bundle_activity_id");
            pageFrom = getArguments().getString("bundle_page_from");
            initialPosition = getArguments().getInt("bundle_position");
            hideFollowButton = getArguments().getBoolean("bundle_hide_follow_button", false);
        }
        super.initView(rootView);

        // A non-zero initial position becomes the current page and is scrolled to without
        // animation, so the tapped post is shown first.
        if (initialPosition != 0) {
            currentPosition = initialPosition;
            mRvList.scrollToPosition(initialPosition);
        }

        toolbarLeftView = (TextView) rootView.findViewById(R.id.tv_video_toolbar_left);
        toolbarLeftView.setOnClickListener(this::onToolbarBack);

        //计算 toolbar 的高度，避免被状态栏遮住的问题
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbarLeftView.getLayoutParams();
        // The top margin equals the status bar height, which keeps the back view below it.
        params.setMargins(0, DeviceUtils.getStatuBarHeight(getContext()), 0, 0);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_video_list;
    }

    /**
     * Each time the sheet is fully hidden, the comment fragment is hidden too;
     * commitAllowingStateLoss lets this run even after state has been saved. The fragment is only
     * notified at exact offsets 0 and 1; values in between are ignored.
     */
    public class BottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (commentFragment != null && newState == BottomSheetBehavior.STATE_HIDDEN) {
                FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager == null) {
                    return;
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(commentFragment);
                ft.commitAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (slideOffset == 0) {
                commentFragment.onSheetCollapsed();
            } else if (slideOffset == 1) {
                commentFragment.onSheetExpanded();
            }
        }
    }
}
