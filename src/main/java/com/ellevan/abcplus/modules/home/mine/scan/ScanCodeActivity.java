/*
 * Hosts the scan screen: it supplies a new ScanCodeFragment and injects its own presenter through
 * a freshly built component.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

public class ScanCodeActivity extends TSActivity<ScanCodePresenter, ScanCodeFragment> {

    @Override
    public ScanCodeFragment getFragment() {
        return new ScanCodeFragment();
    }

    @Override
    public void componentInject() {
        DaggerScanCodeComponent
                .builder()
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(new ScanCodePresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }
}
