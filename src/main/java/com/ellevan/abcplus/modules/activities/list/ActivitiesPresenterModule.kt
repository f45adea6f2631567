/*
 * Hands the view passed to its constructor to Dagger as ActivitiesListContract.View, which
 * ActivitiesListPresenter's injected constructor needs.
 */
package com.ellevan.abcplus.modules.activities.list

import dagger.Module
import dagger.Provides

@Module
class ActivitiesPresenterModule(var mContract: ActivitiesListContract.View) {

    @Provides
    fun provideView(): ActivitiesListContract.View {
        return mContract
    }
}
