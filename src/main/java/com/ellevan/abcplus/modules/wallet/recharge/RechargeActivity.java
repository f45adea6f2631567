/*
 * Hosts the wallet recharge screen. It injects RechargePresenter through the screen's Dagger
 * component and shows a RechargeFragment built from the intent extras.
 */
package com.ellevan.abcplus.modules.wallet.recharge;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 充值
 */
public class RechargeActivity extends TSActivity<RechargePresenter, RechargeFragment> {

    @Override
    public void componentInject() {
        // The module wraps mContanierFragment as the view that RechargePresenter receives.
        DaggerRechargeComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setRechargePresenterModule(new RechargePresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public RechargeFragment getFragment() {
        return RechargeFragment.newInstance(getIntent().getExtras());
    }
}
