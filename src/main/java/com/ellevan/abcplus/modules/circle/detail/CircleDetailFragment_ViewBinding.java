/*
 * Binds CircleDetailFragment's view fields to views found by id under a source view, and routes
 * four of them to the fragment's click handlers. The constructor assigns every field at once. Each
 * required lookup throws as soon as an id is missing or the view has the wrong type, so a layout
 * change shows up at bind time rather than as a later null. The back, share, more and send-post
 * views are also kept in this object so that unbind can detach their listeners. unbind nulls every
 * field and listener, and it may run only once.
 */
package com.ellevan.abcplus.modules.circle.detail;

import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.google.android.material.appbar.AppBarLayout;

public class CircleDetailFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind. A null here means the bindings are already cleared.
   */
  public CircleDetailFragment target;

  /**
   * viewShare, viewMore, viewBack and viewSendPost exist only so unbind can reach the views whose
   * listeners were set.
   */
  public View viewShare;

  public View viewMore;

  public View viewBack;

  public View viewSendPost;

  @UiThread
  public CircleDetailFragment_ViewBinding(final CircleDetailFragment target, View source) {
    this.target = target;

    // A scratch reference reused for each clickable view, because its listener is attached after
    // the field is cast and stored.
    View view;
    // The description string only feeds the error message thrown when the lookup fails.
    target.mIvCircleBg = Utils.findRequiredViewAsType(source, R.id.iv_circle_bg, "field 'mIvCircleBg'", ImageView.class);
    target.mLimitScrollerView = Utils.findRequiredViewAsType(source, R.id.limitScroll, "field 'mLimitScrollerView'", AdapterViewFlipper.class);
    target.mLimitScrollerViewContainer = Utils.findRequiredViewAsType(source, R.id.ll_limitScroll, "field 'mLimitScrollerViewContainer'", LinearLayout.class);
    target.mFeedCountContainer = Utils.findRequiredViewAsType(source, R.id.ll_feed_count_container, "field 'mFeedCountContainer'", LinearLayout.class);
    target.mIvCircleHead = Utils.findRequiredViewAsType(source, R.id.iv_circle_head, "field 'mIvCircleHead'", ImageView.class);
    // Stored as a plain View, so no type check is made.
    target.mIvTopicBgShadowBottom = Utils.findRequiredView(source, R.id.iv_background_cover_bottom_hint, "field 'mIvTopicBgShadowBottom'");
    target.mTvCircleName = Utils.findRequiredViewAsType(source, R.id.tv_circle_name, "field 'mTvCircleName'", TextView.class);
    target.mTvTopCircleName = Utils.findRequiredViewAsType(source, R.id.tv_top_circle_name, "field 'mTvTopCircleName'", TextView.class);
    target.mTvCircleFans = Utils.findRequiredViewAsType(source, R.id.tv_circle_fans, "field 'mTvCircleFans'", TextView.class);
    // Ids here come from several R classes, and each one must still resolve to a view inside
    // source.
    target.mIvRefresh = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.iv_refresh, "field 'mIvRefresh'", ImageView.class);
    view = Utils.findRequiredView(source, cn.goodball.cut.R.id.iv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, cn.goodball.cut.R.id.iv_back, "field 'mIvBack'", ImageView.class);
    viewBack = view;
    // DebouncingOnClickListener drops rapid repeat clicks. Back, share and more all land in the
    // same onViewClicked, which has to tell them apart by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, cn.goodball.cut.R.id.iv_share, "field 'mIvShare' and method 'onViewClicked'");
    target.mIvShare = Utils.castView(view, cn.goodball.cut.R.id.iv_share, "field 'mIvShare'", ImageView.class);
    viewShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, cn.goodball.cut.R.id.iv_more, "field 'mIvMore' and method 'onViewClicked'");
    target.mIvMore = Utils.castView(view, cn.goodball.cut.R.id.iv_more, "field 'mIvMore'", ImageView.class);
    viewMore = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mRlToolbar = Utils.findRequiredView(source, com.fenrerix.video.R.id.rl_toolbar, "field 'mRlToolbar'");
    target.mTvCircleDec = Utils.findRequiredViewAsType(source, R.id.tv_circle_dec, "field 'mTvCircleDec'", TextView.class);
    target.mTvCircleDecNoBg = Utils.findRequiredViewAsType(source, R.id.tv_circle_dec_nobg, "field 'mTvCircleDecNoBg'", TextView.class);
    target.mTvCount = Utils.findRequiredViewAsType(source, R.id.tv_count, "field 'mTvCount'", TextView.class);
    // The send-post button is the only view bound to both a click and a long-click handler.
    view = Utils.findRequiredView(source, R.id.btn_send_post, "field 'mBtnSendPost', method 'onViewClicked', and method 'onViewLongClicked'");
    target.mBtnSendPost = Utils.castView(view, R.id.btn_send_post, "field 'mBtnSendPost'", ImageView.class);
    viewSendPost = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Android skips the click after a long press only when this returns true, so the boolean from
    // onViewLongClicked decides whether onViewClicked also fires.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View v) {
        return target.onViewLongClicked(v);
      }
    });
    // The remaining bindings are plain lookups with no listeners.
    target.mIvMoreRank = Utils.findRequiredViewAsType(source, R.id.iv_more_rank, "field 'mIvMoreRank'", ImageView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.al_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mLlCircleRewardUser = Utils.findRequiredViewAsType(source, R.id.ll_circle_reward_user, "field 'mLlCircleRewardUser'", LinearLayout.class);
    target.mTvRewardRank = Utils.findRequiredViewAsType(source, R.id.tv_reward_rank, "field 'mTvRewardRank'", TextView.class);
    target.mRvJoinUser = Utils.findRequiredViewAsType(source, R.id.rv_join_user, "field 'mRvJoinUser'", RecyclerView.class);
    target.mLineDesc = Utils.findRequiredView(source, R.id.line_desc, "field 'mLineDesc'");
    target.mLineRewardLog = Utils.findRequiredView(source, R.id.line_reward_log, "field 'mLineRewardLog'");
    target.mTvReward = Utils.findRequiredViewAsType(source, R.id.tv_reward, "field 'mTvReward'", TextView.class);
    target.mTvFollow = Utils.findRequiredViewAsType(source, R.id.tv_follow, "field 'mTvFollow'", TextView.class);
    target.mTvNoRewardDec = Utils.findRequiredViewAsType(source, R.id.tv_no_reward_dec, "field 'mTvNoRewardDec'", TextView.class);
    target.mTvNoRewardHandle = Utils.findRequiredViewAsType(source, R.id.tv_no_reward_handle, "field 'mTvNoRewardHandle'", TextView.class);
    target.mLlTopicNoReward = Utils.findRequiredViewAsType(source, R.id.ll_topic_no_reward, "field 'mLlTopicNoReward'", LinearLayout.class);
    target.mLlCircleDetailNewJoinContainer = Utils.findRequiredViewAsType(source, R.id.ll_circle_detail_new_join_container, "field 'mLlCircleDetailNewJoinContainer'", LinearLayout.class);
    target.mPrivateCircleFlag = Utils.findRequiredView(source, R.id.bt_lock, "field 'mPrivateCircleFlag'");
    target.mCircleEditReviewView = Utils.findRequiredView(source, R.id.cl_circle_edit_review, "field 'mCircleEditReviewView'");
    target.mTvReviewStatus = Utils.findRequiredViewAsType(source, R.id.tv_review_status_title, "field 'mTvReviewStatus'", TextView.class);
    target.mTvRejectContent = Utils.findRequiredViewAsType(source, R.id.tv_reject_content, "field 'mTvRejectContent'", TextView.class);
    target.mTvBtnLookEditInfo = Utils.findRequiredViewAsType(source, R.id.tv_look_snap, "field 'mTvBtnLookEditInfo'", TextView.class);
    target.mTvBtnUndoEdit = Utils.findRequiredViewAsType(source, R.id.tv_undo_edit, "field 'mTvBtnUndoEdit'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CircleDetailFragment target = this.target;
    // A second unbind fails here instead of nulling an already cleared fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the guard above holds even if a later step throws.
    this.target = null;

    // After this, fragment code that touches these fields sees null, so it must not use them once
    // unbinding has happened.
    target.mIvCircleBg = null;
    target.mLimitScrollerView = null;
    target.mLimitScrollerViewContainer = null;
    target.mFeedCountContainer = null;
    target.mIvCircleHead = null;
    target.mIvTopicBgShadowBottom = null;
    target.mTvCircleName = null;
    target.mTvTopCircleName = null;
    target.mTvCircleFans = null;
    target.mIvRefresh = null;
    target.mIvBack = null;
    target.mIvShare = null;
    target.mIvMore = null;
    target.mRlToolbar = null;
    target.mTvCircleDec = null;
    target.mTvCircleDecNoBg = null;
    target.mTvCount = null;
    target.mBtnSendPost = null;
    target.mIvMoreRank = null;
    target.mAppBarLayout = null;
    target.mLlCircleRewardUser = null;
    target.mTvRewardRank = null;
    target.mRvJoinUser = null;
    target.mLineDesc = null;
    target.mLineRewardLog = null;
    target.mTvReward = null;
    target.mTvFollow = null;
    target.mTvNoRewardDec = null;
    target.mTvNoRewardHandle = null;
    target.mLlTopicNoReward = null;
    target.mLlCircleDetailNewJoinContainer = null;
    target.mPrivateCircleFlag = null;
    target.mCircleEditReviewView = null;
    target.mTvReviewStatus = null;
    target.mTvRejectContent = null;
    target.mTvBtnLookEditInfo = null;
    target.mTvBtnUndoEdit = null;

    // The anonymous listeners capture target. Detaching them stops the views from keeping the
    // fragment reachable.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewShare.setOnClickListener(null);
    viewShare = null;
    viewMore.setOnClickListener(null);
    viewMore = null;
    viewSendPost.setOnClickListener(null);
    // The send-post view also loses its long-click listener, matching the two handlers set in the
    // constructor.
    viewSendPost.setOnLongClickListener(null);
    viewSendPost = null;
  }
}
