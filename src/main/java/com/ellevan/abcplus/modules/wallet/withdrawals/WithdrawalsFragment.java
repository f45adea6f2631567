/*
 * Collects a withdrawal amount and account, toggles between the two account styles, and hands both
 * to the presenter. The presenter drives the sure button and calls withdrawSuccess when the server
 * accepts.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.evratix.common.utils.ConvertUtils;

/**
 * 提现: the amount, the account style (Alipay or WeChat) and the account.
 */
public class WithdrawalsFragment extends TSFragment<WithdrawalsContract.Presenter> implements WithdrawalsContract.View {

    public EditText mEtWithdrawInput;
    public CombinationButton mBtWithdrawStyle;
    public EditText mEtWithdrawAccountInput;
    public TextView mBtSure;
    public TextView mTvWithdrawDec;
    public TextView mCustomMoney;

    /** True once WeChat is chosen as the account style. */
    public boolean mWechat;

    public static WithdrawalsFragment newInstance(Bundle bundle) {
        WithdrawalsFragment fragment = new WithdrawalsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_withdrawals;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.withdraw_title);
    }

    @Override
    public void initView(View rootView) {
        mBtWithdrawStyle.setLeftText(getString(R.string.withdraw_style));
        mBtWithdrawStyle.setRightText(getString(R.string.alipay));
        // Each tap flips the style, so the shown text and the prefix sent always agree. It starts
        // on Alipay.
        mBtWithdrawStyle.setOnClickListener(v -> {
            mWechat = !mWechat;
            mBtWithdrawStyle.setRightText(getString(mWechat ? R.string.wxpay : R.string.alipay));
        });
        mBtSure.setOnClickListener(v -> {
            String input = mEtWithdrawInput.getText().toString().trim();
            // Only plain digits under 16 characters are parsed, which keeps Long.parseLong within
            // range. "12" goes through ConvertUtils.yuan2fen, while "", "-3" or "1.5" become 0 and
            // the presenter rejects them.
            long amount = !input.isEmpty() && TextUtils.isDigitsOnly(input) && input.length() < 16 ? ConvertUtils.yuan2fen(Long.parseLong(input)) : 0;
            String account = mEtWithdrawAccountInput.getText().toString().trim();
            // The account is sent with a "wechat:" or "alipay:" prefix; an empty account is still
            // sent.
            mPresenter.withdraw(amount, (mWechat ? "wechat:" : "alipay:") + account);
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void withdrawSuccess() {
        // Clears the amount and re-enables the button that the presenter disabled before sending.
        mEtWithdrawInput.setText("");
        setSureBtEnable(true);
    }

    @Override
    public void setSureBtEnable(boolean enable) {
        mBtSure.setEnabled(enable);
    }
}
