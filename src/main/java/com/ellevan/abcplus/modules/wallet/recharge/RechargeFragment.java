/*
 * Lets the user pick one of AMOUNTS or type an amount, choose Alipay or WeChat Pay, and send both
 * to the presenter. Tapping the pay-style button toggles mPayType and its label between the two
 * order types. Tapping the top button passes amount() and mPayType to recharge(). amount() returns
 * 0 for anything it cannot use, and the presenter rejects that.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.CombinationButton;

/**
 * 充值: one of three amounts or a typed one, the payment service, and the button that pays.
 */
public class RechargeFragment extends TSFragment<RechargeContract.Presenter> implements RechargeContract.View {

    /**
     * These are the labels for the three radio buttons and, in the same order, the values amount()
     * returns for them.
     */
    public static final long[] AMOUNTS = {1, 5, 10};

    public LinearLayout mLlRechargeChooseMoneyItem;
    public RadioButton mRbOne;
    public RadioButton mRbTwo;
    public RadioButton mRbThree;
    public RadioGroup mRbDaysGroup;
    public TextView mTvChooseTip;
    public EditText mEtInput;
    public CombinationButton mBtRechargeStyle;
    public TextView mBtTop;
    public TextView mCustomMoney;

    /** "AlipayOrder" until WeChat Pay is chosen. */
    public String mPayType = "AlipayOrder";

    public static RechargeFragment newInstance(Bundle bundle) {
        RechargeFragment fragment = new RechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_recharge;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.recharge);
    }

    @Override
    public void initView(View rootView) {
        mRbOne.setText(String.valueOf(AMOUNTS[0]));
        mRbTwo.setText(String.valueOf(AMOUNTS[1]));
        mRbThree.setText(String.valueOf(AMOUNTS[2]));
        mBtRechargeStyle.setLeftText(getString(R.string.choose_recharge_style));
        mBtRechargeStyle.setRightText(getString(R.string.alipay));
        mBtRechargeStyle.setOnClickListener(v -> {
            // Flips on each tap. The first tap from the default switches to WechatOrder with the
            // wxpay label, and the next tap switches back.
            boolean wechat = "AlipayOrder".equals(mPayType);
            mPayType = wechat ? "WechatOrder" : "AlipayOrder";
            mBtRechargeStyle.setRightText(getString(wechat ? R.string.wxpay : R.string.alipay));
        });
        mBtTop.setOnClickListener(v -> mPresenter.recharge(amount(), mPayType));
    }

    /** The typed amount, else the chosen one. */
    public long amount() {
        String input = mEtInput.getText().toString().trim();
        // Any typed text wins over the radio choice, even text that comes out as 0. "20" with
        // rb_two checked gives 20, and "abc" gives 0.
        if (!input.isEmpty()) {
            // Fewer than 18 digits always fits in a long, so Long.parseLong cannot overflow here.
            return TextUtils.isDigitsOnly(input) && input.length() < 18 ? Long.parseLong(input) : 0;
        }
        int checked = mRbDaysGroup.getCheckedRadioButtonId();
        // With no radio button checked this gives 0, which the presenter turns into an error
        // snack.
        return checked == R.id.rb_one ? AMOUNTS[0] : checked == R.id.rb_two ? AMOUNTS[1] : checked == R.id.rb_three ? AMOUNTS[2] : 0;
    }

    @Override
    public void initData() {
    }

    @Override
    public void setSureBtEnable(boolean enable) {
        mBtTop.setEnabled(enable);
    }
}
