/*
 * Dagger module that exposes the view given at construction as the RechargeContract.View binding.
 */
package com.ellevan.abcplus.modules.wallet.recharge

import dagger.Module
import dagger.Provides

@Module
class RechargePresenterModule (private val view: RechargeContract.View) {

    @Provides
    fun getView(): RechargeContract.View{
        return view
    }
}
