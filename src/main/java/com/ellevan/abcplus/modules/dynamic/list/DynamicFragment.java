/*
 * Shows one kind of post list and handles every tap on it. Bundle arguments (type, refresh flag,
 * source, activity, info and topic ids) answer the presenter's getters, which build the server
 * request. getAdapter registers one delegate per image count, video and forward kind, and
 * addItemDelegate wires each back to this fragment. Likes are flipped in mListDatas before the
 * presenter is called. Comments rely on currentDynamicPosition and replyUserId: these are set when
 * the comment panel or reply box opens, and read when text is sent or the panel reports a new
 * count. Subclasses override the getters and the empty hooks onItemChanged and onDynamicDeleted.
 */
package com.ellevan.abcplus.modules.dynamic.list;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.report.ReportResourceBean;
import com.ellevan.abcplus.i.OnUserInfoClickListener;
import com.ellevan.abcplus.modules.dynamic.detail.DynamicDetailActivity;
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
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForwardInfo;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForwardMediaFeed;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListItemForwardWordFeed;
import com.ellevan.abcplus.modules.dynamic.list.adapter.DynamicListRefreshItem;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.ellevan.abcplus.modules.report.ReportActivity;
import com.ellevan.abcplus.modules.report.ReportType;
import com.ellevan.abcplus.modules.shortvideo.list.comment.CommentFragment;
import com.ellevan.abcplus.widget.DynamicEmptyItem;
import com.ellevan.abcplus.widget.comment.DynamicListCommentView;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.mvp.BasePresenter_MembersInjector;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * @Describe 动态列表
 * The list of posts of one type (the "dynamic_type" argument: new, hot, follow, users,
 * circle_feed_list, the comment lists of Q&A, goods, knowledge, news and activities ...). A tap on
 * a post opens its detail; its row likes it, opens its comments through the OnCommentClickListener
 * the host hands in, and deletes one's own post; a tap on a comment drawn on it replies to it (one's own
 * offers to delete it) and a long press reports it. Subclasses narrow the list and tell the host of
 * new, changed and deleted posts.
 */
public class DynamicFragment extends TSListFragment<DynamicContract.Presenter, DynamicDetailBean>
        implements DynamicContract.View<DynamicContract.Presenter>, MultiItemTypeAdapter.OnItemClickListener,
        OnUserInfoClickListener, DynamicListBaseItem.OnMenuItemClickLisitener, DynamicListBaseItem.OnImageClickListener,
        DynamicListBaseItem.OnReSendClickListener, DynamicListBaseItem.OnReadAllTextClickListener,
        CommentFragment.OnCommentCountUpdateListener, DynamicListCommentView.OnCommentClickListener {

    /**
     * Read by getDynamicType; a missing value falls back to "new".
     */
    public static final String BUNDLE_DYNAMIC_TYPE = "dynamic_type";
    /**
     * Read by isRefreshEnable; a missing value leaves refresh on.
     */
    public static final String BUNDLE_ENABLE_REFRESH = "bundle_isenable_refersh";

    /**
     * The host that shows a post's comments (the bottom comment panel).
     */
    public OnCommentClickListener onCommentClickListener;

    /**
     * The post whose comments are open, in mListDatas.
     */
    public int currentDynamicPosition = -1;

    /**
     * Whom the reply box answers.
     */
    public long replyUserId;

    /**
     * Only the type and refresh flag are set. The id getters therefore return 0, which the
     * presenter's filters, all of which test for greater than 0, treat as no filter.
     */
    public static DynamicFragment newInstance(String dynamicType, boolean isEnableRefresh) {
        DynamicFragment fragment = new DynamicFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_DYNAMIC_TYPE, dynamicType);
        args.putBoolean(BUNDLE_ENABLE_REFRESH, isEnableRefresh);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * While this is null, case 1 of onMenuItemClick does nothing.
     */
    public void setOnCommentClickListener(OnCommentClickListener onCommentClickListener) {
        this.onCommentClickListener = onCommentClickListener;
    }

    @Override
    protected void initView(View rootView) {
        // A fragment given no presenter builds a BaseDynamicPresenter here and injects the
        // application by hand. This happens before super.initView, so mPresenter is already set
        // when the base setup runs.
        if (mPresenter == null) {
            BaseDynamicPresenter<DynamicContract.View<DynamicContract.Presenter>, DynamicContract.Presenter> presenter = new BaseDynamicPresenter<>(this);
            BasePresenter_MembersInjector.injectApplication(presenter, requireActivity().getApplication());
            mPresenter = presenter;
        }
        super.initView(rootView);
    }

    // ---- what the list asks the server for ----

    @Override
    public String getDynamicType() {
        // Null arguments or a missing key both give "new".
        return getArguments() == null ? "new" : getArguments().getString(BUNDLE_DYNAMIC_TYPE, "new");
    }

    @Override
    public String getKeyWord() {
        // Null means no keyword filter; subclasses narrow the list by overriding this and the
        // getters below.
        return null;
    }

    @Override
    public long getSourceId() {
        return longArg("bundle_application_source_id");
    }

    @Override
    public long getActivityId() {
        return longArg("bundle_activity_id");
    }

    @Override
    public long getInfoId() {
        return longArg("bundle_info_id");
    }

    @Override
    public long getQATopicId() {
        return longArg("bundle_qa_topic_id");
    }

    /**
     * Returns 0 when there are no arguments or the key is absent. Every id getter above goes
     * through this method.
     */
    public long longArg(String key) {
        return getArguments() == null ? 0 : getArguments().getLong(key, 0);
    }

    @Override
    public String getRecommendedAt() {
        return null;
    }

    @Override
    public Integer onlyVideo() {
        // Null asks for posts of every kind rather than video alone.
        return null;
    }

    @Override
    public CircleListBean doNotShowThisTopic() {
        // Null hides no circle tag on the rows.
        return null;
    }

    /**
     * Where the video player was opened from, for its statistics.
     */
    public String getDynamicFrom() {
        // Defaults to the list type; getSourceTag follows it, so overriding this one method
        // changes both.
        return getDynamicType();
    }

    public String getSourceTag() {
        return getDynamicFrom();
    }

    /**
     * Whether the answer may be adopted here; only Q&A detail lists allow it.
     */
    public boolean canAdopt(DynamicDetailBean dynamicBean) {
        // Always false here, so no row offers adoption.
        return false;
    }

    public boolean isQaListMode() {
        return false;
    }

    /**
     * Clears the open comment, before a list is filled again.
     */
    public void resetState() {
        // Setting -1 makes onCommentCountUpdate ignore counts until a post's comments are opened
        // again.
        currentDynamicPosition = -1;
    }

    public void resetPaging() {
        resetState();
    }

    // ---- the list ----

    @Override
    public boolean isRefreshEnable() {
        // Refresh stays on unless the argument is explicitly false.
        return getArguments() == null || getArguments().getBoolean(BUNDLE_ENABLE_REFRESH, true);
    }

    @Override
    public boolean isLayzLoad() {
        return false;
    }

    /**
     * Lists that follow DynamicCachePolicy and read no cache go to the server at once.
     */
    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // A subclass that implements DynamicCachePolicy and refuses cache reads skips
        // super.requestCacheData and goes straight to the server with the same maxId and load-more
        // flag.
        if (this instanceof DynamicCachePolicy && !((DynamicCachePolicy) this).shouldReadDynamicCache()) {
            requestNetData(maxId, isLoadMore);
        } else {
            super.requestCacheData(maxId, isLoadMore);
        }
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // The adapter wraps mListDatas itself, so changes made to that list show after
        // refreshData. The adapter picks the first registered delegate whose isForViewType accepts
        // an item, so the order of registration matters wherever those tests overlap.
        MultiItemTypeAdapter<DynamicDetailBean> adapter = new MultiItemTypeAdapter<>(getContext(), mListDatas);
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
        addItemDelegate(adapter, new DynamicListItemForShorVideo(getContext(), 0L, 0L, 0L, this));
        addItemDelegate(adapter, new DynamicListItemForwardWordFeed(getContext()));
        addItemDelegate(adapter, new DynamicListItemForwardMediaFeed(getContext()));
        addItemDelegate(adapter, new DynamicListItemForwardInfo(getContext()));
        // The refresh and empty rows are added directly rather than through addItemDelegate, so
        // they get none of the post listeners.
        adapter.addItemViewDelegate(new DynamicListRefreshItem());
        adapter.addItemViewDelegate(new DynamicEmptyItem());
        // Taps on whole rows arrive at onItemClick.
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    /**
     * Points the six listener kinds at this fragment before registering the delegate. A post
     * delegate added any other way would have no tap handling.
     */
    public void addItemDelegate(MultiItemTypeAdapter<DynamicDetailBean> adapter, DynamicListBaseItem item) {
        item.setOnImageClickListener(this);
        item.setOnUserInfoClickListener(this);
        item.setOnMenuItemClickLisitener(this);
        item.setOnReSendClickListener(this);
        item.setOnReadAllTextClickListener(this);
        item.setOnCommentClickListener(this);
        adapter.addItemViewDelegate(item);
    }

    /**
     * The paging key is the id of the last post.
     */
    @Override
    public Long getMaxId(List<DynamicDetailBean> data) {
        // Ignores its data argument and scans mListDatas from the end for the last positive id,
        // skipping rows without one. For ids [12, 9, 0] it returns 9. An empty list, or one with
        // no positive id, gives DEFAULT_PAGE_MAX_ID.
        for (int i = mListDatas.size() - 1; i >= 0; i--) {
            Long id = mListDatas.get(i).getId();
            if (id != null && id > 0) {
                return id;
            }
        }
        return DEFAULT_PAGE_MAX_ID;
    }

    /**
     * An empty row that hides the end of a list that is not long enough to scroll.
     */
    public View getFooterView() {
        TextView footer = new TextView(getContext());
        footer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return footer;
    }

    // ---- taps ----

    @Override
    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        // Positions outside mListDatas are ignored.
        if (position < 0 || position >= mListDatas.size()) {
            return;
        }
        DynamicDetailBean dynamic = mListDatas.get(position);
        // The refresh row reloads from the first page, with load-more false, instead of opening a
        // detail.
        if (dynamic.getFeed_from() == DynamicListRefreshItem.REFRESH_FEED_FROM) {
            requestNetData(DEFAULT_PAGE_MAX_ID, false);
            return;
        }
        // Only posts with a positive server id open their detail; others do nothing.
        if (dynamic.getId() != null && dynamic.getId() > 0) {
            DynamicDetailActivity.start(getContext(), dynamic.getId());
        }
    }

    @Override
    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
        // False leaves long presses on rows unhandled.
        return false;
    }

    @Override
    public void onImageClick(ViewHolder holder, DynamicDetailBean dynamicBean, int position) {
        // Goes to the same detail as a row tap, with the same id guard.
        if (dynamicBean.getId() != null && dynamicBean.getId() > 0) {
            DynamicDetailActivity.start(getContext(), dynamicBean.getId());
        }
    }

    @Override
    public void onReadAllTextClick(int position, ViewHolder viewHolder) {
        // Reuses onItemClick with a null view, so the same guards apply and the same screen opens,
        // including the refresh-row case.
        onItemClick(null, viewHolder, position);
    }

    @Override
    public void onUserInfoClick(UserInfoBean userInfoBean) {
        // A user whose id is -1 opens nothing; a null id still opens the personal center.
        if (userInfoBean.getUser_id() != null && userInfoBean.getUser_id().intValue() == -1) {
            return;
        }
        PersonalCenterFragment.startToPersonalCenter(getContext(), userInfoBean);
    }

    /**
     * 0 likes or unlikes the post, 1 opens its comments, 3 offers to delete one's own post.
     */
    @Override
    public void onMenuItemClick(View view, int dataPosition, int viewPosition) {
        if (dataPosition < 0 || dataPosition >= mListDatas.size()) {
            return;
        }
        DynamicDetailBean dynamic = mListDatas.get(dataPosition);
        switch (viewPosition) {
            case 0:
                // Short-circuit order matters: handleTouristControl is called only for posts whose
                // feed_from is not -1000, and the post also needs a non-zero id.
                if (dynamic.getFeed_from() != -1000 && !mPresenter.handleTouristControl()
                        && dynamic.getId() != null && dynamic.getId() != 0L) {
                    toggleLike(dataPosition);
                }
                break;
            case 1:
                // The position is recorded before the host is called, so counts the panel reports
                // later through this fragment land on this row.
                if (onCommentClickListener != null && dynamic.getId() != null && dynamic.getId() > 0) {
                    currentDynamicPosition = dataPosition;
                    onCommentClickListener.showCommentView(dynamic, dataPosition, this);
                }
                break;
            case 3:
                // The null check comes first because comparing the Long with the current user id
                // unboxes it. Only the author is offered deletion.
                if (dynamic.getUser_id() != null && dynamic.getUser_id() == AppApplication.getCurrentUserId()) {
                    new AlertDialog.Builder(requireContext())
                            .setMessage(R.string.dynamic_delete_confirm)
                            .setPositiveButton(R.string.delete, (dialog, which) -> {
                                // The presenter removes the post from mListDatas and refreshes
                                // first; subclasses are then told with the post and its old
                                // position.
                                mPresenter.deleteDynamic(dynamic, dataPosition);
                                onDynamicDeleted(dynamic, dataPosition);
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCommentUserInfoClick(UserInfoBean userInfoBean) {
        onUserInfoClick(userInfoBean);
    }

    /**
     * One's own comment offers to delete it; another's opens the reply box addressed to its writer.
     */
    @Override
    public void onCommentContentClick(DynamicDetailBean dynamicBean, int commentPosition) {
        // Tourists get no reply box and no delete dialog.
        if (mPresenter.handleTouristControl()) {
            return;
        }
        // Found by indexOf, so the position follows the bean even if rows have shifted since
        // binding.
        int dynamicPosition = mListDatas.indexOf(dynamicBean);
        DynamicCommentBean comment = dynamicBean.getComments().get(commentPosition);
        if (comment.getUser_id() == AppApplication.getCurrentUserId()) {
            // A comment the server has not confirmed has a null id and is sent as 0. The
            // presenter's deleteCommentV2 then only removes it locally and skips the server call.
            new AlertDialog.Builder(requireContext())
                    .setMessage(R.string.delete_comment)
                    .setPositiveButton(R.string.delete, (dialog, which) -> mPresenter.deleteCommentV2(dynamicBean, dynamicPosition,
                            comment.getComment_id() == null ? 0 : comment.getComment_id(), commentPosition))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        } else {
            // Both fields are read by onSendClick when the reply is sent.
            currentDynamicPosition = dynamicPosition;
            replyUserId = comment.getUser_id();
            // The hint names the writer being answered.
            mIlvComment.setEtContentHint(getString(R.string.reply, comment.getCommentUser().getName()));
            showCommentView(true);
        }
    }

    /**
     * Another's comment is reported.
     */
    @Override
    public void onCommentContentLongClick(DynamicDetailBean dynamicBean, int commentPosition) {
        DynamicCommentBean comment = dynamicBean.getComments().get(commentPosition);
        // Tourists and the comment's own writer cannot report; everyone else opens the report
        // screen for this comment.
        if (!mPresenter.handleTouristControl() && comment.getUser_id() != AppApplication.getCurrentUserId()) {
            ReportActivity.startReportActivity(getActivity(), new ReportResourceBean(comment.getCommentUser(),
                    String.valueOf(comment.getComment_id()), null, "", comment.getComment_content(), ReportType.COMMENT));
        }
    }

    @Override
    public boolean setUseInputCommentView() {
        return true;
    }

    @Override
    public void onSendClick(View v, String text) {
        // Sends to the post and writer recorded when the box was opened; neither field is cleared
        // after sending.
        showCommentView(false);
        mPresenter.sendCommentV2(currentDynamicPosition, replyUserId, text);
    }

    @Override
    public void onShadowViewClick() {
        // A tap on the shadow behind the input closes it.
        closeInputView();
    }

    /**
     * Flips the like flag and count locally, redraws, then sends the new state to the presenter,
     * whose undoLike flips both back on failure. For example, unliked with 4 likes becomes liked
     * with 5, and a failed request returns it to unliked with 4.
     */
    public void toggleLike(int position) {
        DynamicDetailBean dynamic = mListDatas.get(position);
        dynamic.setHas_digg(!dynamic.isHas_digg());
        dynamic.setFeed_digg_count(dynamic.getFeed_digg_count() + (dynamic.isHas_digg() ? 1 : -1));
        refreshData(position);
        mPresenter.handleLike(dynamic.isHas_digg(), dynamic.getId(), position);
    }

    @Override
    public void onReSendClick(int position) {
        mPresenter.reSendDynamic(position);
    }

    /**
     * The comment panel's count of the open post.
     */
    @Override
    public void onCommentCountUpdate(int allCommentCount) {
        // -1, or a position past the list, means no open post and the count is dropped. Otherwise
        // subclasses hear of the change before the row is redrawn.
        if (currentDynamicPosition >= 0 && currentDynamicPosition < mListDatas.size()) {
            mListDatas.get(currentDynamicPosition).setFeed_comment_count(allCommentCount);
            onItemChanged(mListDatas.get(currentDynamicPosition), currentDynamicPosition);
            refreshData(currentDynamicPosition);
        }
    }

    // ---- what subclasses hear of ----

    /**
     * A post of the list changed (its comments); subclasses tell their host.
     */
    public void onItemChanged(DynamicDetailBean dynamicBean, int position) {
    }

    /**
     * A post left the list.
     */
    public void onDynamicDeleted(DynamicDetailBean dynamicBean, int position) {
    }

    @Override
    public void showNewDynamic(int position, boolean isAnimation) {
        // The list is redrawn before scrolling so the new position exists. mRvList is null before
        // the view is built.
        refreshData();
        if (mRvList != null) {
            // Scrolls smoothly only when the caller asks and isNeedRefreshAnimation allows;
            // otherwise it jumps.
            if (isAnimation && isNeedRefreshAnimation()) {
                mRvList.smoothScrollToPosition(position);
            } else {
                mRvList.scrollToPosition(position);
            }
        }
    }

    /**
     * Whether a new dynamic is scrolled to smoothly; lists inside a detail page jump.
     */
    public boolean isNeedRefreshAnimation() {
        // Default true; subclasses return false to jump instead.
        return true;
    }

    @Override
    public void refreshDataWithNoAnimation() {
        // Here this is the same as refreshData.
        refreshData();
    }

    @Override
    public void closeInputView() {
        showCommentView(false);
    }

    @Override
    public boolean backPressed() {
        // False means the back press is not consumed by the list.
        return false;
    }

    @Override
    public void showBottomView(boolean show) {
    }

    /**
     * This list shows no adverts, reward view or pop-ups, so these callbacks do nothing here.
     */
    @Override
    public void initAdvert(List<RealAdvertListBean> data) {
    }

    @Override
    public boolean setUseRewardSuccessView() {
        // False: no reward-success view is used.
        return false;
    }

    @Override
    public void rewardSuccess(String rewardName, int amount, int count, String img) {
    }

    @Override
    public void initAdoptQAPopWindwow(DynamicDetailBean dynamicDetailBean) {
    }

    @Override
    public void initPutCategoryPopWindwow(DynamicDetailBean dynamicDetailBean) {
    }

    /**
     * The host that shows the comments of a post.
     */
    public interface OnCommentClickListener {
        /**
         * The host shows the panel for the post at this position and reports new counts through
         * the listener given, which the fragment passes as itself.
         */
        void showCommentView(DynamicDetailBean dynamicBean, int position,
                             CommentFragment.OnCommentCountUpdateListener onCommentCountUpdateListener);
    }
}
