/*
 * Screen that hosts FindPasswordFragment and, through componentInject, builds the find-password
 * component to supply its FindPasswordPresenter.
 */
package com.ellevan.abcplus.modules.password.findpassword;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class FindPasswordActivity extends TSActivity<FindPasswordPresenter, FindPasswordFragment> {

    /**
     * Uses the app-wide AppComponent and wraps mContanierFragment as the presenter's view, so the
     * presenter is tied to this activity's fragment.
     */
    @Override
    public void componentInject() {
        DaggerFindPasswordComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new FindPasswordPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public FindPasswordFragment getFragment() {
        return FindPasswordFragment.newInstance();
    }
}
