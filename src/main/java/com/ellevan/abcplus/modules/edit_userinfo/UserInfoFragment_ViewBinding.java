/*
 * Binds UserInfoFragment's view fields from a root view and routes clicks on four containers to
 * the fragment's onClick, then reverses all of it in unbind. The constructor looks up every id as
 * required, so a missing view or a wrong type fails at bind time rather than later. The clickable
 * containers are also kept in this object's own fields, because unbind needs them to detach
 * listeners after the fragment's fields are cleared. unbind works once; a second call throws.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.wcy.overscroll.OverScrollLayout;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.evratix.baseproject.widget.edittext.DeleteEditText;
import com.zhy.view.flowlayout.TagFlowLayout;

public class UserInfoFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  public UserInfoFragment target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  public View viewChangeHeadContainer;

  public View viewTagContainer;

  public View viewSexContainer;

  public View viewCityContainer;

  @UiThread
  public UserInfoFragment_ViewBinding(final UserInfoFragment target, View source) {
    this.target = target;

    // Reused for each clickable view because each needs both a lookup and a listener.
    View view;
    target.mIvHeadIcon = Utils.findRequiredViewAsType(source, R.id.iv_head_icon, "field 'mIvHeadIcon'", UserAvatarView.class);
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'mEtUserName'", EditText.class);
    target.mTvSex = Utils.findRequiredViewAsType(source, R.id.tv_sex, "field 'mTvSex'", TextView.class);
    target.mTvCity = Utils.findRequiredViewAsType(source, R.id.tv_city, "field 'mTvCity'", TextView.class);
    // The city container is both a fragment field and a click target, so it is found once and then
    // cast, rather than looked up twice.
    view = Utils.findRequiredView(source, R.id.ll_city_container, "field 'mLlCityContainer' and method 'onClick'");
    target.mLlCityContainer = Utils.castView(view, R.id.ll_city_container, "field 'mLlCityContainer'", LinearLayout.class);
    viewCityContainer = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks. All four listeners funnel into
    // the same target.onClick, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.mEtUserIntroduce = Utils.findRequiredViewAsType(source, R.id.et_user_introduce, "field 'mEtUserIntroduce'", UserInfoInroduceInputView.class);
    // This id comes from cn.goodball.cut.R rather than the app's own R class.
    target.mDvViewGroup = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.overscroll, "field 'mDvViewGroup'", OverScrollLayout.class);
    target.mFlTags = Utils.findRequiredViewAsType(source, R.id.fl_tags, "field 'mFlTags'", TagFlowLayout.class);
    target.mTvTagHint = Utils.findRequiredViewAsType(source, R.id.tv_tag_hint, "field 'mTvTagHint'", TextView.class);
    target.mTvGoCertification = Utils.findRequiredViewAsType(source, R.id.tv_go_certification, "field 'mTvGoCertification'", TextView.class);
    target.mBtManageAddress = Utils.findRequiredViewAsType(source, R.id.bt_manage_address, "field 'mBtManageAddress'", CombinationButton.class);
    target.mIvMerchantQR = Utils.findRequiredViewAsType(source, R.id.iv_merchant_qr, "field 'mIvMerchantQR'", ImageView.class);
    target.mEtWechatNumber = Utils.findRequiredViewAsType(source, R.id.et_wechat_number, "field 'mEtWechatNumber'", DeleteEditText.class);
    // The head, sex and tag containers only get click listeners; the fragment has no fields for
    // them.
    view = Utils.findRequiredView(source, R.id.rl_change_head_container, "method 'onClick'");
    viewChangeHeadContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_sex_container, "method 'onClick'");
    viewSexContainer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_tag_container, "method 'onClick'");
    viewTagContainer = view;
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
    UserInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a second unbind hits the IllegalStateException check above.
    this.target = null;

    // Nulled so the fragment stops holding views once its layout is torn down.
    target.mIvHeadIcon = null;
    target.mEtUserName = null;
    target.mTvSex = null;
    target.mTvCity = null;
    target.mLlCityContainer = null;
    target.mEtUserIntroduce = null;
    target.mDvViewGroup = null;
    target.mFlTags = null;
    target.mTvTagHint = null;
    target.mTvGoCertification = null;
    target.mBtManageAddress = null;
    target.mIvMerchantQR = null;
    target.mEtWechatNumber = null;

    // The anonymous listeners capture target. Removing them keeps the views from holding the
    // fragment in memory through these listeners.
    viewCityContainer.setOnClickListener(null);
    viewCityContainer = null;
    viewChangeHeadContainer.setOnClickListener(null);
    viewChangeHeadContainer = null;
    viewSexContainer.setOnClickListener(null);
    viewSexContainer = null;
    viewTagContainer.setOnClickListener(null);
    viewTagContainer = null;
  }
}
