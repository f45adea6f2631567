package com.ellevan.abcplus.modules.login.bind;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.evratix.baseproject.base.TSFragment;

public class BindPhoneFragment extends TSFragment<BindPhoneContract.Presenter> implements BindPhoneContract.View {

    EditText mEtPhone;
    EditText mEtVertifyCode;
    TextView mBtSendVertifyCode;
    ProgressBar mIvVertifyLoading;
    TextView mTvErrorTip;
    Button mBtSure;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_bind_phone;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_bind_phone);
    }

    @Override
    public void initView(View rootView) {
        mEtPhone = rootView.findViewById(R.id.et_phone);
        mEtVertifyCode = rootView.findViewById(R.id.et_vertify_code);
        mBtSendVertifyCode = rootView.findViewById(R.id.bt_send_vertify_code);
        mIvVertifyLoading = rootView.findViewById(R.id.iv_vertify_loading);
        mTvErrorTip = rootView.findViewById(R.id.tv_error_tip);
        mBtSure = rootView.findViewById(R.id.bt_sure);
        mBtSendVertifyCode.setOnClickListener(v -> {
            mTvErrorTip.setVisibility(View.INVISIBLE);
            mPresenter.getVertifyCode(mEtPhone.getText().toString().trim());
        });
        mBtSure.setOnClickListener(v -> {
            mTvErrorTip.setVisibility(View.INVISIBLE);
            mPresenter.bindPhone(mEtPhone.getText().toString().trim(), mEtVertifyCode.getText().toString().trim());
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void setVertifyCodeBtEnabled(boolean isEnable) {
        mBtSendVertifyCode.setEnabled(isEnable);
    }

    @Override
    public void setVertifyCodeBtText(String text) {
        mBtSendVertifyCode.setText(text);
    }

    @Override
    public void setVertifyCodeLoading(boolean isLoading) {
        mIvVertifyLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mBtSendVertifyCode.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setSureBtLoading(boolean isLoading) {
        mBtSure.setEnabled(!isLoading);
    }

    @Override
    public void showErrorTips(String message) {
        if (TextUtils.isEmpty(message)) {
            mTvErrorTip.setVisibility(View.INVISIBLE);
        } else {
            mTvErrorTip.setVisibility(View.VISIBLE);
            mTvErrorTip.setText(message);
        }
    }

    @Override
    public void bindSuccess() {
        startActivity(new Intent(mActivity, HomeActivity.class));
        mActivity.finish();
    }
}
