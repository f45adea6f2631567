/*
 * Supplies the settings view given at construction to whichever dependency in the graph asks for
 * SettingsContract.View.
 */
package com.ellevan.abcplus.modules.settings

import dagger.Module
import dagger.Provides

@Module
class SettingsPresenterModule(private val mView: SettingsContract.View) {
    @Provides
    fun provideView(): SettingsContract.View = mView
}
