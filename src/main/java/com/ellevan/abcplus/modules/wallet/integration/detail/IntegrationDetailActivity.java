/*
 * Hosts the coins bill list fragment and passes the launch intent's extras to it as its arguments.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import com.evratix.baseproject.base.TSActivity;

/**
 * 积分明细; the fragment injects its own presenter.
 */
public class IntegrationDetailActivity extends TSActivity<IntegrationDetailPresenter, IntegrationDetailListFragment> {

    @Override
    public void componentInject() {
    }

    @Override
    public IntegrationDetailListFragment getFragment() {
        // getExtras() is null when the intent carries no extras, and the fragment then gets null
        // arguments.
        return IntegrationDetailListFragment.newInstance(getIntent().getExtras());
    }
}
