/*
 * Binds the fragment's seven view fields to views found by id in the inflated layout, and clears
 * them on unbind. Each lookup is required, so a missing id or a wrong view type in the layout
 * throws at bind time and names the affected field.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;

public class ExpressInputFragment_ViewBinding implements Unbinder {
  public ExpressInputFragment target;

  @UiThread
  public ExpressInputFragment_ViewBinding(ExpressInputFragment target, View source) {
    this.target = target;

    target.mEtExpressContent = Utils.findRequiredViewAsType(source, R.id.et_express_content, "field 'mEtExpressContent'", EditText.class);
    target.mTxtChooseExpress = Utils.findRequiredViewAsType(source, R.id.txt_choose_express, "field 'mTxtChooseExpress'", TextView.class);
    target.mRlInputNumber = Utils.findRequiredViewAsType(source, R.id.rl_input_number, "field 'mRlInputNumber'", RelativeLayout.class);
    target.mLlInputNumbers = Utils.findRequiredViewAsType(source, R.id.ll_input_numbers, "field 'mLlInputNumbers'", LinearLayout.class);
    target.mEtSingleNumber = Utils.findRequiredViewAsType(source, R.id.et_express_number, "field 'mEtSingleNumber'", EditText.class);
    target.mTvChoosedGoodsTip = Utils.findRequiredViewAsType(source, R.id.tv_choosed_goods_tip, "field 'mTvChoosedGoodsTip'", TextView.class);
    target.mRvChoosedGoods = Utils.findRequiredViewAsType(source, R.id.rv_choosed_goods, "field 'mRvChoosedGoods'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpressInputFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of silently
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the references to the old view tree, so the fragment must not touch
    // these views after unbind until it is bound again.
    target.mEtExpressContent = null;
    target.mTxtChooseExpress = null;
    target.mRlInputNumber = null;
    target.mLlInputNumbers = null;
    target.mEtSingleNumber = null;
    target.mTvChoosedGoodsTip = null;
    target.mRvChoosedGoods = null;
  }
}
