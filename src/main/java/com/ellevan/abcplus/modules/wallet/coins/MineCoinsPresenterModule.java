/*
 * Module that supplies the single view given to its constructor wherever a
 * MineIntegrationContract.View is needed, such as the presenter built in DaggerMineCoinsComponent.
 */
package com.ellevan.abcplus.modules.wallet.coins;

import com.ellevan.abcplus.modules.wallet.integration.mine.MineIntegrationContract;

import dagger.Module;
import dagger.Provides;

@Module
public class MineCoinsPresenterModule {
    public MineIntegrationContract.View view;

    public MineCoinsPresenterModule(MineIntegrationContract.View view) {
        this.view = view;
    }

    @Provides
    public MineIntegrationContract.View provideView() {
        return view;
    }
}
