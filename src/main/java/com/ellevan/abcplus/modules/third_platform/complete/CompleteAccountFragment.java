/*
 * Lets a new user who came in through a third-party login pick a user name and accept the user
 * agreement before registering. initView reads the third-party info from the arguments and wires
 * three taps: the checkbox toggles agreement, the rule text opens the agreement page, and the
 * button sends the info and the name to the presenter. setLogining and setLoginState disable and
 * re-enable the button around the request. On success, the home screen opens as a fresh task.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.ThridInfoBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.ellevan.abcplus.modules.register.rule.UserRuleActivity;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.button.LoadingButton;

/**
 * 第三方登录的新用户：填用户名、同意协议后完成注册并进入主页。
 */
public class CompleteAccountFragment extends TSFragment<CompleteAccountContract.Presenter>
        implements CompleteAccountContract.View {

    /**
     * Argument key for the third-party info. BindOldAccountFragment reads the same key.
     */
    public static final String BUNDLE_THIRD_INFO = "bundle_third_info";

    @BindView(R.id.et_login_phone)
    EditText mEtLoginPhone;
    @BindView(R.id.tv_error_tip)
    TextView mTvErrorTip;
    @BindView(R.id.tv_app_rule)
    TextView mAppRule;
    @BindView(R.id.bt_login_login)
    LoadingButton mBtLoginLogin;
    @BindView(R.id.iv_check)
    ImageView mIvCheck;

    private ThridInfoBean mThridInfoBean;

    /**
     * Returns this so the call can be chained right after the constructor.
     */
    public CompleteAccountFragment withArguments(Bundle bundle) {
        setArguments(bundle);
        return this;
    }

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_complete_account;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_complete_account);
    }

    @Override
    public void initView(View rootView) {
        if (getArguments() != null) {
            mThridInfoBean = getArguments().getParcelable(BUNDLE_THIRD_INFO);
        }
        // The image's selected state is the agreement flag. It starts unselected and flips on each
        // tap.
        mIvCheck.setOnClickListener(v -> mIvCheck.setSelected(!mIvCheck.isSelected()));
        mAppRule.setOnClickListener(v -> UserRuleActivity.start(mActivity, "user_agreement"));
        mBtLoginLogin.setOnClickListener(v -> {
            // Without agreement, the tap only shows a tip and nothing is sent.
            if (!mIvCheck.isSelected()) {
                showErrorTips(getString(R.string.start_agree_first));
                return;
            }
            showErrorTips(null);
            // Only trims the name. An empty name still goes to the presenter, which checks the
            // name itself.
            mPresenter.checkUserOrRegisterUser(mThridInfoBean, mEtLoginPhone.getText().toString().trim());
        });
    }

    @Override
    public void initData() {
    }

    @Override
    public void setLogining() {
        // Blocks repeat taps while registration runs.
        mBtLoginLogin.setEnabled(false);
    }

    @Override
    public void setLoginState(boolean isSuccess) {
        // Re-enabled on both outcomes. On success, NEW_TASK with CLEAR_TASK starts the home screen
        // in a new task and drops these screens.
        mBtLoginLogin.setEnabled(true);
        if (isSuccess) {
            startActivity(new Intent(mActivity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            mActivity.finish();
        }
    }

    @Override
    public void showErrorTips(String msg) {
        // Null or empty text hides the tip with INVISIBLE, keeping its space in the layout.
        mTvErrorTip.setVisibility(TextUtils.isEmpty(msg) ? View.INVISIBLE : View.VISIBLE);
        mTvErrorTip.setText(msg);
    }
}
