/*
 * Hands the contract view given at construction to the Dagger graph, here the detail fragment.
 */
package com.ellevan.abcplus.modules.activities.detail

import dagger.Module
import dagger.Provides

@Module
class ActivitiesDetailPresenterModule(private val view: ActivitiesDetailContract.View) {

    @Provides
    fun provideView(): ActivitiesDetailContract.View {
        return view
    }
}
