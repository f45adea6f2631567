/*
 * Opens the screen that shows the signed-in user's certification, with CertificationDetailFragment
 * as its body.
 */
package com.ellevan.abcplus.modules.certification.detail;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class CertificationDetailActivity extends TSActivity<CertificationDetailPresenter, CertificationDetailFragment> {

    @Override
    public void componentInject() {
        // The component takes the app component's bindings plus a module that wraps the fragment
        // as the view; inject(this) then fills the activity's injected members.
        DaggerCertificationDetailComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new CertificationDetailPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public CertificationDetailFragment getFragment() {
        return new CertificationDetailFragment();
    }
}
