/*
 * Shows SettingsFragment as the activity's content fragment and injects its presenter through a
 * Dagger settings component built on the application-wide component.
 */
package com.ellevan.abcplus.modules.settings

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class SettingsActivity : TSActivity<SettingsPresenter, SettingsFragment>() {

    override fun getFragment(): SettingsFragment {
        return SettingsFragment.newInstance()
    }

    override fun componentInject() {
        // The container fragment becomes the presenter's view through SettingsPresenterModule.
        DaggerSettingsComponent.builder().appComponent(AppApplication.AppComponentHolder.getComponent()).settingsPresenterModule(SettingsPresenterModule(mContanierFragment)).build().inject(this)
    }

    fun onSettingsUpdated() {
    }

}
