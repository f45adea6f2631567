package com.ellevan.abcplus.modules.password.findpassword;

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
import com.evratix.baseproject.widget.edittext.PasswordEditText;

/**
 * 找回密码：默认用手机号，右上角可切换为邮箱。收验证码后设新密码，成功后回到登录页。
 */
public class FindPasswordFragment extends TSFragment<FindPasswordContract.Presenter>
        implements FindPasswordContract.View {

    @BindView(R.id.tv_error_tip)
    TextView mTvErrorTip;
    @BindView(R.id.et_phone)
    DeleteEditText mEtPhone;
    @BindView(R.id.bt_send_vertify_code)
    TextView mBtSendVertifyCode;
    @BindView(R.id.iv_vertify_loading)
    ImageView mIvVertifyLoading;
    @BindView(R.id.rl_send_vertify_code_container)
    RelativeLayout mRlSendVertifyCodeContainer;
    @BindView(R.id.et_vertify_code)
    DeleteEditText mEtVertifyCode;
    @BindView(R.id.et_password)
    PasswordEditText mEtPassword;
    @BindView(R.id.bt_sure)
    LoadingButton mBtSure;
    @BindView(R.id.ll_find_by_phone)
    LinearLayout mLlFindByPhone;
    @BindView(R.id.et_emial)
    DeleteEditText mEtEmial;
    @BindView(R.id.ll_find_by_email)
    LinearLayout mLlFindByEmail;

    private boolean mByEmail = false;

    public static FindPasswordFragment newInstance() {
        return new FindPasswordFragment();
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_find_password;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_find_password);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.start_find_by_email);
    }

    /** 在手机号与邮箱之间切换 */
    @Override
    public void setRightClick() {
        mByEmail = !mByEmail;
        mLlFindByPhone.setVisibility(mByEmail ? View.GONE : View.VISIBLE);
        mLlFindByEmail.setVisibility(mByEmail ? View.VISIBLE : View.GONE);
        mToolbarRight.setText(mByEmail ? R.string.start_find_by_phone : R.string.start_find_by_email);
        showMessage(null);
    }

    @Override
    public void initView(View rootView) {
        mLlFindByEmail.setVisibility(View.GONE);
        mIvVertifyLoading.setVisibility(View.GONE);
        mBtSendVertifyCode.setOnClickListener(v -> {
            showMessage(null);
            mPresenter.getVertifyCode(phone(), email());
        });
        mBtSure.setOnClickListener(v -> {
            showMessage(null);
            mPresenter.findPassword(phone(), email(), mEtVertifyCode.getText().toString().trim(),
                    mEtPassword.getText().toString());
        });
    }

    private String phone() {
        return mByEmail ? null : mEtPhone.getText().toString().trim();
    }

    private String email() {
        return mByEmail ? mEtEmial.getText().toString().trim() : null;
    }

    @Override
    public void initData() {
    }

    @Override
    public void setSendVertifyCodeEnabled(boolean isEnable) {
        mBtSendVertifyCode.setEnabled(isEnable);
    }

    @Override
    public void setSendVertifyCodeText(String text) {
        mBtSendVertifyCode.setText(text);
    }

    @Override
    public void showVertifyLoading(boolean isLoading) {
        mIvVertifyLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        mBtSendVertifyCode.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setSureLoading(boolean isLoading) {
        mBtSure.setEnabled(!isLoading);
    }

    @Override
    public void showMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            mTvErrorTip.setVisibility(View.INVISIBLE);
        } else {
            mTvErrorTip.setVisibility(View.VISIBLE);
            mTvErrorTip.setText(message);
        }
    }

    @Override
    public void findPasswordSuccess() {
        showSnackSuccessMessage(getString(R.string.start_password_reset));
        mActivity.finish();
    }
}
