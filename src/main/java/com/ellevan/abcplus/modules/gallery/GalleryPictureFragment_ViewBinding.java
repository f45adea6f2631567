/*
 * Looks up seven of GalleryPictureFragment's views in a root view and nulls those same fields on
 * unbind: two frame layouts, four image views and one text view. Binding happens once, in the
 * constructor, and unbind may run only once.
 */
package com.ellevan.abcplus.modules.gallery;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class GalleryPictureFragment_ViewBinding implements Unbinder {
  public GalleryPictureFragment target;

  @UiThread
  public GalleryPictureFragment_ViewBinding(GalleryPictureFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is of another class, and
    // the error message names the field that failed.
    target.mFlGalleryPhoto = Utils.findRequiredViewAsType(source, R.id.fl_gallery_photo, "field 'mFlGalleryPhoto'", FrameLayout.class);
    target.mFlImageContaienr = Utils.findRequiredViewAsType(source, R.id.fl_image_contaienr, "field 'mFlImageContaienr'", FrameLayout.class);
    target.mIvOriginPager = Utils.findRequiredViewAsType(source, R.id.iv_orin_pager, "field 'mIvOriginPager'", ImageView.class);
    target.mIvPager = Utils.findRequiredViewAsType(source, R.id.iv_pager, "field 'mIvPager'", ImageView.class);
    // The progress field is typed as a plain ImageView, so the pb_progress view in the layout must
    // be an ImageView or a subclass of it.
    target.mPbProgressImage = Utils.findRequiredViewAsType(source, R.id.pb_progress, "field 'mPbProgressImage'", ImageView.class);
    target.mTvOriginPhoto = Utils.findRequiredViewAsType(source, R.id.tv_origin_photo, "field 'mTvOriginPhoto'", TextView.class);
    target.mIvGifControl = Utils.findRequiredViewAsType(source, R.id.iv_gif_control, "field 'mIvGifControl'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GalleryPictureFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind fail with IllegalStateException rather than
    // touching the fragment again.
    this.target = null;

    // Each field set in the constructor is nulled here so the fragment holds no views after
    // unbind, and any field added above needs a matching line here.
    target.mFlGalleryPhoto = null;
    target.mFlImageContaienr = null;
    target.mIvOriginPager = null;
    target.mIvPager = null;
    target.mPbProgressImage = null;
    target.mTvOriginPhoto = null;
    target.mIvGifControl = null;
  }
}
