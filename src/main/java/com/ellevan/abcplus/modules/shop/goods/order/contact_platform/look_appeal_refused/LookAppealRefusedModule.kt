/*
 * Dagger module that keeps the view given at construction and provides it as the contract view, so
 * the presenter can receive it through constructor injection.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import dagger.Module
import dagger.Provides

@Module
class LookAppealRefusedModule (mView: LookAppealRefusedContract.View) {
    private val mView: LookAppealRefusedContract.View

    init {
        this.mView = mView
    }

    @Provides
    fun provideView(): LookAppealRefusedContract.View{
        return this.mView
    }
}
