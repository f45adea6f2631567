/*
 * A Dagger module that supplies the VIP view given to its constructor.
 */
package com.ellevan.abcplus.modules.home.mine.vip

import dagger.Module
import dagger.Provides

@Module
class VipPresenterModule(val mView: VipContract.View) {

    @Provides
    fun provideView(): VipContract.View {
        return mView
    }
}
