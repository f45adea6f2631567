package com.ellevan.abcplus.modules.login.bind;

import android.content.Context;
import android.content.Intent;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 登录后没有手机号的用户先绑定手机号。
 */
public class BindPhoneActivity extends TSActivity<BindPhonePresenter, BindPhoneFragment> {

    public static void start(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void componentInject() {
        DaggerBindPhoneComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(new BindPhonePresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public BindPhoneFragment getFragment() {
        return new BindPhoneFragment();
    }
}
