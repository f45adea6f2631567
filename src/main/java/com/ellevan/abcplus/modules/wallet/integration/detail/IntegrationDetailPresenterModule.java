/*
 * Supplies the view passed at construction as IntegrationDetailContract.View, so a presenter built
 * in the same component gets that view as its root view.
 */
package com.ellevan.abcplus.modules.wallet.integration.detail;

import dagger.Module;
import dagger.Provides;

@Module
public class IntegrationDetailPresenterModule {
    public final IntegrationDetailContract.View view;

    public IntegrationDetailPresenterModule(IntegrationDetailContract.View view) {
        this.view = view;
    }

    @Provides
    public IntegrationDetailContract.View provideContractView() {
        return view;
    }
}
