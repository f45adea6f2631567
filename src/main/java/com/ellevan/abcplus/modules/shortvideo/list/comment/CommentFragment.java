/*
 * onCreate injects the presenter and reads the dynamic from the arguments, then initView attaches
 * a hideable BottomSheetBehavior to mRelativeLayout and opens it expanded. The reply target fields
 * are set when a comment or the comment box is tapped, and onSendClick reads them and then resets
 * them. The count text, the like state and the host's count listener are all updated in
 * updateCommentCountTexT, which every refreshData also calls. updateDynamic swaps the dynamic and
 * reloads its comments from the first page.
 */
package com.ellevan.abcplus.modules.shortvideo.list.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.i.OnCommentTextClickListener;
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicCommentEmptyItem;
import com.ellevan.abcplus.modules.dynamic.detail.adapter.DynamicDetailCommentItem;
import com.evratix.baseproject.base.TSListFragment;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;

/**
 * Comment sheet of one dynamic, shown from the bottom over its host: the comment count, the list
 * of comments, and an input bar. Tapping a comment replies to it, tapping one's own comment deletes
 * it, a failed one can be sent again. The host follows the sheet through its bottom-sheet callback
 * and hears of count changes and of the sheet closing through the listeners it sets.
 */
public class CommentFragment extends TSListFragment<CommentContract.Presenter, DynamicCommentBean>
        implements CommentContract.View, OnCommentTextClickListener,
        DynamicDetailCommentItem.OnCommentResendListener {

    /**
     * Argument key of the dynamic whose comments are shown.
     */
    public static final String BUNDLE_DYNAMIC = "dynamic";

    public RelativeLayout mRelativeLayout;
    public ImageView mIvCancle;
    public TextView mTvCommentCount;
    public TextView mTvComment;
    public ImageView mIvZan;
    public ImageView mIvShare;
    public FrameLayout mFlContainer;

    /**
     * May stay null; every method that reads it checks it first.
     */
    private DynamicDetailBean mDynamic;
    private BottomSheetBehavior<RelativeLayout> mBehavior;
    /**
     * The host's callback, called after this fragment has handled the state itself.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetCallback;
    private OnCommentCountUpdateListener mOnCommentCountUpdateListener;
    private OnCommentHideListener mOnCommentHideListener;

    /**
     * Reply target of the input bar: pid 0 and no user for a top-level comment.
     */
    private long mReplyPid;
    /**
     * Set to the same comment id as mReplyPid when replying to a comment, and 0 for a top-level
     * comment.
     */
    private long mReplyId;
    private UserInfoBean mReplyUser;

    public interface OnCommentCountUpdateListener {
        void onCommentCountUpdate(int allCommentCount);
    }

    public interface OnCommentHideListener {
        void onCommentHide();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes before super.onCreate, so mPresenter is already set during the base
        // class's onCreate.
        componentInject();
        super.onCreate(savedInstanceState);
        // A dynamic given earlier through setDynamic wins over the arguments, which may not have
        // been replaced if the state was already saved.
        if (getArguments() != null && mDynamic == null) {
            mDynamic = getArguments().getParcelable(BUNDLE_DYNAMIC);
        }
    }

    /**
     * Builds the comment component with this fragment as its view.
     */
    public void componentInject() {
        DaggerCommentComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CommentPresenterModule(this))
                .build()
                .inject(this);
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_comment_sheet;
    }

    @Override
    public boolean showToolbar() {
        return false;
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
    public void initView(View rootView) {
        super.initView(rootView);
        // BottomSheetBehavior.from throws unless mRelativeLayout is a CoordinatorLayout child that
        // has a BottomSheetBehavior.
        mBehavior = BottomSheetBehavior.from(mRelativeLayout);
        // Being hideable is what allows hideSheet's STATE_HIDDEN state.
        mBehavior.setHideable(true);
        mBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Hiding, whether by a drag or by hideSheet, closes the input bar and tells the
                // host before the host's own callback runs.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    showCommentView(false);
                    if (mOnCommentHideListener != null) {
                        mOnCommentHideListener.onCommentHide();
                    }
                }
                if (mBottomSheetCallback != null) {
                    mBottomSheetCallback.onStateChanged(bottomSheet, newState);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                if (mBottomSheetCallback != null) {
                    mBottomSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            }
        });
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        mIvCancle.setOnClickListener(v -> hideSheet());
        mTvComment.setOnClickListener(v -> {
            // When handleTouristControl returns true, the input bar does not open.
            if (mPresenter.handleTouristControl()) {
                return;
            }
            // The comment box always starts a top-level comment, dropping any earlier reply
            // target.
            setReplyTarget(0L, 0L, null);
            showCommentView(true);
        });
        // Shows the count and like state from the dynamic in the arguments before any comments
        // load.
        updateCommentCountTexT();
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        MultiItemTypeAdapter<DynamicCommentBean> adapter = new MultiItemTypeAdapter<>(getContext(), mListDatas);
        // The item keeps the dynamic id known when the adapter is built, or 0 when there is none;
        // a later setDynamic does not change it.
        DynamicCommentCommentItem item = new DynamicCommentCommentItem(mDynamic == null || mDynamic.getId() == null ? 0L : mDynamic.getId());
        item.setCommentTextClickListener(this);
        item.setCommentResendListener(this);
        adapter.addItemViewDelegate(item);
        adapter.addItemViewDelegate(new DynamicCommentEmptyItem());
        return adapter;
    }

    @Override
    public DynamicDetailBean getCurrentDynamic() {
        return mDynamic;
    }

    @Override
    public void updateCommentCountTexT() {
        // Before a dynamic is set, nothing is shown and the host is not told. The view null checks
        // cover calls made before initView, such as from updateDynamic.
        if (mDynamic == null) {
            return;
        }
        if (mTvCommentCount != null) {
            mTvCommentCount.setText(getString(R.string.dynamic_comment_count, String.valueOf(mDynamic.getFeed_comment_count())));
        }
        if (mIvZan != null) {
            mIvZan.setSelected(mDynamic.getHas_digg());
        }
        if (mOnCommentCountUpdateListener != null) {
            mOnCommentCountUpdateListener.onCommentCountUpdate(mDynamic.getFeed_comment_count());
        }
    }

    /**
     * Every change the presenter makes to the list (a comment sent, deleted or confirmed) also
     * shows the new count.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        updateCommentCountTexT();
    }

    /**
     * Sets the dynamic to show before the sheet is (re)opened; its comments load on the next
     * updateDynamic or when the fragment is first added.
     */
    public void setDynamic(DynamicDetailBean dynamic) {
        mDynamic = dynamic;
        // When arguments already exist, the put updates them in place, so setArguments is only
        // needed for a new bundle. The isStateSaved check is there because setArguments throws
        // once the state is saved.
        Bundle bundle = getArguments() == null ? new Bundle() : getArguments();
        bundle.putParcelable(BUNDLE_DYNAMIC, dynamic);
        if (!isStateSaved()) {
            setArguments(bundle);
        }
    }

    /**
     * Shows another dynamic: the list is emptied and its comments are loaded.
     */
    public void updateDynamic(DynamicDetailBean dynamic) {
        setDynamic(dynamic);
        // Emptying the list and refreshing removes the old dynamic's comments and shows the new
        // count before the network reply comes.
        mListDatas.clear();
        refreshData();
        // A presenter that is not yet injected is skipped; the load on first entry then fetches
        // the comments.
        if (mPresenter != null) {
            mPresenter.requestNetData(DEFAULT_PAGE_MAX_ID, false);
        }
    }

    public void setBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        mBottomSheetCallback = callback;
    }

    public void setOnCommentCountUpdateListener(OnCommentCountUpdateListener listener) {
        mOnCommentCountUpdateListener = listener;
    }

    public void setOnCommentHideListener(OnCommentHideListener listener) {
        mOnCommentHideListener = listener;
    }

    public void expandSheet() {
        if (mBehavior != null) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public void hideSheet() {
        // The input bar closes first. The state callback then closes it again and tells the host.
        showCommentView(false);
        if (mBehavior != null) {
            mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * The sheet was pulled down to its peek height: the input bar closes.
     */
    public void onSheetCollapsed() {
        showCommentView(false);
    }

    /**
     * The sheet is fully open: the count is shown again.
     */
    public void onSheetExpanded() {
        updateCommentCountTexT();
    }

    private void setReplyTarget(long pid, long replyId, UserInfoBean replyUser) {
        mReplyPid = pid;
        mReplyId = replyId;
        mReplyUser = replyUser;
        if (mIlvComment != null) {
            // The hint shows the reply target; mIlvComment is null until the input view exists.
            mIlvComment.setEtContentHint(replyUser == null ? getString(R.string.default_input_hint)
                    : getString(R.string.reply, replyUser.getName()));
        }
    }

    @Override
    public void onCommentTextClick(DynamicCommentBean comment, int positionLevelOne, int position) {
        if (comment == null || mPresenter.handleTouristControl()) {
            return;
        }
        // Tapping one's own comment offers to delete it instead of replying; -1 deletes the
        // top-level comment at positionLevelOne.
        if (comment.getUser_id() != null && comment.getUser_id() == AppApplication.getCurrentUserId()) {
            showDeleteTipPopupWindow(getString(R.string.delete_comment),
                    () -> mPresenter.deleteCommentV2(comment.getComment_id(), positionLevelOne, -1), true);
            return;
        }
        // A comment without an id cannot be replied to.
        if (comment.getComment_id() == null) {
            return;
        }
        // Both the parent id and the reply id are the tapped comment's id, so the reply goes under
        // that comment.
        setReplyTarget(comment.getComment_id(), comment.getComment_id(), comment.getCommentUserNoDB());
        showCommentView(true);
    }

    @Override
    public void onCommentTextLongClick(DynamicCommentBean comment, int positionLevelOne, int position) {
        // A long press does the same as a tap.
        onCommentTextClick(comment, positionLevelOne, position);
    }

    @Override
    public void reSendComment(DynamicCommentBean comment) {
        // A resend needs the dynamic's id, so without a dynamic nothing is resent.
        if (mDynamic != null) {
            mPresenter.reSendComment(comment, mDynamic.getId());
        }
    }

    @Override
    public void onShadowViewClick() {
        super.onShadowViewClick();
        showCommentView(false);
    }

    @Override
    public void onSendClick(View v, String text) {
        // The bar closes even when there is no dynamic, and the typed text is then dropped.
        showCommentView(false);
        if (mDynamic == null) {
            return;
        }
        mPresenter.sendCommentV2(mReplyPid, mReplyUser, mReplyId, text);
        // The target is reset only after it has been read, so the next send is a top-level comment
        // unless a comment is tapped again.
        setReplyTarget(0L, 0L, null);
        mRvList.scrollToPosition(0);
    }
}
