/*
 * Binds the recharge fragment's view fields to views looked up by id inside a given root view, and
 * clears them again on unbind. The constructor needs a source view whose hierarchy already holds
 * every listed id. Unbind works once per binding object, after which the fragment no longer refers
 * to those views.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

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

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.button.CombinationButton;

public class RechargeFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment until unbind, and null from then on marks the binding as cleared.
     */
    public RechargeFragment target;

    @UiThread
    public RechargeFragment_ViewBinding(RechargeFragment target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing from source or the found
        // view is not of the given class, and the quoted field text names the field in that error
        // message.
        target.mLlRechargeChooseMoneyItem = Utils.findRequiredViewAsType(source, R.id.ll_recharge_choose_money_item, "field 'mLlRechargeChooseMoneyItem'", LinearLayout.class);
        target.mRbOne = Utils.findRequiredViewAsType(source, R.id.rb_one, "field 'mRbOne'", RadioButton.class);
        target.mRbTwo = Utils.findRequiredViewAsType(source, R.id.rb_two, "field 'mRbTwo'", RadioButton.class);
        target.mRbThree = Utils.findRequiredViewAsType(source, R.id.rb_three, "field 'mRbThree'", RadioButton.class);
        target.mRbDaysGroup = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.rb_days_group, "field 'mRbDaysGroup'", RadioGroup.class);
        target.mTvChooseTip = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_choose_tip, "field 'mTvChooseTip'", TextView.class);
        target.mEtInput = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.et_input, "field 'mEtInput'", EditText.class);
        target.mBtRechargeStyle = Utils.findRequiredViewAsType(source, R.id.bt_recharge_style, "field 'mBtRechargeStyle'", CombinationButton.class);
        target.mBtTop = Utils.findRequiredViewAsType(source, R.id.bt_top, "field 'mBtTop'", TextView.class);
        target.mCustomMoney = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_custom_money, "field 'mCustomMoney'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RechargeFragment target = this.target;
        // A second unbind call fails here, because the first call already set the target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting every bound field to null drops the fragment's references to the views, so they
        // are not held past unbind.
        target.mLlRechargeChooseMoneyItem = null;
        target.mRbOne = null;
        target.mRbTwo = null;
        target.mRbThree = null;
        target.mRbDaysGroup = null;
        target.mTvChooseTip = null;
        target.mEtInput = null;
        target.mBtRechargeStyle = null;
        target.mBtTop = null;
        target.mCustomMoney = null;
    }
}
