/*
 * Screen hosting the bind-old-account fragment, which injects its presenter through a component
 * built on the app-wide component.
 */
package com.ellevan.abcplus.modules.third_platform.bind;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class BindOldAccountActivity extends TSActivity<BindOldAccountPresenter,BindOldAccountFragment> {

    @Override
    public void componentInject() {
        // mContanierFragment becomes the presenter's view, so it must be set before injection
        // runs, because the module's provider rejects null.
        DaggerBindOldAccountComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .bindOldAccountPresenterModule(new BindOldAccountPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public BindOldAccountFragment getFragment() {
        return BindOldAccountFragment.newInstance(getIntent().getExtras());
    }
}
