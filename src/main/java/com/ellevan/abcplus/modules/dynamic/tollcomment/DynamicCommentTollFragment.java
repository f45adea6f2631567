/*
 * Lets the owner of a dynamic set the price others pay to comment. Three radio buttons show 1, 5
 * and 10, and an input takes any other amount. Choosing a button clears the input, and focusing
 * the input clears the buttons. getCommentMoney prefers non-empty input over the checked button.
 * The submit button sends the amount as a whole number with the dynamic's id to the presenter. The
 * right toolbar button shows an instructions popup.
 */
package com.ellevan.abcplus.modules.dynamic.tollcomment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.evratix.baseproject.base.TSFragment;

/**
 * Sets the price others pay to comment on one's dynamic: one of three amounts or a typed one.
 */
public class DynamicCommentTollFragment extends TSFragment<DynamicCommentTollContract.Presenter>
        implements DynamicCommentTollContract.View {

    /**
     * The three amounts offered, in the order of the three buttons.
     */
    private static final int[] AMOUNTS = {1, 5, 10};

    public TextView mTvChooseTip;
    public RadioButton mRbOne;
    public RadioButton mRbTwo;
    public RadioButton mRbThree;
    public RadioGroup mRbDaysGroup;
    public LinearLayout mLlCommentChooseMoneyItem;
    public EditText mEtInput;
    public TextView mBtTop;

    /**
     * The dynamic read from the argument toll_dynamic_comment; it stays null when there are no
     * arguments, and then every submit is refused.
     */
    private DynamicDetailBean mDynamicDetailBean;

    public static DynamicCommentTollFragment newInstance(Bundle bundle) {
        DynamicCommentTollFragment fragment = new DynamicCommentTollFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_dynamic_comment_toll;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.dynamic_comment_toll_title);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.dynamic_comment_toll_instructions);
    }

    @Override
    public void setRightClick() {
        initWithdrawalsInstructionsPop();
    }

    @Override
    protected void initView(View rootView) {
        if (getArguments() != null) {
            mDynamicDetailBean = getArguments().getParcelable("toll_dynamic_comment");
        }
        // The button labels come from AMOUNTS, so the shown numbers always match what
        // getCommentMoney returns.
        mRbOne.setText(String.valueOf(AMOUNTS[0]));
        mRbTwo.setText(String.valueOf(AMOUNTS[1]));
        mRbThree.setText(String.valueOf(AMOUNTS[2]));
        // A typed amount replaces the chosen one, and choosing one clears the typed amount.
        mRbDaysGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // clearCheck, called by the input's focus listener, reports -1; skipping that case
            // keeps the text the user is typing.
            if (checkedId != -1) {
                mEtInput.setText("");
            }
        });
        mEtInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mRbDaysGroup.clearCheck();
            }
        });
        mBtTop.setOnClickListener(v -> {
            float money = getCommentMoney();
            // Zero, negative, unparsable and unchosen amounts all end here, since getCommentMoney
            // returns 0 for the last two.
            if (money <= 0 || mDynamicDetailBean == null) {
                showSnackErrorMessage(getString(R.string.dynamic_comment_toll_choose));
                return;
            }
            // The int cast drops any fraction: a typed 2.5 is sent as 2.
            mPresenter.setDynamicCommentToll(mDynamicDetailBean.getId(), (int) money);
        });
    }

    @Override
    public void initWithdrawalsInstructionsPop() {
        // The popup has a title, a detail text and one confirm button.
        showConfirmTipPopupWindow(getString(R.string.dynamic_comment_toll_instructions), true,
                getString(R.string.dynamic_comment_toll_instructions_detail), true,
                getString(R.string.sure_base), null, false);
    }

    @Override
    public float getCommentMoney() {
        // The input is trimmed, so " 5 " parses as 5.
        String input = mEtInput.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            try {
                return Float.parseFloat(input);
            } catch (NumberFormatException e) {
                // Text such as "abc" or "5.." gives 0, which the submit button refuses.
                return 0;
            }
        }
        // With empty input, the checked button decides; when no button is checked, the result is
        // 0.
        int checked = mRbDaysGroup.getCheckedRadioButtonId();
        if (checked == mRbOne.getId()) {
            return AMOUNTS[0];
        } else if (checked == mRbTwo.getId()) {
            return AMOUNTS[1];
        } else if (checked == mRbThree.getId()) {
            return AMOUNTS[2];
        }
        return 0;
    }
}
