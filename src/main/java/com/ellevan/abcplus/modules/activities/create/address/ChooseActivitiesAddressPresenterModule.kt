/*
 * Supplies the view given at construction so Dagger can inject it into the presenter.
 */
package com.ellevan.abcplus.modules.activities.create.address

import dagger.Module
import dagger.Provides

@Module
class ChooseActivitiesAddressPresenterModule(var mView: ChooseActivitiesAddressContract.View) {
    @Provides
    fun provideView(): ChooseActivitiesAddressContract.View {
        return mView
    }
}
