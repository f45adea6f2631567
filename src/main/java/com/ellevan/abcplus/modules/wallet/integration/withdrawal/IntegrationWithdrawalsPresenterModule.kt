/*
 * Dagger module that exposes the view given to its constructor as the
 * IntegrationWithdrawalsContract.View binding.
 */
package com.ellevan.abcplus.modules.wallet.integration.withdrawal

import dagger.Module
import dagger.Provides

@Module
class IntegrationWithdrawalsPresenterModule (private val view: IntegrationWithdrawalsContract.View) {

    @Provides
    fun getView(): IntegrationWithdrawalsContract.View{
        return view
    }
}
