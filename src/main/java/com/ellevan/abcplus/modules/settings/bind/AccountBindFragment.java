/*
 * Renders the binding form with either the phone row or the email row, and forwards the trimmed
 * entries to the presenter when the send-code or confirm button is pressed. The presenter answers
 * through the View methods, toggling the send-code button, its spinner, the confirm button and a
 * single error line. Every press clears that error line first. Only the field for the chosen mode
 * is read, and the other one is passed as null.
 */
package com.ellevan.abcplus.modules.settings.bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.LoadingButton;
import com.evratix.baseproject.widget.edittext.DeleteEditText;

/**
 * 绑定手机号（默认）或邮箱（参数 bundle_bind_email 为 true）。
 */
public class AccountBindFragment extends TSFragment<AccountBindContract.Presenter>
        implements AccountBindContract.View {

    public static final String BUNDLE_BIND_EMAIL = "bundle_bind_email";

    @BindView(R.id.et_phone)
    DeleteEditText mEtPhone;
    @BindView(R.id.ll_bind_phone)
    LinearLayout mLlBindPhone;
    @BindView(R.id.et_email)
    DeleteEditText mEtEmail;
    @BindView(R.id.ll_bind_email)
    LinearLayout mLlBindEmail;
    @BindView(R.id.et_verify_code)
    DeleteEditText mEtVerifyCode;
    @BindView(R.id.tv_error_tip)
    TextView mTvErrorTip;
    @BindView(R.id.bt_sure)
    LoadingButton mBtSure;
    @BindView(R.id.bt_send_verify_code)
    TextView mBtSendVerifyCode;
    @BindView(R.id.iv_verify_loading)
    ImageView mIvVerifyLoading;
    @BindView(R.id.rl_send_verify_code_container)
    RelativeLayout mRlSendVerifyCodeContainer;

    private boolean mIsEmail;

    public static AccountBindFragment newInstance(Bundle bundle) {
        AccountBindFragment fragment = new AccountBindFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_account_bind;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_account_bind);
    }

    @Override
    public void initView(View rootView) {
        // Missing arguments and a missing flag both mean phone mode. The flag is read once here
        // and fixes which field phone() and email() read.
        mIsEmail = getArguments() != null && getArguments().getBoolean(BUNDLE_BIND_EMAIL, false);
        mLlBindPhone.setVisibility(mIsEmail ? View.GONE : View.VISIBLE);
        mLlBindEmail.setVisibility(mIsEmail ? View.VISIBLE : View.GONE);
        mIvVerifyLoading.setVisibility(View.GONE);
        mBtSendVerifyCode.setOnClickListener(v -> {
            // showMessage(null) hides the error tip, so any earlier error is cleared before the
            // new request.
            showMessage(null);
            mPresenter.getVerifyCode(phone(), email());
        });
        mBtSure.setOnClickListener(v -> {
            showMessage(null);
            mPresenter.bind(phone(), email(), mEtVerifyCode.getText().toString().trim());
        });
    }

    private String phone() {
        // Returning null rather than an empty string in email mode lets the presenter tell which
        // value is being bound.
        return mIsEmail ? null : mEtPhone.getText().toString().trim();
    }

    private String email() {
        return mIsEmail ? mEtEmail.getText().toString().trim() : null;
    }

    @Override
    public void initData() {
    }

    @Override
    public void setSendVerifyCodeEnabled(boolean isEnable) {
        mBtSendVerifyCode.setEnabled(isEnable);
    }

    @Override
    public void setSendVerifyCodeText(String text) {
        mBtSendVerifyCode.setText(text);
    }

    @Override
    public void showVerifyLoading(boolean isLoading) {
        mIvVerifyLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the button's space while the spinner is shown.
        mBtSendVerifyCode.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setSureLoading(boolean isLoading) {
        // Disabling the confirm button blocks a second bind while one is in flight.
        mBtSure.setEnabled(!isLoading);
    }

    @Override
    public void showMessage(String message) {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not jump as errors
        // come and go.
        mTvErrorTip.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
        mTvErrorTip.setText(message);
    }

    @Override
    public void bindSuccess() {
        showSnackSuccessMessage(getString(R.string.start_bind_success));
        // Closes the host activity right after requesting the success message.
        mActivity.finish();
    }
}
