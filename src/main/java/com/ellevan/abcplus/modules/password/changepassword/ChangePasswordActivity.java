/*
 * Hosts ChangePasswordFragment and wires it to its presenter: componentInject builds a component
 * whose module wraps the container fragment as the view, then injects this activity.
 */
package com.ellevan.abcplus.modules.password.changepassword;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class ChangePasswordActivity extends TSActivity<ChangePasswordPresenter, ChangePasswordFragment> {

    @Override
    public void componentInject() {

        DaggerChangePasswordComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new ChangePasswordPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }


    @Override
    public ChangePasswordFragment getFragment() {
        // Returns a new fragment on each call.
        return ChangePasswordFragment.newInstance();
    }
}
