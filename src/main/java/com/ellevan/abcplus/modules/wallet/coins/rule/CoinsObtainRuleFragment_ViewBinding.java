/*
 * Attaches the fragment's view fields to views in an inflated layout and detaches them again. The
 * constructor looks up each view by resource id under the given source view and writes it straight
 * into the target's fields. unbind then nulls those same fields and drops the target. The two
 * methods must cover the same fields, and unbind may run only once per binding.
 */
package com.ellevan.abcplus.modules.wallet.coins.rule;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class CoinsObtainRuleFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields this binding fills; unbind sets it to null, which is how a second
   * unbind is detected.
   */
  public CoinsObtainRuleFragment target;

  /**
   * Must run on the UI thread, after a layout holding every listed id has been inflated under
   * source. Each lookup fails with an exception naming the field in the quoted text if its id is
   * absent, and the typed lookups also fail if the view is not of the given class.
   */
  @UiThread
  public CoinsObtainRuleFragment_ViewBinding(CoinsObtainRuleFragment target, View source) {
    this.target = target;

    target.mSmartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshlayout, "field 'mSmartRefreshLayout'", SmartRefreshLayout.class);
    target.mLlTopContainer = Utils.findRequiredViewAsType(source, R.id.ll_top_container, "field 'mLlTopContainer'", LinearLayout.class);
    // Untyped lookup: the field receives the view as a plain View with no class check.
    target.mVlineTop = Utils.findRequiredView(source, R.id.v_line_top, "field 'mVlineTop'");
    target.mTvInviteDesc = Utils.findRequiredViewAsType(source, R.id.tv_invite_desc, "field 'mTvInviteDesc'", TextView.class);
    target.mTvInviteCode = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_invite_code, "field 'mTvInviteCode'", TextView.class);
    target.mTvCopy = Utils.findRequiredViewAsType(source, R.id.tv_copy, "field 'mTvCopy'", TextView.class);
    target.mTvCopyImage = Utils.findRequiredViewAsType(source, R.id.tv_copy_image, "field 'mTvCopyImage'", TextView.class);
    target.mTvLookInviteCount = Utils.findRequiredViewAsType(source, R.id.tv_look_invite_count, "field 'mTvLookInviteCount'", TextView.class);
    target.mLlTaskListContainer = Utils.findRequiredViewAsType(source, R.id.ll_tasklist_container, "field 'mLlTaskListContainer'", LinearLayout.class);
    target.mTxtTaskTitle = Utils.findRequiredViewAsType(source, R.id.txt_task_title, "field 'mTxtTaskTitle'", TextView.class);
    target.mTxtLikeTitle = Utils.findRequiredViewAsType(source, R.id.txt_like_title, "field 'mTxtLikeTitle'", TextView.class);
    target.mTvPassiveLikeDec = Utils.findRequiredViewAsType(source, R.id.tv_passive_like_dec, "field 'mTvPassiveLikeDec'", TextView.class);
    target.mTvLookLikeCount = Utils.findRequiredViewAsType(source, R.id.tv_look_like_count, "field 'mTvLookLikeCount'", TextView.class);
    target.mTvLookRewardCount = Utils.findRequiredViewAsType(source, R.id.tv_look_reward_count, "field 'mTvLookRewardCount'", TextView.class);
    target.mRvTask = Utils.findRequiredViewAsType(source, R.id.rv_task, "field 'mRvTask'", RecyclerView.class);
    target.mLlBeLikedContainer = Utils.findRequiredView(source, R.id.ll_be_liked_container, "field 'mLlBeLikedContainer'");
    target.mVLineBeliked = Utils.findRequiredView(source, R.id.v_line_beliked, "field 'mVLineBeliked'");
    target.mTvPassiveRewardDec = Utils.findRequiredViewAsType(source, R.id.tv_passive_reward_dec, "field 'mTvPassiveRewardDec'", TextView.class);
    target.ll_bottom_container = Utils.findRequiredView(source, cn.goodball.cut.R.id.ll_bottom_container, "field 'll_bottom_container'");
    target.mLlCheckin = Utils.findRequiredView(source, R.id.ll_checkin, "field 'mLlCheckin'");
    target.vLineCheckin = Utils.findRequiredView(source, R.id.v_line_checkin, "field 'vLineCheckin'");
    target.mRvCheckInList = Utils.findRequiredViewAsType(source, R.id.rv_checkin_list, "field 'mRvCheckInList'", RecyclerView.class);
    target.mBtCheckin = Utils.findRequiredViewAsType(source, R.id.bt_checkin, "field 'mBtCheckin'", TextView.class);
  }

  /**
   * Subclasses that override this must call it. A second call throws IllegalStateException,
   * because the first call leaves target null.
   */
  @Override
  @CallSuper
  public void unbind() {
    CoinsObtainRuleFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that the null check above catches any repeat call.
    this.target = null;

    // Nulling every field lets the views be collected once the fragment drops its layout, instead
    // of staying reachable through the fragment.
    target.mSmartRefreshLayout = null;
    target.mLlTopContainer = null;
    target.mVlineTop = null;
    target.mTvInviteDesc = null;
    target.mTvInviteCode = null;
    target.mTvCopy = null;
    target.mTvCopyImage = null;
    target.mTvLookInviteCount = null;
    target.mLlTaskListContainer = null;
    target.mTxtTaskTitle = null;
    target.mTxtLikeTitle = null;
    target.mTvPassiveLikeDec = null;
    target.mTvLookLikeCount = null;
    target.mTvLookRewardCount = null;
    target.mRvTask = null;
    target.mLlBeLikedContainer = null;
    target.mVLineBeliked = null;
    target.mTvPassiveRewardDec = null;
    target.ll_bottom_container = null;
    target.mLlCheckin = null;
    target.vLineCheckin = null;
    target.mRvCheckInList = null;
    target.mBtCheckin = null;
  }
}
