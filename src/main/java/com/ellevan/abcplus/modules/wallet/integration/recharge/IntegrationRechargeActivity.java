/*
 * Hosts IntegrationRechargeFragment with the launch extras as its arguments, and injects itself
 * through DaggerIntegrationRechargeComponent.
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 积分充值; the extras ("data": the coins config) go to the fragment.
 */
public class IntegrationRechargeActivity extends TSActivity<IntegrationRechargePresenter, IntegrationRechargeFragment> {

    @Override
    public void componentInject() {
        // mContanierFragment becomes the presenter's contract view, so the fragment must already
        // exist when componentInject runs.
        DaggerIntegrationRechargeComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new IntegrationRechargePresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public IntegrationRechargeFragment getFragment() {
        return IntegrationRechargeFragment.newInstance(getIntent().getExtras());
    }
}
