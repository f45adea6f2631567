/*
 * Hosts the activities container screen: it supplies a new container fragment, builds the Dagger
 * component that injects this activity with that fragment as the presenter's view, and hands
 * activity results to the fragment.
 */
package com.ellevan.abcplus.modules.activities.container

import android.content.Intent

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class ActivitiesActivity : TSActivity<ActivitiesContainerPresenter, ActivitiesContainerFragment>() {
    override fun componentInject() {
        DaggerActivitiesContainerComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(ActivitiesContainerPresenterModule(mContanierFragment as ActivitiesMainContract.ContainerView))
                .build()
                .inject(this)
    }

    override fun getFragment(): ActivitiesContainerFragment {
        return ActivitiesContainerFragment()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The fragment starts the location picker through the activity's startActivityForResult,
        // so the result lands here and must be forwarded for the fragment to handle it.
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }
}
