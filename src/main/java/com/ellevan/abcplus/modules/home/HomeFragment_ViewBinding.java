/*
 * Binds a HomeFragment to its inflated layout. The constructor looks up each required child by id
 * and stores it straight into the fragment's fields. It also wires six tab containers to the
 * fragment's onClick through debounced listeners. Those containers are kept in this object's own
 * fields so that unbind can later detach their listeners. unbind reverses all of this once,
 * nulling the fragment fields and the listeners; a second call throws.
 */
package com.ellevan.abcplus.modules.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.BadgeView;
import com.evratix.commonconfig.widget.NoPullViewPager;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and a null value is how a repeated unbind
   * call is detected.
   */
  public HomeFragment target;

  /**
   * The click containers are held here rather than on the fragment, so that unbind can remove
   * their listeners. Each listener captures the fragment, so leaving one attached keeps a
   * reference to the fragment in the view.
   */
  public View llHome;

  public View llFind;

  public View llMessage;

  public View llMine;

  public View llEarnGold;

  public View llPublish;

  /**
   * Must run on the UI thread. Each findRequiredViewAsType looks up the id under source and casts
   * the view to the given class. A missing id or a wrong type throws IllegalStateException, and
   * the quoted string names the field in that error. The bind therefore fails at once instead of
   * leaving a null field.
   */
  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Reused for each of the six click containers below. Each one is copied into its own field
    // before the next lookup overwrites it.
    View view;
    target.mIvHome = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'mIvHome'", ImageView.class);
    target.mTvHome = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'mTvHome'", TextView.class);
    target.mIvFind = Utils.findRequiredViewAsType(source, R.id.iv_find, "field 'mIvFind'", ImageView.class);
    target.mTvFind = Utils.findRequiredViewAsType(source, R.id.tv_find, "field 'mTvFind'", TextView.class);
    target.mIvPublish = Utils.findRequiredViewAsType(source, R.id.iv_publish, "field 'mIvPublish'", ImageView.class);
    target.mTvPublish = Utils.findRequiredViewAsType(source, R.id.tv_publish, "field 'mTvPublish'", TextView.class);
    target.mIvEarnGold = Utils.findRequiredViewAsType(source, R.id.iv_earn_gold, "field 'mIvEarnGold'", ImageView.class);
    target.mTvEarnGold = Utils.findRequiredViewAsType(source, R.id.tv_earn_gold, "field 'mTvEarnGold'", TextView.class);
    target.mIvMessage = Utils.findRequiredViewAsType(source, R.id.iv_message, "field 'mIvMessage'", ImageView.class);
    target.mVMessageTip = Utils.findRequiredViewAsType(source, R.id.v_message_tip, "field 'mVMessageTip'", BadgeView.class);
    target.mTvMessage = Utils.findRequiredViewAsType(source, R.id.tv_message, "field 'mTvMessage'", TextView.class);
    target.mIvMine = Utils.findRequiredViewAsType(source, R.id.iv_mine, "field 'mIvMine'", ImageView.class);
    target.mVMineTip = Utils.findRequiredViewAsType(source, R.id.v_mine_tip, "field 'mVMineTip'", BadgeView.class);
    target.mTvMine = Utils.findRequiredViewAsType(source, R.id.tv_mine, "field 'mTvMine'", TextView.class);
    target.mVpHome = Utils.findRequiredViewAsType(source, R.id.vp_home, "field 'mVpHome'", NoPullViewPager.class);
    target.mLlBottomContainer = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.ll_bottom_container, "field 'mLlBottomContainer'", LinearLayout.class);
    target.mHomeBottomNavShell = Utils.findRequiredViewAsType(source, R.id.home_bottom_nav_shell, "field 'mHomeBottomNavShell'", FrameLayout.class);
    target.mFloatingTabHome = Utils.findRequiredViewAsType(source, R.id.floating_tab_home, "field 'mFloatingTabHome'", LinearLayout.class);
    target.mFloatingTabHighlights = Utils.findRequiredViewAsType(source, R.id.floating_tab_highlights, "field 'mFloatingTabHighlights'", LinearLayout.class);
    target.mFloatingTabMine = Utils.findRequiredViewAsType(source, R.id.floating_tab_mine, "field 'mFloatingTabMine'", LinearLayout.class);
    target.mIvFloatingHome = Utils.findRequiredViewAsType(source, R.id.iv_floating_home, "field 'mIvFloatingHome'", ImageView.class);
    target.mTvFloatingHome = Utils.findRequiredViewAsType(source, R.id.tv_floating_home, "field 'mTvFloatingHome'", TextView.class);
    target.mIvFloatingHighlights = Utils.findRequiredViewAsType(source, R.id.iv_floating_highlights, "field 'mIvFloatingHighlights'", ImageView.class);
    target.mTvFloatingHighlights = Utils.findRequiredViewAsType(source, R.id.tv_floating_highlights, "field 'mTvFloatingHighlights'", TextView.class);
    target.mIvFloatingMine = Utils.findRequiredViewAsType(source, R.id.iv_floating_mine, "field 'mIvFloatingMine'", ImageView.class);
    target.mTvFloatingMine = Utils.findRequiredViewAsType(source, R.id.tv_floating_mine, "field 'mTvFloatingMine'", TextView.class);
    // These six lookups bind a click method rather than a field, so the fragment needs only its
    // onClick handler, not a field for each container.
    view = Utils.findRequiredView(source, R.id.ll_home, "method 'onClick'");
    llHome = view;
    // Butterknife's DebouncingOnClickListener shares one enabled flag across all its instances and
    // re-enables it by posting to the main thread. As a result, a second tap on any of these tabs
    // within the same main-loop turn is dropped. onClick receives only the clicked view, which is
    // the sole thing that tells the six tabs apart here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_find, "method 'onClick'");
    llFind = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_message, "method 'onClick'");
    llMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_mine, "method 'onClick'");
    llMine = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_earn_gold, "method 'onClick'");
    llEarnGold = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_publish, "method 'onClick'");
    llPublish = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the fragment's references to every bound view, so the fragment holds none of them
    // after unbind.
    target.mIvHome = null;
    target.mTvHome = null;
    target.mIvFind = null;
    target.mTvFind = null;
    target.mIvPublish = null;
    target.mTvPublish = null;
    target.mIvEarnGold = null;
    target.mTvEarnGold = null;
    target.mIvMessage = null;
    target.mVMessageTip = null;
    target.mTvMessage = null;
    target.mIvMine = null;
    target.mVMineTip = null;
    target.mTvMine = null;
    target.mVpHome = null;
    target.mLlBottomContainer = null;
    target.mHomeBottomNavShell = null;
    target.mFloatingTabHome = null;
    target.mFloatingTabHighlights = null;
    target.mFloatingTabMine = null;
    target.mIvFloatingHome = null;
    target.mTvFloatingHome = null;
    target.mIvFloatingHighlights = null;
    target.mTvFloatingHighlights = null;
    target.mIvFloatingMine = null;
    target.mTvFloatingMine = null;

    // These six fields are used without null checks, which relies on the constructor having
    // finished binding all of them.
    llHome.setOnClickListener(null);
    llHome = null;
    llFind.setOnClickListener(null);
    llFind = null;
    llMessage.setOnClickListener(null);
    llMessage = null;
    llMine.setOnClickListener(null);
    llMine = null;
    llEarnGold.setOnClickListener(null);
    llEarnGold = null;
    llPublish.setOnClickListener(null);
    llPublish = null;
  }
}
