/*
 * Dagger module that keeps the view passed to its constructor and supplies that same instance
 * whenever the graph needs the detail view.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.list_detail;

import dagger.Module;
import dagger.Provides;

@Module
public class WithdrawalsDetailPresenterModule {

    public WithdrawalsDetailConstract.View view;

    public WithdrawalsDetailPresenterModule(WithdrawalsDetailConstract.View view) {
        this.view = view;
    }

    @Provides
    public WithdrawalsDetailConstract.View provideWithdrawalsDetailConstractView(){
        return this.view;
    }
}
