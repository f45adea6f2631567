/*
 * Binds the fragment's views from a layout root. The constructor looks up each required view by
 * id, stores the typed views in the fragment's fields, and sends clicks on five of them to the
 * fragment's single onViewClicked handler through debouncing listeners. unbind reverses this in
 * one pass: it clears the fragment's fields and detaches each listener. It may run only once per
 * binding.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class LocationRecommentFragment_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the binding as already released.
   */
  public LocationRecommentFragment target;

  /**
   * These five views are kept only so unbind can remove the click listeners set on them. The last
   * two have no matching field in the fragment.
   */
  public View currentLocationView;

  public View locationIconView;

  public View cancelView;

  public View toolbarCenterView;

  public View chooseByProvinceView;

  @UiThread
  public LocationRecommentFragment_ViewBinding(final LocationRecommentFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.tv_current_location, "field 'mTvCurrentLocation' and method 'onViewClicked'");
    target.mTvCurrentLocation = Utils.castView(view, R.id.tv_current_location, "field 'mTvCurrentLocation'", TextView.class);
    currentLocationView = view;
    // Every listener calls the same onViewClicked, so the fragment gets the clicked View and has
    // to branch on it itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_location, "field 'mIvLocation' and method 'onViewClicked'");
    target.mIvLocation = Utils.castView(view, R.id.iv_location, "field 'mIvLocation'", ImageView.class);
    locationIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These two views need no click handling, so one lookup-and-cast call is enough.
    target.mIvAnimation = Utils.findRequiredViewAsType(source, R.id.iv_animation, "field 'mIvAnimation'", ImageView.class);
    target.mRvHotCity = Utils.findRequiredViewAsType(source, R.id.rv_hot_city, "field 'mRvHotCity'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.tv_cancel, "field 'mTvSearchCancel' and method 'onViewClicked'");
    target.mTvSearchCancel = Utils.castView(view, R.id.tv_cancel, "field 'mTvSearchCancel'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvHotCityTip = Utils.findRequiredViewAsType(source, R.id.tv_hot_city_tip, "field 'mTvHotCityTip'", TextView.class);
    // This id comes from the com.fenrerix.video R class, not the app's own R, and the layout must
    // still contain it.
    view = Utils.findRequiredView(source, com.fenrerix.video.R.id.tv_toolbar_center, "method 'onViewClicked'");
    toolbarCenterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // This view is bound only for its click, and the fragment gets no reference to it.
    view = Utils.findRequiredView(source, R.id.tv_choose_by_province, "method 'onViewClicked'");
    chooseByProvinceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationRecommentFragment target = this.target;
    // A second unbind call fails here instead of working on fields that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvCurrentLocation = null;
    target.mIvLocation = null;
    target.mIvAnimation = null;
    target.mRvHotCity = null;
    target.mTvSearchCancel = null;
    target.mTvHotCityTip = null;

    // Listeners are detached before the references are dropped, so the anonymous listeners, which
    // capture the fragment, no longer tie it to the views.
    currentLocationView.setOnClickListener(null);
    currentLocationView = null;
    locationIconView.setOnClickListener(null);
    locationIconView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
    toolbarCenterView.setOnClickListener(null);
    toolbarCenterView = null;
    chooseByProvinceView.setOnClickListener(null);
    chooseByProvinceView = null;
  }
}
