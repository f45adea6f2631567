/*
 * Keeps the mine View passed in and provides it as the MineContract.View binding.
 */
package com.ellevan.abcplus.modules.home.mine;

import dagger.Provides;

@dagger.Module
public class MinePresenterModule {
    public MineContract.View view;

    public MinePresenterModule(MineContract.View view) {
        this.view = view;
    }

    @Provides
    public MineContract.View provideMineContractView() {
        return this.view;
    }
}
