/*
 * ButterKnife binding that looks up the fragment's views in the inflated layout, assigns them to
 * its @BindView fields, and clears those fields again in unbind. Each lookup is required, so a
 * missing id or a view of the wrong type fails at bind time with a message naming the field.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class InvitedUsersFragment_ViewBinding implements Unbinder {
  public InvitedUsersFragment target;

  @UiThread
  public InvitedUsersFragment_ViewBinding(InvitedUsersFragment target, View source) {
    this.target = target;

    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.id_comment, "field 'mRelativeLayout'", RelativeLayout.class);
    target.mIvCancle = Utils.findRequiredViewAsType(source, R.id.iv_cancle, "field 'mIvCancle'", ImageView.class);
    target.mTvTotalCount = Utils.findRequiredViewAsType(source, R.id.tv_total_count, "field 'mTvTotalCount'", TextView.class);
    target.mTvInvitedScore = Utils.findRequiredViewAsType(source, R.id.tv_invited_score, "field 'mTvInvitedScore'", TextView.class);
    target.mTvUnit = Utils.findRequiredViewAsType(source, R.id.tv_unit, "field 'mTvUnit'", TextView.class);
    target.mTvTips = Utils.findRequiredViewAsType(source, R.id.txt_tips, "field 'mTvTips'", TextView.class);
    target.mFlContainer = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlContainer'", FrameLayout.class);
    // ll_list_container and mTvTotalAll are declared as plain View, so they are found without a
    // type cast.
    target.ll_list_container = Utils.findRequiredView(source, R.id.ll_list_container, "field 'll_list_container'");
    target.mTvTotalAll = Utils.findRequiredView(source, R.id.tv_total_all, "field 'mTvTotalAll'");
  }

  @Override
  @CallSuper
  public void unbind() {
    InvitedUsersFragment target = this.target;
    // A second unbind throws because target is cleared on the first call; nulling it and every
    // field drops the binding's hold on the fragment and its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRelativeLayout = null;
    target.mIvCancle = null;
    target.mTvTotalCount = null;
    target.mTvInvitedScore = null;
    target.mTvUnit = null;
    target.mTvTips = null;
    target.mFlContainer = null;
    target.ll_list_container = null;
    target.mTvTotalAll = null;
  }
}
