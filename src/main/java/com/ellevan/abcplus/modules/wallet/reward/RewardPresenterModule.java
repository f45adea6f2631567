/*
 * Dagger module that holds the reward view and provides it for RewardPresenter's constructor.
 */
package com.ellevan.abcplus.modules.wallet.reward;

import dagger.Module;
import dagger.Provides;

@Module
public class RewardPresenterModule {
    public final RewardContract.View view;

    public RewardPresenterModule(RewardContract.View view) {
        this.view = view;
    }

    @Provides
    public RewardContract.View provideRewardContractView() {
        return view;
    }
}
