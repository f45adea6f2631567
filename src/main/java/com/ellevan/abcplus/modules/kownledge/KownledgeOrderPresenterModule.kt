/*
 * Dagger module that supplies the view passed to its constructor wherever
 * KownledgeOrderContract.View is injected.
 */
package com.ellevan.abcplus.modules.kownledge

import com.ellevan.abcplus.modules.kownledge.order.KownledgeOrderContract
import dagger.Module
import dagger.Provides

@Module
class KownledgeOrderPresenterModule(val view: KownledgeOrderContract.View) {

    @Provides
    fun provideView(): KownledgeOrderContract.View {
        return view
    }
}
