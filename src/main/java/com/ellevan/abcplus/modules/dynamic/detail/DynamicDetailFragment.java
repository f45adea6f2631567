/*
 * Shows one dynamic at the top of its comment list and turns the screen's taps into presenter
 * calls. onCreate reads the id from the arguments, and the presenter later pushes the dynamic back
 * through updateDynamic, which binds the header once and refreshes the counts and the like icon on
 * every call. mReplyComment carries the reply target from a comment tap to onSendClick. It is
 * cleared after each send and when the comment button opens a top-level input.
 */
package com.ellevan.abcplus.modules.dynamic.detail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.i.OnCommentTextClickListener;
import com.ellevan.abcplus.i.OnUserInfoClickListener;
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicCommentEmptyItem;
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicDetailCommentItem;
import com.ellevan.abcplus.modules.personal_center.PersonalCenterFragment;
import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.utils.ConvertUtils;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;

/**
 * A dynamic's detail: the post on top (DynamicDetailHeader), its comments below, and a bar to
 * like it and to comment. Tapping a comment replies to it; tapping one's own deletes it.
 */
public class DynamicDetailFragment extends TSListFragment<DynamicDetailContract.Presenter, DynamicCommentBean>
        implements DynamicDetailContract.View, OnCommentTextClickListener, OnUserInfoClickListener,
        DynamicDetailCommentItem.OnCommentResendListener, DynamicDetailHeader.OnClickLisenter {

    /**
     * Argument key of the dynamic's id.
     */
    public static final String BUNDLE_SOURCE_ID = "source_id";

    private Long mDynamicId;
    /**
     * This stays null until the presenter first calls updateDynamic, and while it is null the like
     * button ignores taps.
     */
    private DynamicDetailBean mDynamic;
    private DynamicDetailHeader mHeader;
    /**
     * Keeps the full header bind to the first dynamic that arrives; later updates only refresh the
     * comment count, so the post is not rebound on every like or comment.
     */
    private boolean mHeaderBound;
    /**
     * The comment the input bar replies to; null for a top-level comment.
     */
    private DynamicCommentBean mReplyComment;

    public static DynamicDetailFragment newInstance(Bundle bundle) {
        DynamicDetailFragment fragment = new DynamicDetailFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey(BUNDLE_SOURCE_ID)) {
            // An explicit id wins. Otherwise the id comes from a parcelled DynamicDetailBean under
            // "dynamic_detail_data". With neither, mDynamicId stays null and the presenter's
            // network request returns without loading.
            mDynamicId = getArguments().getLong(BUNDLE_SOURCE_ID);
        } else if (getArguments() != null && getArguments().getParcelable("dynamic_detail_data") != null) {
            mDynamicId = ((DynamicDetailBean) getArguments().getParcelable("dynamic_detail_data")).getId();
        }
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_dynamic_detail;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.dynamic_detail_title);
    }

    @Override
    public boolean setUseInputCommentView() {
        return true;
    }

    @Override
    public boolean isNeedRefreshDataWhenComeIn() {
        return true;
    }

    @Override
    protected void initView(View rootView) {
        // The header is created before super.initView, so mHeader is already set when getAdapter
        // adds its view and when an early updateDynamic checks it.
        mHeader = new DynamicDetailHeader(getContext(), new ArrayList<>());
        mHeader.setClickListener(this);
        super.initView(rootView);
        rootView.findViewById(R.id.tv_comment).setOnClickListener(v -> {
            if (mPresenter.handleTouristControl()) {
                return;
            }
            // Clearing the reply target makes the next send a top-level comment and puts back the
            // default hint.
            setReplyComment(null);
            showCommentView(true);
        });
        rootView.findViewById(R.id.ll_like).setOnClickListener(v -> {
            if (mDynamic == null || mPresenter.handleTouristControl()) {
                return;
            }
            // Asks for the opposite of the current like state; the presenter changes the local
            // copy at once and then calls the server.
            mPresenter.handleLike(!mDynamic.getHas_digg(), mDynamic.getId());
        });
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        MultiItemTypeAdapter<DynamicCommentBean> adapter = new MultiItemTypeAdapter<>(getContext(), mListDatas);
        // With no id, the comment item is given 0.
        DynamicDetailCommentItem item = new DynamicDetailCommentItem(mDynamicId == null ? 0L : mDynamicId);
        item.setOnUserInfoClickListener(this);
        item.setCommentTextClickListener(this);
        item.setCommentResendListener(this);
        adapter.addItemViewDelegate(item);
        adapter.addItemViewDelegate(new DynamicCommentEmptyItem());
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(adapter);
        // The post becomes a header of the wrapper, so it scrolls above every comment row.
        mHeaderAndFooterWrapper.addHeaderView(mHeader.getHeaderView());
        return mHeaderAndFooterWrapper;
    }

    @Override
    public Long getDynamicId() {
        return mDynamicId;
    }

    @Override
    public DynamicDetailBean getCurrentDynamic() {
        return mDynamic;
    }

    @Override
    public void updateDynamic(DynamicDetailBean dynamic) {
        mDynamic = dynamic;
        // Before the view exists only the field is stored; the header and the bar are drawn on the
        // next call that finds the view.
        if (mHeader == null || getView() == null) {
            return;
        }
        if (!mHeaderBound) {
            mHeader.bind(dynamic, 0);
            mHeaderBound = true;
        }
        mHeader.bindCommentCount(dynamic);
        ImageView likeIcon = getView().findViewById(R.id.iv_like);
        // The icon follows has_digg, and the count text is the digg count passed through
        // ConvertUtils.numberConvert.
        likeIcon.setImageResource(dynamic.getHas_digg() ? R.mipmap.ico_momentslist_zan_on : R.mipmap.ico_momentslist_zan_gray);
        ((TextView) getView().findViewById(R.id.tv_like_count)).setText(ConvertUtils.numberConvert(dynamic.getFeed_digg_count()));
    }

    private void setReplyComment(DynamicCommentBean comment) {
        mReplyComment = comment;
        if (mIlvComment != null) {
            // Uses the default hint when there is no target or the target has no user, and the
            // reply string with that user's name otherwise.
            mIlvComment.setEtContentHint(comment == null || comment.getCommentUserNoDB() == null
                    ? getString(R.string.default_input_hint)
                    : getString(R.string.reply, comment.getCommentUserNoDB().getName()));
        }
    }

    @Override
    public void onSendClick(View v, String text) {
        // sendCommentV2 must read mReplyComment before setReplyComment(null) clears it; with those
        // two lines swapped every reply would go out as a top-level comment.
        showCommentView(false);
        mPresenter.sendCommentV2(mReplyComment, text);
        setReplyComment(null);
    }

    @Override
    public void onShadowViewClick() {
        super.onShadowViewClick();
        showCommentView(false);
    }

    /**
     * The back press first closes the input bar.
     */
    public boolean backPressed() {
        // Returns true when the press was used to close an open input bar, and false to let the
        // normal back action run.
        if (mIlvComment != null && mIlvComment.getVisibility() == View.VISIBLE) {
            showCommentView(false);
            return true;
        }
        return false;
    }

    @Override
    public void onCommentTextClick(DynamicCommentBean comment, int positionLevelOne, int position) {
        if (comment == null || mPresenter.handleTouristControl()) {
            return;
        }
        // A tap on one's own comment opens the delete prompt, so one's own comments are never used
        // as reply targets.
        if (comment.getUser_id() != null && comment.getUser_id() == AppApplication.getCurrentUserId()) {
            showDeleteTipPopupWindow(getString(R.string.delete_comment), () -> mPresenter.deleteCommentV2(comment), true);
            return;
        }
        // A comment without a server id, for example one still sending, is not a reply target,
        // because its id would become the reply's pid.
        if (comment.getComment_id() == null) {
            return;
        }
        setReplyComment(comment);
        showCommentView(true);
    }

    @Override
    public void onCommentTextLongClick(DynamicCommentBean comment, int positionLevelOne, int position) {
        // A long press does exactly what a tap does.
        onCommentTextClick(comment, positionLevelOne, position);
    }

    @Override
    public void reSendComment(DynamicCommentBean comment) {
        mPresenter.reSendComment(comment);
    }

    @Override
    public void onUserInfoClick(UserInfoBean userInfoBean) {
        onUserClick(userInfoBean);
    }

    // ---- the post's own clicks ----

    @Override
    public void onSortClick(View view) {
        // Reloads the comments from the first page, replacing the list rather than appending to
        // it.
        requestNetData(DEFAULT_PAGE_MAX_ID, false);
    }

    @Override
    public void onImageClick(int dynamicType, long id, int position) {
    }

    @Override
    public void onCatRewardClick() {
    }

    @Override
    public void onCatFollowClick(CircleListBean circleBean) {
    }

    @Override
    public void onUserClick(UserInfoBean user) {
        // A null user is ignored.
        if (user != null) {
            PersonalCenterFragment.startToPersonalCenter(getContext(), user);
        }
    }
}
