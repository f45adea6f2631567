/*
 * Dagger module holding a replaceable view reference. provideView is the only binding Dagger sees;
 * getView and setView are plain accessors.
 */
package com.ellevan.abcplus.modules.wallet.withdrawals.container

import dagger.Module
import dagger.Provides

@Module
class WalletIncomeModule(private var view: WalletIncomeContract.View) {

    fun getView(): WalletIncomeContract.View {
        return view
    }

    @Provides
    fun provideView(): WalletIncomeContract.View {
        return view
    }

    fun setView(view: WalletIncomeContract.View){
        this.view = view
    }
}
