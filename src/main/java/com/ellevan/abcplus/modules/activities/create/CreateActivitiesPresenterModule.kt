/*
 * Dagger module that hands the given view to the presenter's constructor.
 */
package com.ellevan.abcplus.modules.activities.create

import dagger.Module
import dagger.Provides

@Module
class CreateActivitiesPresenterModule(var mView: CreateActivitiesContract.View) {

    @Provides
    fun provideView(): CreateActivitiesContract.View {
        return mView
    }
}
