/*
 * Looks up the fragment's tip text, three radio buttons with their group, a container layout, an
 * input field and a top button in the inflated view, and stores them in the fragment's fields.
 * unbind clears those fields again. Each binding object serves one fragment and allows one unbind.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.goodball.cut.R;

public class DynamicCommentTollFragment_ViewBinding implements Unbinder {
  public DynamicCommentTollFragment target;

  @UiThread
  public DynamicCommentTollFragment_ViewBinding(DynamicCommentTollFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from the source view or holds a view of another type.
    // The ids come from two different R classes, so each must exist in the layout that was
    // actually inflated.
    target.mTvChooseTip = Utils.findRequiredViewAsType(source, R.id.tv_choose_tip, "field 'mTvChooseTip'", TextView.class);
    target.mRbOne = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.rb_one, "field 'mRbOne'", RadioButton.class);
    target.mRbTwo = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.rb_two, "field 'mRbTwo'", RadioButton.class);
    target.mRbThree = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.rb_three, "field 'mRbThree'", RadioButton.class);
    target.mRbDaysGroup = Utils.findRequiredViewAsType(source, R.id.rb_days_group, "field 'mRbDaysGroup'", RadioGroup.class);
    target.mLlCommentChooseMoneyItem = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.ll_comment_choose_money_item, "field 'mLlCommentChooseMoneyItem'", LinearLayout.class);
    target.mEtInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'mEtInput'", EditText.class);
    target.mBtTop = Utils.findRequiredViewAsType(source, com.ellevan.abcplus.R.id.bt_top, "field 'mBtTop'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DynamicCommentTollFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so this binding no longer references the fragment.
    this.target = null;

    target.mTvChooseTip = null;
    target.mRbOne = null;
    target.mRbTwo = null;
    target.mRbThree = null;
    target.mRbDaysGroup = null;
    target.mLlCommentChooseMoneyItem = null;
    target.mEtInput = null;
    target.mBtTop = null;
  }
}
