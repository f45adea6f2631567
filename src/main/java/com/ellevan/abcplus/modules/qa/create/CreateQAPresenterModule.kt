/*
 * Supplies the Dagger graph with the view instance it was constructed with.
 */
package com.ellevan.abcplus.modules.qa.create

import dagger.Module
import dagger.Provides

@Module
class CreateQAPresenterModule(var mView : CreateQAContract.View) {
    @Provides
    @JvmName("provideContractView\$app_release")
    fun provideContractView() : CreateQAContract.View = mView
}
