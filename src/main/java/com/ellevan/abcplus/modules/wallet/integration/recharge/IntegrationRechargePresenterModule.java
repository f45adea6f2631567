/*
 * Dagger module that holds the coins recharge view and provides it for the presenter's constructor
 * through provideContractView().
 */
package com.ellevan.abcplus.modules.wallet.integration.recharge;

import dagger.Module;
import dagger.Provides;

@Module
public class IntegrationRechargePresenterModule {
    public final IntegrationRechargeContract.View view;

    public IntegrationRechargePresenterModule(IntegrationRechargeContract.View view) {
        this.view = view;
    }

    @Provides
    public IntegrationRechargeContract.View provideContractView() {
        return view;
    }
}
