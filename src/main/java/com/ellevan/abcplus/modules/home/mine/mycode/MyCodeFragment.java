/*
 * Shows the current user's QR card. When data loads, it asks the presenter for a code whose pixel
 * size comes from the my_code_size dimension. The presenter answers through setMyCode with the
 * user and the bitmap. The empty view is hidden only in that callback, so with no logged-in user
 * it stays as the layout sets it.
 */
package com.ellevan.abcplus.modules.home.mine.mycode;

import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.utils.ImageUtils;
import com.evratix.baseproject.base.TSFragment;
import com.evratix.baseproject.widget.EmptyView;
import com.evratix.baseproject.widget.UserAvatarView;

/**
 * 我的二维码：头像、昵称、简介和二维码。The views are bound by MyCodeFragment_ViewBinding.
 */
public class MyCodeFragment extends TSFragment<MyCodeContract.Presenter> implements MyCodeContract.View {

    public AppCompatImageView mIvUserCode;

    public UserAvatarView mUserAvatar;

    public AppCompatTextView mTvUserName;

    public AppCompatTextView mTvUserIntro;

    public EmptyView mEmptyView;

    @Override
    public int getBodyLayoutId() {
        return R.layout.fragment_my_code;
    }

    @Override
    public String setCenterTitle() {
        return getString(R.string.my_code);
    }

    @Override
    protected void initData() {
        // Reading the size in pixels from a dimension resource builds the bitmap at the right size
        // for this device's screen density.
        mPresenter.createMyCode(getResources().getDimensionPixelSize(R.dimen.my_code_size));
    }

    @Override
    public void setMyCode(UserInfoBean user, Bitmap code) {
        // The empty view is hidden first, then the avatar, name, intro and code bitmap are filled
        // from the same user object.
        mEmptyView.setVisibility(View.GONE);
        ImageUtils.loadUserHead(user, mUserAvatar, false);
        mTvUserName.setText(user.getName());
        mTvUserIntro.setText(user.getIntro());
        mIvUserCode.setImageBitmap(code);
    }
}
