/*
 * Collects the username for profile completion. initView binds the views, fills in the signed-in
 * user's name when there is one, and sends the trimmed name to the presenter on each tap. initData
 * asks for the current tags. The remaining methods are callbacks that lock or unlock the button,
 * leave for home, show errors and render tags.
 */
package com.ellevan.abcplus.modules.register.complete;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.modules.home.HomeActivity;
import com.evratix.baseproject.base.TSFragment;

import java.util.List;

/**
 * 完善资料：填用户名后保存，成功进入主页；显示已有的标签。
 */
public class CompleteUserInfoFragment extends TSFragment<CompleteUserInfoContract.Presenter>
        implements CompleteUserInfoContract.View {

    EditText mEtName;
    TextView mTvTags;
    TextView mTvErrorTip;
    Button mBtSure;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_complete_user_info;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.start_complete_user_info);
    }

    @Override
    public void initView(View rootView) {
        mEtName = rootView.findViewById(R.id.et_name);
        mTvTags = rootView.findViewById(R.id.tv_tags);
        mTvErrorTip = rootView.findViewById(R.id.tv_error_tip);
        mBtSure = rootView.findViewById(R.id.bt_sure);
        // With no auth, or an auth without a user, the field is left empty.
        UserInfoBean user = AppApplication.currentAuth() == null ? null : AppApplication.currentAuth().getUser();
        if (user != null && user.getName() != null) {
            mEtName.setText(user.getName());
        }
        mBtSure.setOnClickListener(v -> {
            // Clears the previous error before each attempt; null hides the tip.
            showErrorTips(null);
            UpdateUserInfoTaskParams params = new UpdateUserInfoTaskParams();
            params.setName(mEtName.getText().toString().trim());
            mPresenter.changUserInfo(params);
        });
    }

    @Override
    public void initData() {
        mPresenter.getCurrentUserTags();
    }

    @Override
    public void setLogining() {
        mBtSure.setEnabled(false);
    }

    @Override
    public void abortLogining() {
        mBtSure.setEnabled(true);
    }

    @Override
    public void loginSuccess() {
        // NEW_TASK together with CLEAR_TASK drops the whole back stack, so Back from the home
        // screen cannot return here.
        startActivity(new Intent(mActivity, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        mActivity.finish();
    }

    @Override
    public void showErrorTips(String message) {
        // INVISIBLE rather than GONE keeps the tip's space, so the layout does not shift when an
        // error appears.
        mTvErrorTip.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
        mTvErrorTip.setText(message);
    }

    @Override
    public void updateTags(List<UserTagBean> tags) {
        StringBuilder text = new StringBuilder();
        // Tag names are joined by two spaces with none at the ends: tags a and b give "a  b", and
        // an empty list clears the text.
        for (UserTagBean tag : tags) {
            if (text.length() > 0) {
                text.append("  ");
            }
            text.append(tag.getTagName());
        }
        mTvTags.setText(text);
    }
}
