/*
 * Binds CreateKownledgeFragment's fields to views in its layout by id and routes clicks on the
 * cover image and the cover text to the fragment's onViewClicked. The constructor fills the fields
 * and keeps the two clickable views so unbind can remove their listeners. unbind clears every
 * field and may be called only once.
 */
package com.ellevan.abcplus.modules.kownledge.create;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.ellevan.abcplus.R;

public class CreateKownledgeFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private CreateKownledgeFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View view_cover;

  private View view_cover_text;

  @UiThread
  public CreateKownledgeFragment_ViewBinding(final CreateKownledgeFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is not found in source, and the text names the field and
    // method in that error.
    view = Utils.findRequiredView(source, R.id.iv_kownledge_cover, "field 'mIvKownCover' and method 'onViewClicked'");
    target.mIvKownCover = Utils.castView(view, R.id.iv_kownledge_cover, "field 'mIvKownCover'", ImageView.class);
    view_cover = view;
    // DebouncingOnClickListener ignores further clicks until its reset is posted on the main
    // thread, so a quick double tap reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_kownledge_cover, "field 'mTvKownCover' and method 'onViewClicked'");
    target.mTvKownCover = Utils.castView(view, R.id.tv_kownledge_cover, "field 'mTvKownCover'", TextView.class);
    view_cover_text = view;
    // Both cover views share onViewClicked, which gets the tapped view as its argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These views get no listener, so unbind only has to null their fields.
    target.mVTransparent = Utils.findRequiredView(source, R.id.v_transparent, "field 'mVTransparent'");
    target.mDvViewGroup = Utils.findRequiredView(source, R.id.ol_scroll, "field 'mDvViewGroup'");
    target.mEtKownTitle = Utils.findRequiredViewAsType(source, R.id.et_kownledge_title, "field 'mEtKownTitle'", EditText.class);
    target.mEtSimpleIntro = Utils.findRequiredViewAsType(source, R.id.et_simple_intro, "field 'mEtSimpleIntro'", EditText.class);
    target.mRvKindList = Utils.findRequiredViewAsType(source, R.id.rv_kind_list, "field 'mRvKindList'", RecyclerView.class);
    target.mEtTakePrice = Utils.findRequiredViewAsType(source, R.id.et_take_price, "field 'mEtTakePrice'", EditText.class);
    target.mEtTakeGold = Utils.findRequiredViewAsType(source, R.id.et_take_gold, "field 'mEtTakeGold'", EditText.class);
    target.mEtKownDesc = Utils.findRequiredViewAsType(source, R.id.et_kownledge_desc, "field 'mEtKownDesc'", EditText.class);
    target.mTvLimitLip = Utils.findRequiredViewAsType(source, R.id.tv_limit_tip, "field 'mTvLimitLip'", TextView.class);
    target.mTvPublish = Utils.findRequiredViewAsType(source, R.id.tv_publish, "field 'mTvPublish'", TextView.class);
    target.mTvChangeRules = Utils.findRequiredViewAsType(source, R.id.tv_change_rules, "field 'mTvChangeRules'", TextView.class);
    target.mIvPriceAdd = Utils.findRequiredView(source, R.id.iv_price_add, "field 'mIvPriceAdd'");
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateKownledgeFragment target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvKownCover = null;
    target.mTvKownCover = null;
    target.mVTransparent = null;
    target.mDvViewGroup = null;
    target.mEtKownTitle = null;
    target.mEtSimpleIntro = null;
    target.mRvKindList = null;
    target.mEtTakePrice = null;
    target.mEtTakeGold = null;
    target.mEtKownDesc = null;
    target.mTvLimitLip = null;
    target.mTvPublish = null;
    target.mTvChangeRules = null;
    target.mIvPriceAdd = null;

    // Listeners are removed so the views no longer call back into the fragment once it is unbound.
    view_cover.setOnClickListener(null);
    view_cover = null;
    view_cover_text.setOnClickListener(null);
    view_cover_text = null;
  }
}
