/*
 * Hosts UserInfoFragment, builds the user-info component to inject the presenter, and forwards
 * activity results and key presses to the fragment.
 */
package com.ellevan.abcplus.modules.edit_userinfo;

import android.content.Intent;
import android.view.KeyEvent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class UserInfoActivity extends TSActivity<UserInfoPresenter, UserInfoFragment> {
    /**
     * The fragment held in mContanierFragment is handed to the module, which makes it the
     * presenter's view.
     */
    @Override
    public void componentInject() {
        DaggerUserInfoComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .userInfoPresenterModule(new UserInfoPresenterModule(mContanierFragment))
                .build().inject(this);
    }

    @Override
    public UserInfoFragment getFragment() {
        return new UserInfoFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the fragment sees results for requests it started.
        mContanierFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets the key first. The activity's default handling, such as back, runs
        // only when the fragment returns false.
        return mContanierFragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }
}
