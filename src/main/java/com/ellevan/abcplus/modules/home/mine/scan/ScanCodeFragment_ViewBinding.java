/*
 * Binds the scan fragment's views by id and sends taps on the light icon and on the toolbar's left
 * text to the fragment's onClick. The constructor looks up each required view, stores it on the
 * fragment, and keeps the two clickable views. unbind later uses them to remove the listeners and
 * clear every reference.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.ellevan.abcplus.R;

public class ScanCodeFragment_ViewBinding implements Unbinder {
  public ScanCodeFragment target;

  public View lightView;

  public View toolbarLeftView;

  @UiThread
  public ScanCodeFragment_ViewBinding(final ScanCodeFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the source view, so the layout must
    // contain all three views.
    target.mZxScan = Utils.findRequiredViewAsType(source, R.id.zx_scan, "field 'mZxScan'", ZXingView.class);
    view = Utils.findRequiredView(source, R.id.iv_light, "field 'mIvLight' and method 'onClick'");
    target.mIvLight = Utils.castView(view, R.id.iv_light, "field 'mIvLight'", AppCompatImageView.class);
    lightView = view;
    // Both click listeners call the same onClick, which has to tell the views apart by the id of
    // the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This id is resolved from com.fenrerix.video.R, not the app's own R.
    view = Utils.findRequiredView(source, com.fenrerix.video.R.id.tv_toolbar_left, "field 'mTvToolbarLeftText' and method 'onClick'");
    target.mTvToolbarLeftText = Utils.castView(view, com.fenrerix.video.R.id.tv_toolbar_left, "field 'mTvToolbarLeftText'", TextView.class);
    toolbarLeftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanCodeFragment target = this.target;
    // A second unbind throws IllegalStateException, because the target is cleared on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mZxScan = null;
    target.mIvLight = null;
    target.mTvToolbarLeftText = null;

    // Listeners are removed before the references are dropped, so the views no longer reach the
    // fragment through them.
    lightView.setOnClickListener(null);
    lightView = null;
    toolbarLeftView.setOnClickListener(null);
    toolbarLeftView = null;
  }
}
