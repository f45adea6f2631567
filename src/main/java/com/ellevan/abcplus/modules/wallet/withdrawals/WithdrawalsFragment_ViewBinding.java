/*
 * Finds six required views in a fragment's inflated layout and assigns them to the fragment's
 * fields, then sets those fields back to null on unbind. The constructor runs on the UI thread;
 * unbind may be called only once, as a second call throws.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.widget.button.CombinationButton;

public class WithdrawalsFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards marks the bindings as cleared.
     */
    public WithdrawalsFragment target;

    @UiThread
    public WithdrawalsFragment_ViewBinding(WithdrawalsFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is absent from source or the view has
        // another type.
        target.mEtWithdrawInput = Utils.findRequiredViewAsType(source, R.id.et_withdraw_input, "field 'mEtWithdrawInput'", EditText.class);
        target.mBtWithdrawStyle = Utils.findRequiredViewAsType(source, R.id.bt_withdraw_style, "field 'mBtWithdrawStyle'", CombinationButton.class);
        target.mEtWithdrawAccountInput = Utils.findRequiredViewAsType(source, R.id.et_withdraw_account_input, "field 'mEtWithdrawAccountInput'", EditText.class);
        target.mBtSure = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.bt_sure, "field 'mBtSure'", TextView.class);
        target.mTvWithdrawDec = Utils.findRequiredViewAsType(source, R.id.tv_withdraw_dec, "field 'mTvWithdrawDec'", TextView.class);
        target.mCustomMoney = Utils.findRequiredViewAsType(source, cn.goodball.cut.R.id.tv_custom_money, "field 'mCustomMoney'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WithdrawalsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a repeated call stops at the null check.
        this.target = null;

        // Nulling these drops the fragment's references to the views.
        target.mEtWithdrawInput = null;
        target.mBtWithdrawStyle = null;
        target.mEtWithdrawAccountInput = null;
        target.mBtSure = null;
        target.mTvWithdrawDec = null;
        target.mCustomMoney = null;
    }
}
