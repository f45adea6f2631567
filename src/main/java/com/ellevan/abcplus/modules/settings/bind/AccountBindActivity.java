/*
 * Hosts the account-binding fragment and passes the launching Intent's extras, such as
 * bundle_bind_email, as its arguments. It also builds the binding component, which injects the
 * presenter using the container fragment as its view.
 */
package com.ellevan.abcplus.modules.settings.bind;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 账号绑定（手机号 / 邮箱）。
 */
public class AccountBindActivity extends TSActivity<AccountBindPresenter, AccountBindFragment> {

    @Override
    public void componentInject() {
        DaggerAccountBindComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .accountBindPresenterModule(new AccountBindPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public AccountBindFragment getFragment() {
        return AccountBindFragment.newInstance(getIntent().getExtras());
    }
}
