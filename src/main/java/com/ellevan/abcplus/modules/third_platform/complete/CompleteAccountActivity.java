/*
 * Hosts the account-completion screen: componentInject builds a Dagger component from the app-wide
 * component plus a module that wraps mContanierFragment as the contract view, and getFragment
 * passes the launching intent's extras to a new fragment.
 */
package com.ellevan.abcplus.modules.third_platform.complete;

import android.os.Bundle;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * @describe 第三方登陆后需要完善账号activity
 */

public class CompleteAccountActivity extends TSActivity<CompleteAccountPresenter, CompleteAccountFragment> {

    @Override
    public void componentInject() {
        DaggerCompleteAccountComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CompleteAccountPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public CompleteAccountFragment getFragment() {
        CompleteAccountFragment fragment = new CompleteAccountFragment();
        // getExtras returns null when the intent carried no extras, and withArguments receives it
        // unchanged.
        Bundle bundle = getIntent().getExtras();
        return fragment.withArguments(bundle);
    }

}
