/*
 * Binds fifteen views of a CoinsFragment layout to the fragment's fields and later clears them.
 * The constructor looks up each view by resource id under the given root View and casts it to the
 * field's type. unbind then nulls the same fields, so the fragment stops holding the view tree.
 * The two must run in that order, and unbind may run only once.
 */
package com.ellevan.abcplus.modules.wallet.coins.v2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.google.android.material.appbar.AppBarLayout;

public class CoinsFragment_ViewBinding implements Unbinder {
  /**
   * This is non-null from construction until unbind, and unbind uses null here to detect a second
   * call.
   */
  public CoinsFragment target;

  @UiThread
  public CoinsFragment_ViewBinding(CoinsFragment target, View source) {
    this.target = target;

    // Every lookup is required: findRequiredViewAsType fails on a missing id or a wrong view type,
    // and its error names the field given as the third argument.
    target.mTvCoins = Utils.findRequiredViewAsType(source, R.id.tv_coins, "field 'mTvCoins'", TextView.class);
    target.mLLCoinsFrozen = Utils.findRequiredViewAsType(source, R.id.ll_coins_frozen, "field 'mLLCoinsFrozen'", ViewGroup.class);
    target.mTvCoinsFrozen = Utils.findRequiredViewAsType(source, R.id.tv_coins_frozen, "field 'mTvCoinsFrozen'", TextView.class);
    target.mTvCoinsFrozenTip = Utils.findRequiredViewAsType(source, R.id.tv_coins_frozen_tip, "field 'mTvCoinsFrozenTip'", TextView.class);
    target.mTvWithdraw = Utils.findRequiredViewAsType(source, R.id.tv_withdraw, "field 'mTvWithdraw'", TextView.class);
    target.mTvRecharge = Utils.findRequiredViewAsType(source, R.id.tv_recharge, "field 'mTvRecharge'", TextView.class);
    target.mIvRefresh = Utils.findRequiredViewAsType(source, R.id.iv_refresh, "field 'mIvRefresh'", ImageView.class);
    // Field names and ids differ here: mTvToolbarCenter is bound to tv_title, and below,
    // mTvToolbarLeft is an ImageView bound to iv_back. When renaming, follow the id, not the field
    // name.
    target.mTvToolbarCenter = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvToolbarCenter'", TextView.class);
    target.mTvToolbarRight = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right, "field 'mTvToolbarRight'", TextView.class);
    target.mTvToolbarRightLeft = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_right_left, "field 'mTvToolbarRightLeft'", TextView.class);
    target.mTvToolbarLeft = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'mTvToolbarLeft'", ImageView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mAppBarLayout = Utils.findRequiredViewAsType(source, R.id.al_appbar, "field 'mAppBarLayout'", AppBarLayout.class);
    target.mCoins = Utils.findRequiredViewAsType(source, R.id.ll_coins, "field 'mCoins'", LinearLayout.class);
    target.mIvBgView = Utils.findRequiredViewAsType(source, R.id.iv_circle_bg, "field 'mIvBgView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoinsFragment target = this.target;
    // A second unbind throws instead of doing nothing, which exposes a double teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped before the fields are cleared, so this binding no longer
    // keeps the fragment reachable.
    this.target = null;

    target.mTvCoins = null;
    target.mLLCoinsFrozen = null;
    target.mTvCoinsFrozen = null;
    target.mTvCoinsFrozenTip = null;
    target.mTvWithdraw = null;
    target.mTvRecharge = null;
    target.mIvRefresh = null;
    target.mTvToolbarCenter = null;
    target.mTvToolbarRight = null;
    target.mTvToolbarRightLeft = null;
    target.mTvToolbarLeft = null;
    target.mToolbar = null;
    target.mAppBarLayout = null;
    target.mCoins = null;
    target.mIvBgView = null;
  }
}
