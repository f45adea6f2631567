/*
 * Hosts the withdrawal fragment and, through the generated component, gives the activity a
 * presenter whose view is that fragment.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 提现
 */
public class WithdrawalsActivity extends TSActivity<WithDrawalsPresenter, WithdrawalsFragment> {

    @Override
    public void componentInject() {
        // The module wraps mContanierFragment as it stands at this call, and that object becomes
        // the presenter's view.
        DaggerWithdrawalsComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(new WithdrawalsPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public WithdrawalsFragment getFragment() {
        return WithdrawalsFragment.newInstance(getIntent().getExtras());
    }
}
