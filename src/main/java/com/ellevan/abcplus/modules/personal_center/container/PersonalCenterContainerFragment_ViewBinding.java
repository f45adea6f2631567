/*
 * Attaches the fragment's view fields to views found under a root View, and detaches them again.
 * The constructor looks up each id in the subtree of source and writes the result straight into
 * the matching field of target. Butterknife's required-view helpers throw when an id is absent or
 * the view has another type, using the quoted field description in the message. The target field
 * is the only state held; unbind reads it, clears it and nulls every field the constructor set, so
 * it must follow construction and can succeed only once.
 */
package com.ellevan.abcplus.modules.personal_center.container;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.widget.MineCircleView;
import com.google.android.material.appbar.AppBarLayout;
import com.evratix.baseproject.widget.UserAvatarView;

public class PersonalCenterContainerFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment until unbind; a null value marks the bindings as already cleared.
   */
  public PersonalCenterContainerFragment target;

  /**
   * Marked for the main thread, since it reads the view hierarchy under source, the root whose
   * subtree must contain every id below.
   */
  @UiThread
  public PersonalCenterContainerFragment_ViewBinding(PersonalCenterContainerFragment target,
      View source) {
    this.target = target;

    // The AsType variant also casts the found view to the given class; a view of another type
    // fails the lookup instead of surfacing later as a ClassCastException.
    target.mIvHeadIcon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'mIvHeadIcon'", UserAvatarView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.mTvUserIntro = Utils.findRequiredViewAsType(source, R.id.tv_user_intro, "field 'mTvUserIntro'", TextView.class);
    // The plain lookup returns an untyped View, so this field is only used through the View API.
    target.mLlDynamicCountContainer = Utils.findRequiredView(source, R.id.ll_dynamic_count_container, "field 'mLlDynamicCountContainer'");
    target.mTvDynamicCount = Utils.findRequiredViewAsType(source, R.id.tv_dynamic_count, "field 'mTvDynamicCount'", TextView.class);
    target.mMineCircleView = Utils.findRequiredViewAsType(source, R.id.mine_mcv_view, "field 'mMineCircleView'", MineCircleView.class);
    target.mBtChat = Utils.findRequiredViewAsType(source, R.id.bt_chat, "field 'mBtChat'", TextView.class);
    target.mBtFollow = Utils.findRequiredViewAsType(source, R.id.bt_follow, "field 'mBtFollow'", TextView.class);
    target.mTvUserCircleCount = Utils.findRequiredViewAsType(source, R.id.tv_circle_count, "field 'mTvUserCircleCount'", TextView.class);
    target.mLlChatContainer = Utils.findRequiredView(source, R.id.ll_chat_container, "field 'mLlChatContainer'");
    target.mLlineView = Utils.findRequiredView(source, R.id.ll_line, "field 'mLlineView'");
    target.mTvCertify = Utils.findRequiredViewAsType(source, R.id.tv_verify, "field 'mTvCertify'", TextView.class);
    target.mIvCertify = Utils.findRequiredViewAsType(source, R.id.iv_verify_icon, "field 'mIvCertify'", ImageView.class);
    target.mTvAddres = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_address, "field 'mTvAddres'", TextView.class);
    target.mLlCertify = Utils.findRequiredViewAsType(source, R.id.ll_verify, "field 'mLlCertify'", LinearLayout.class);
    target.mLlAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'mLlAddress'", LinearLayout.class);
    target.mFlDeleted = Utils.findRequiredView(source, cn.goodball.cut.R.id.fl_deleted, "field 'mFlDeleted'");
    target.mIvRefresh = Utils.findRequiredViewAsType(source, com.fenrerix.video.R.id.iv_refresh, "field 'mIvRefresh'", ImageView.class);
    target.mTvToolbarCenter = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_name, "field 'mTvToolbarCenter'", TextView.class);
    target.mIvBack = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.iv_back, "field 'mIvBack'", ImageView.class);
    target.mIvShare = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.iv_share, "field 'mIvShare'", ImageView.class);
    target.mIvMore = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.iv_more, "field 'mIvMore'", ImageView.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.al_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mRlToolbar = Utils.findRequiredView(source, com.fenrerix.video.R.id.rl_toolbar, "field 'mRlToolbar'");
    target.mVLineToolbar = Utils.findRequiredView(source, cn.goodball.cut.R.id.v_line_toolbar, "field 'mVLineToolbar'");
    target.mLlUserTags = Utils.findRequiredViewAsType(source, R.id.ll_user_tags, "field 'mLlUserTags'", LinearLayout.class);
    // A failing lookup stops the constructor part way, leaving fields assigned above it already
    // set.
    target.mTvUserDisabledTip = Utils.findRequiredViewAsType(source, R.id.tv_user_disabled_tip, "field 'mTvUserDisabledTip'", TextView.class);
  }

  /**
   * CallSuper requires any overriding subclass to call this method so these fields still get
   * cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local so the field can be nulled first while the fields below are still
    // reachable.
    PersonalCenterContainerFragment target = this.target;
    // A second call finds target null and throws instead of silently succeeding again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field the constructor assigned is nulled here, dropping the fragment's references to
    // the views; a field added above must also be added to this list.
    target.mIvHeadIcon = null;
    target.tv_user_name = null;
    target.mTvUserIntro = null;
    target.mLlDynamicCountContainer = null;
    target.mTvDynamicCount = null;
    target.mMineCircleView = null;
    target.mBtChat = null;
    target.mBtFollow = null;
    target.mTvUserCircleCount = null;
    target.mLlChatContainer = null;
    target.mLlineView = null;
    target.mTvCertify = null;
    target.mIvCertify = null;
    target.mTvAddres = null;
    target.mLlCertify = null;
    target.mLlAddress = null;
    target.mFlDeleted = null;
    target.mIvRefresh = null;
    target.mTvToolbarCenter = null;
    target.mIvBack = null;
    target.mIvShare = null;
    target.mIvMore = null;
    target.mAppBarLayout = null;
    target.mRlToolbar = null;
    target.mVLineToolbar = null;
    target.mLlUserTags = null;
    target.mTvUserDisabledTip = null;
  }
}
