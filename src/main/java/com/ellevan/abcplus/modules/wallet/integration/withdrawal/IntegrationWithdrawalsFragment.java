/*
 * Shows the cached coins balance, reads a typed amount and asks the presenter to withdraw it. The
 * confirm button parses the input into a long and passes 0 for anything it cannot use, and the
 * presenter rejects that. After a successful withdrawal the presenter calls withdrawSuccess(),
 * which re-reads the balance, clears the input and re-enables the button the presenter disabled.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;

/**
 * 积分提取: the balance, the amount to take out and the account it goes to.
 */
public class IntegrationWithdrawalsFragment extends TSFragment<IntegrationWithdrawalsContract.Presenter>
        implements IntegrationWithdrawalsContract.View {

    public TextView mTvMineIntegration;
    public TextView mTvRechargeRule;
    public TextView mTvToolbarCenter;
    public TextView mTvToolbarLeft;
    public TextView mTvToolbarRight;
    public Toolbar mToolbar;
    public EditText mEtInput;
    public TextView mBtSure;
    public TextView mTvInputTip1;
    public TextView mTvInputTip2;
    public TextView mTvIntegrationBalanceRecharge;

    public static IntegrationWithdrawalsFragment newInstance(Bundle bundle) {
        IntegrationWithdrawalsFragment fragment = new IntegrationWithdrawalsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_integration_withdrawals;
    }

    @Override
    public boolean showToolbar() {
        return false;
    }

    @Override
    public void initView(View rootView) {
        // The coin name from the presenter fills the title, the balance caption and the input
        // hint.
        String goldName = mPresenter.getGoldName();
        mTvToolbarCenter.setText(getString(R.string.withdraw_integration_format, goldName));
        mTvToolbarLeft.setOnClickListener(v -> mActivity.finish());
        mTvMineIntegration.setText(getString(R.string.current_integraiton_format, goldName));
        // The balance is read once here and is updated afterwards only by withdrawSuccess().
        mTvIntegrationBalanceRecharge.setText(String.valueOf(mPresenter.getBalance()));
        mTvInputTip1.setText(getString(R.string.withdraw_input_tip, goldName));
        mBtSure.setOnClickListener(v -> {
            String input = mEtInput.getText().toString().trim();
            // TextUtils.isDigitsOnly is true for an empty string, hence the isEmpty check. Keeping
            // to fewer than 18 digits stops Long.parseLong from overflowing. "250" gives 250,
            // while "2.5" and "-3" give 0. No account is passed.
            mPresenter.withdraw(TextUtils.isDigitsOnly(input) && !input.isEmpty() && input.length() < 18
                    ? Long.parseLong(input) : 0, null);
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void withdrawSuccess() {
        // This runs after the presenter has lowered the cached sum, so with a balance of 100 and a
        // withdrawal of 30 the label shows 70.
        mTvIntegrationBalanceRecharge.setText(String.valueOf(mPresenter.getBalance()));
        mEtInput.setText("");
        setSureBtEnable(true);
    }

    @Override
    public void setSureBtEnable(boolean enable) {
        mBtSure.setEnabled(enable);
    }
}
