/*
 * Lets the user pick one of three pin lengths and type a per-day coin amount, shows the running
 * total, and enables the pay button only for a positive amount. The two static launchers pack the
 * ids into a bundle that becomes the fragment's arguments. getSourceId and getCommentId read the
 * ids back for the presenter, and whether a comment id is present decides the title. Taps go to
 * the presenter's stickTop, which checks the balance and calls stickTopSuccess to close the
 * screen.
 */
package com.ellevan.abcplus.modules.wallet.sticktop;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;

/**
 * Pays coins to pin a dynamic, or a comment of it, on top: a number of days and the coins a day.
 */
public class StickTopFragment extends TSFragment<StickTopContract.Presenter> implements StickTopContract.View {

    public static final String BUNDLE_TYPE = "type";
    public static final String BUNDLE_SOURCE_ID = "source_id";
    public static final String BUNDLE_COMMENT_ID = "comment_id";
    public static final String BUNDLE_IS_MINE = "is_mine";
    /** The days offered by the three choices. */
    private static final int[] DAYS = {1, 5, 10};

    public RadioButton mRbOne;
    public RadioButton mRbTwo;
    public RadioButton mRbThree;
    public EditText mEtTopInput;
    public EditText mEtTopTotal;
    public TextView mBtTop;
    public TextView mTvDynamicTopDec;
    public RadioGroup mRbDaysGroup;
    public TextView mCustomMoney;
    public TextView mTotalMoney;
    public TextView mTvEtFocusableTip;
    public View mLine;
    public LinearLayout mLlTopMoney;
    public LinearLayout mLlTopTotalMoney;

    /**
     * Starts at the first choice so the days agree with the checked button even if the group's
     * listener never fires.
     */
    private int mDays = DAYS[0];

    public static StickTopFragment newInstance(Bundle bundle) {
        StickTopFragment fragment = new StickTopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Launches for the dynamic itself; no comment id is stored, so getCommentId returns null and
     * the dynamic title is shown.
     */
    public static void startStickTop(Context context, String type, Long sourceId) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TYPE, type);
        bundle.putLong(BUNDLE_SOURCE_ID, sourceId);
        Intent intent = new Intent(context, StickTopActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Launches for a comment; isMine picks the other description text in initData.
     */
    public static void startStickTopForComment(Fragment fragment, String type, Long sourceId, Long commentId, boolean isMine) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_TYPE, type);
        bundle.putLong(BUNDLE_SOURCE_ID, sourceId);
        bundle.putLong(BUNDLE_COMMENT_ID, commentId);
        bundle.putBoolean(BUNDLE_IS_MINE, isMine);
        Intent intent = new Intent(fragment.getContext(), StickTopActivity.class);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_sticktop;
    }

    @Override
    public String setCenterTitle() {
        // The presence of a comment id, not its value, picks the title, so a stored comment id of
        // 0 still counts as a comment.
        return getString(getCommentId() == null ? R.string.sticktop_dynamic_title : R.string.sticktop_comment_title);
    }

    @Override
    protected void initView(View rootView) {
        mRbOne.setText(getString(R.string.sticktop_days, DAYS[0]));
        mRbTwo.setText(getString(R.string.sticktop_days, DAYS[1]));
        mRbThree.setText(getString(R.string.sticktop_days, DAYS[2]));
        mRbDaysGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Maps the checked button to its days: rb_three gives 10, rb_two gives 5, and anything
            // else gives 1. The total is then redrawn.
            mDays = checkedId == R.id.rb_three ? DAYS[2] : checkedId == R.id.rb_two ? DAYS[1] : DAYS[0];
            updateTotal();
        });
        // The listener is attached before this call, so if it changes the checked button the
        // listener sets the days and the total.
        mRbOne.setChecked(true);
        mEtTopInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit so the total and the button state follow the typed
                // amount.
                updateTotal();
            }
        });
        // Sends the parsed amount and the chosen days; validation and the balance check happen in
        // the presenter.
        mBtTop.setOnClickListener(v -> mPresenter.stickTop(getAmount(), mDays));
    }

    @Override
    protected void initData() {
        String goldName = mPresenter.getGoldName();
        mCustomMoney.setText(getString(R.string.sticktop_amount_a_day, goldName));
        mTotalMoney.setText(getString(R.string.sticktop_total, goldName));
        // Falls back to the general description when there are no arguments. Either text is
        // formatted with the current balance and the gold name.
        mTvDynamicTopDec.setText(getString(getArguments() != null && getArguments().getBoolean(BUNDLE_IS_MINE)
                ? R.string.sticktop_comment_mine_dec : R.string.sticktop_dec, mPresenter.getBalance(), goldName));
        mTvEtFocusableTip.setText(getString(R.string.sticktop_input_amount));
        // Fills the total for the initial empty input, which shows 0 and leaves the button
        // disabled.
        updateTotal();
    }

    /**
     * Empty or unparsable text, including numbers beyond the range of long, yields 0. A minus sign
     * still parses: "-5" gives -5, which updateTotal treats as not payable.
     */
    private long getAmount() {
        String text = mEtTopInput.getText().toString().trim();
        try {
            return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void updateTotal() {
        // For example, 30 coins a day for 5 days shows 150. The amount is parsed afresh on each
        // call.
        mEtTopTotal.setText(String.valueOf(getAmount() * mDays));
        mBtTop.setEnabled(getAmount() > 0);
    }

    @Override
    public long getSourceId() {
        // Returns 0 when the fragment was started without arguments.
        return getArguments() == null ? 0 : getArguments().getLong(BUNDLE_SOURCE_ID);
    }

    @Override
    public Long getCommentId() {
        // containsKey separates an absent comment id, returned as null, from a stored one.
        return getArguments() != null && getArguments().containsKey(BUNDLE_COMMENT_ID) ? getArguments().getLong(BUNDLE_COMMENT_ID) : null;
    }

    @Override
    public void stickTopSuccess() {
        // Closes the hosting activity once the presenter reports a successful pin.
        mActivity.finish();
    }
}
