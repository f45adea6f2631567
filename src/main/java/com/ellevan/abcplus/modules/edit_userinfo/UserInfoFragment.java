package com.ellevan.abcplus.modules.edit_userinfo;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentActivity;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocationRecommentFragment;
import com.ellevan.abcplus.utils.ImageUtils;
import com.ellevan.abcplus.widget.UserInfoInroduceInputView;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.UserAvatarView;
import com.evratix.baseproject.widget.button.CombinationButton;
import com.evratix.baseproject.widget.edittext.DeleteEditText;
import com.wcy.overscroll.OverScrollLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

/**
 * Edit my profile: nickname, sex, city and introduction, saved by the toolbar's right button.
 */
public class UserInfoFragment extends TSFragment<UserInfoContract.Presenter> implements UserInfoContract.View {

    public static final int REQUEST_LOCATION = 1002;

    public UserAvatarView mIvHeadIcon;
    public EditText mEtUserName;
    public TextView mTvSex;
    public TextView mTvCity;
    public LinearLayout mLlCityContainer;
    public UserInfoInroduceInputView mEtUserIntroduce;
    public OverScrollLayout mDvViewGroup;
    public TagFlowLayout mFlTags;
    public TextView mTvTagHint;
    public TextView mTvGoCertification;
    public CombinationButton mBtManageAddress;
    public ImageView mIvMerchantQR;
    public DeleteEditText mEtWechatNumber;

    /** 0 unknown, 1 man, 2 woman: the values the server keeps. */
    public int mSex;

    @Override
    protected int getBodyLayoutId() {
        return R.layout.fragment_user_info;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.edit_user_title);
    }

    @Override
    public String setRightTitle() {
        return getString(R.string.edit_user_save);
    }

    @Override
    public void setRightClick() {
        mPresenter.changeUserInfo(mEtUserName.getText().toString(), mEtUserIntroduce.getInputContent(), mSex,
                mTvCity.getText().toString());
    }

    @Override
    protected void initView(View rootView) {
    }

    @Override
    protected void initData() {
        mPresenter.initUserInfo();
    }

    @Override
    public void setUserInfo(UserInfoBean userInfoBean) {
        mEtUserName.setText(userInfoBean.getName());
        mEtUserIntroduce.setText(userInfoBean.getIntro());
        mTvCity.setText(userInfoBean.getLocation());
        setSex(userInfoBean.getSex());
        ImageUtils.loadCircleUserHeadPic(userInfoBean, mIvHeadIcon);
    }

    @Override
    public void updateUserInfoSuccess(UserInfoBean userInfoBean) {
        setUserInfo(userInfoBean);
        getActivity().setResult(Activity.RESULT_OK);
    }

    public void setSex(int sex) {
        mSex = sex;
        mTvSex.setText(sex == 1 ? R.string.edit_user_sex_man : sex == 2 ? R.string.edit_user_sex_woman : R.string.edit_user_sex_secret);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_sex_container) {
            setSex((mSex + 1) % 3);
        } else if (id == R.id.ll_city_container) {
            startActivityForResult(new Intent(getActivity(), LocationRecommentActivity.class), REQUEST_LOCATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOCATION && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            LocationBean location = data.getExtras().getParcelable(LocationRecommentFragment.BUNDLE_DATA);
            mTvCity.setText(LocationBean.getlocation(location));
        }
    }

    /** Back keys are left to the activity. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
