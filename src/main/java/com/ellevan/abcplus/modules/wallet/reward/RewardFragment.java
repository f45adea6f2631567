/*
 * Lets the user pick or type a coins amount and sends it as a reward for the target named in the
 * fragment arguments. The top button reads the reward type and source id, falling back to
 * RewardType.DYNAMIC and 0, and passes them with amount() to the presenter. The presenter closes
 * the screen through rewardSuccess() once the server accepts. Destroying the view cancels any
 * reward still in flight.
 */
package com.ellevan.abcplus.modules.wallet.reward;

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

/**
 * 打赏: one of three amounts or a typed one, for the target the extras name.
 */
public class RewardFragment extends TSFragment<RewardContract.Presenter> implements RewardContract.View {

    /**
     * Argument keys: the reward type, stored as a Serializable RewardType, and the target id,
     * stored as a long.
     */
    public static final String BUNDLE_REWARD_TYPE = "reward_type";
    public static final String BUNDLE_SOURCE_ID = "source_id";
    public static final double[] AMOUNTS = {1, 5, 10};

    public LinearLayout mLlRechargeChooseMoneyItem;
    public RadioButton mRbOne;
    public RadioButton mRbTwo;
    public RadioButton mRbThree;
    public RadioGroup mRbDaysGroup;
    public TextView mTvChooseTip;
    public EditText mEtInput;
    public TextView mBtTop;
    public TextView mCustomMoney;

    public static RewardFragment newInstance(Bundle bundle) {
        RewardFragment fragment = new RewardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_reward;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.reward);
    }

    @Override
    public void initView(View rootView) {
        // Cast to long so the labels read "1" and not "1.0".
        mRbOne.setText(String.valueOf((long) AMOUNTS[0]));
        mRbTwo.setText(String.valueOf((long) AMOUNTS[1]));
        mRbThree.setText(String.valueOf((long) AMOUNTS[2]));
        mTvChooseTip.setText(getString(R.string.reward_choose_tip, mPresenter.getGoldName()));
        mBtTop.setOnClickListener(v -> {
            Bundle args = getArguments();
            // A missing bundle or key gives a null type, which is replaced by RewardType.DYNAMIC
            // below. A missing id reads as 0.
            RewardType type = args == null ? null : (RewardType) args.getSerializable(BUNDLE_REWARD_TYPE);
            long sourceId = args == null ? 0 : args.getLong(BUNDLE_SOURCE_ID);
            mPresenter.reward(amount(), type == null ? RewardType.DYNAMIC : type, sourceId, null);
        });
    }

    /** The typed amount, else the chosen one. */
    public double amount() {
        String input = mEtInput.getText().toString().trim();
        if (!input.isEmpty()) {
            // Accepts digits only, fewer than 15 of them. "7" gives 7.0, and "7.5" gives 0 because
            // the dot is not a digit; the presenter then rejects the 0.
            return TextUtils.isDigitsOnly(input) && input.length() < 15 ? Double.parseDouble(input) : 0;
        }
        int checked = mRbDaysGroup.getCheckedRadioButtonId();
        return checked == R.id.rb_one ? AMOUNTS[0] : checked == R.id.rb_two ? AMOUNTS[1] : checked == R.id.rb_three ? AMOUNTS[2] : 0;
    }

    @Override
    public void initData() {
    }

    @Override
    public void rewardSuccess() {
        mActivity.finish();
    }

    @Override
    public void setSureBtEnable(boolean enable) {
        mBtTop.setEnabled(enable);
    }

    @Override
    public void onDestroyView() {
        // Stops any running reward request before the view goes, so no result arrives afterwards.
        mPresenter.canclePay();
        super.onDestroyView();
    }
}
