/*
 * Hosts a RewardFragment and wires its presenter through a new reward component.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import com.ellevan.abcplus.base.AppApplication;
import com.evratix.baseproject.base.TSActivity;

/**
 * 打赏页面
 */
public class RewardActivity extends TSActivity<RewardPresenter, RewardFragment> {

    @Override
    public void componentInject() {
        // The module receives whatever mContanierFragment holds at this moment.
        DaggerRewardComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .rewardPresenterModule(new RewardPresenterModule(mContanierFragment))
                .build()
                .inject(this);
    }

    @Override
    public RewardFragment getFragment() {
        // Passes the intent extras through unchanged; they are null when the launching intent
        // carried none.
        return RewardFragment.newInstance(getIntent().getExtras());
    }
}
