/*
 * Shows the coins recharge form. initView binds the balance, the amount input, the pay type group
 * and the confirm button, and a tap on the button parses the amount and hands it, with the chosen
 * pay type, to the presenter's recharge. initData asks the presenter for the balance, which comes
 * back through updateBalance, and the presenter can switch the button on or off through
 * setSureBtEnable.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;

/**
 * 积分充值: the balance, the coins to buy and the payment service.
 */
public class IntegrationRechargeFragment extends TSFragment<IntegrationRechargeContract.Presenter>
        implements IntegrationRechargeContract.View {

    /**
     * Values passed as payType to the presenter's recharge.
     */
    public static final String PAY_ALIPAY = "AlipayOrder";
    public static final String PAY_WECHAT = "WechatOrder";

    public TextView mTvBalance;
    public EditText mEtInput;
    public RadioGroup mRgPayType;
    public TextView mBtSure;

    public static IntegrationRechargeFragment newInstance(Bundle bundle) {
        IntegrationRechargeFragment fragment = new IntegrationRechargeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_integration_recharge;
    }

    @Override
    public String setCenterTitle() {
        // Reads mPresenter, so the presenter must be injected before the title is built.
        return getString(R.string.recharge_integration_format, mPresenter.getGoldName());
    }

    @Override
    public void initView(View rootView) {
        mTvBalance = rootView.findViewById(R.id.tv_integration_balance_recharge);
        mEtInput = rootView.findViewById(R.id.et_input);
        mRgPayType = rootView.findViewById(R.id.rg_pay_type);
        mBtSure = rootView.findViewById(R.id.bt_sure);
        mBtSure.setOnClickListener(v -> {
            String input = mEtInput.getText().toString().trim();
            // Anything other than plain digits under 18 characters becomes 0. For example, "500"
            // gives 500, while "5.5" or "" gives 0. The isEmpty check matters because isDigitsOnly
            // accepts an empty string, and the length cap keeps parseLong within the range of a
            // long.
            long amount = !input.isEmpty() && TextUtils.isDigitsOnly(input) && input.length() < 18 ? Long.parseLong(input) : 0;
            // Any choice other than the WeChat button, including no selection (-1), means Alipay.
            mPresenter.recharge(amount, mRgPayType.getCheckedRadioButtonId() == R.id.rb_wechat ? PAY_WECHAT : PAY_ALIPAY);
        });
    }

    @Override
    public void initData() {
        // The balance arrives later through updateBalance.
        mPresenter.updateBalance();
    }

    @Override
    public void updateBalance(long balance) {
        // Shows the raw number with no grouping or unit.
        mTvBalance.setText(String.valueOf(balance));
    }

    @Override
    public void setSureBtEnable(boolean enable) {
        mBtSure.setEnabled(enable);
    }
}
