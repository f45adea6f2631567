/*
 * Supplies the withdrawal view given at construction, so the component can pass it to the
 * presenter.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals;

import dagger.Module;
import dagger.Provides;

@Module
public class WithdrawalsPresenterModule {
    public final WithdrawalsContract.View view;

    public WithdrawalsPresenterModule(WithdrawalsContract.View view) {
        this.view = view;
    }

    @Provides
    public WithdrawalsContract.View provideContractView() {
        return view;
    }
}
