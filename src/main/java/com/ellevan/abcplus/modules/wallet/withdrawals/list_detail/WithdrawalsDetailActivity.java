/*
 * Hosts the withdrawals detail list in a TSActivity and hands it a new WithdrawalsDetailFragment
 * each time getFragment() is called.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import com.evratix.baseproject.base.TSActivity;

public class WithdrawalsDetailActivity extends TSActivity<WithdrawalsDetailPresenter, WithdrawalsDetailFragment> {

    @Override
    public void componentInject() {

    }

    @Override
    public WithdrawalsDetailFragment getFragment() {
        return WithdrawalsDetailFragment.newInstance();
    }
}
