package com.ellevan.abcplus.modules.password.changepassword;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.edittext.PasswordEditText;

/**
 * 修改密码：旧密码、新密码、确认新密码，右上角「完成」提交。
 */
public class ChangePasswordFragment extends TSFragment<ChangePasswordContract.Presenter>
        implements ChangePasswordContract.View {

    @BindView(R.id.et_old_password)
    EditText mEtOldPassword;
    @BindView(R.id.et_new_password)
    EditText mEtNewPassword;
    @BindView(R.id.et_sure_new_password)
    PasswordEditText mEtSureNewPassword;
    @BindView(R.id.tv_error_tip)
    TextView mTvErrorTip;

    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_change_password;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_change_password);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.start_complete);
    }

    @Override
    public void setRightClick() {
        mTvErrorTip.setVisibility(View.INVISIBLE);
        mPresenter.changePassword(mEtOldPassword.getText().toString(), mEtNewPassword.getText().toString(),
                mEtSureNewPassword.getText().toString());
    }

    @Override
    public void initView(View rootView) {
    }

    @Override
    public void initData() {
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
    public void finsh() {
        mActivity.finish();
    }
}
