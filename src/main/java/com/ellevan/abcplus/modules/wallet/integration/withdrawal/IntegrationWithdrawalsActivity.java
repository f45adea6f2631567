/*
 * Hosts the coins withdrawal screen. It builds the screen's Dagger component and creates the
 * fragment that does the work.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 积分提取; the extras ("data": the coins config) go to the fragment.
 */
public class IntegrationWithdrawalsActivity extends TSActivity<IntegrationWithdrawalsPresenter, IntegrationWithdrawalsFragment> {

    @Override
    public void componentInject() {
        // The app component supplies the shared bindings, and the module gets mContanierFragment
        // as the presenter's view. inject(this) then wires the presenter into this activity.
        DaggerIntegrationWithdrawalsComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new IntegrationWithdrawalsPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public IntegrationWithdrawalsFragment getFragment() {
        // The intent extras become the fragment's arguments unchanged. With no extras, the
        // arguments are null.
        return IntegrationWithdrawalsFragment.newInstance(getIntent().getExtras());
    }
}
