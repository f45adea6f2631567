/*
 * Lets a user who signed in through a third-party platform link that login to an existing account
 * by entering an account name and a password. initView reads the third-party info from the
 * fragment's arguments. It then wires the button so that each tap checks that neither field is
 * empty and passes the info, account and password to the presenter's bindAccount. setLogining
 * disables the button while a request runs and setLoginState re-enables it. When setLoginState
 * reports success, the fragment opens the home screen as a fresh task.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.third_platform.complete.CompleteAccountFragment;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.LoadingButton;

/**
 * 第三方登录后绑定已有账号：输入账号和密码，成功后进入主页。
 */
public class BindOldAccountFragment extends TSFragment<BindOldAccountContract.Presenter>
        implements BindOldAccountContract.View {

    @BindView(R.id.et_login_phone)
    EditText mEtLoginPhone;
    @BindView(R.id.et_login_password)
    EditText mEtLoginPassword;
    @BindView(R.id.bt_login_login)
    LoadingButton mBtLoginLogin;
    @BindView(R.id.tv_error_tip)
    TextView mTvErrorTip;
    @BindView(R.id.et_complete_input)
    AppCompatAutoCompleteTextView mEtCompleteInput;

    /**
     * Third-party login info taken from the arguments. It stays null when the fragment has no
     * arguments and is passed to the presenter as it is.
     */
    private ThridInfoBean mThridInfoBean;

    /**
     * initView looks in this bundle for the third-party info under
     * CompleteAccountFragment.BUNDLE_THIRD_INFO, so the caller must put it under that key.
     */
    public static BindOldAccountFragment newInstance(Bundle bundle) {
        BindOldAccountFragment fragment = new BindOldAccountFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_bind_old_account;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_bind_old_account);
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            mThridInfoBean = getArguments().getParcelable(CompleteAccountFragment.BUNDLE_THIRD_INFO);
        }
        mBtLoginLogin.setOnClickListener(v -> {
            // Only the account is trimmed; the password is sent exactly as typed. An account of "
            // " trims to empty, so the tap only shows the empty-field tip and the presenter is
            // never called.
            String account = mEtCompleteInput.getText().toString().trim();
            String password = mEtLoginPassword.getText().toString();
            if (account.isEmpty() || password.isEmpty()) {
                showErrorTips(getString(R.string.start_account_password_empty));
                return;
            }
            // Hides any earlier tip before the new request starts.
            showErrorTips(null);
            mPresenter.bindAccount(mThridInfoBean, account, password);
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void setLogining() {
        // Disabling the button blocks repeat taps while a bind request is running.
        mBtLoginLogin.setEnabled(false);
    }

    @Override
    public void setLoginState(boolean isSuccess) {
        // The button is re-enabled on both outcomes. On success, NEW_TASK together with CLEAR_TASK
        // starts the home screen in a new task and drops the screens behind it.
        mBtLoginLogin.setEnabled(true);
        if (isSuccess) {
            startActivity(new Intent(mActivity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            mActivity.finish();
        }
    }

    @Override
    public void showErrorTips(String msg) {
        // Null or empty text hides the tip with INVISIBLE, which keeps its space in the layout so
        // the form does not shift.
        mTvErrorTip.setVisibility(TextUtils.isEmpty(msg) ? View.INVISIBLE : View.VISIBLE);
        mTvErrorTip.setText(msg);
    }
}
