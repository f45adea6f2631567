/*
 * Hosts the user view-pager fragment, which is built from the launching intent's extras. start()
 * is the entry point and puts the activity id into those extras under bundle_source_id.
 */
package com.ellevan.abcplus.modules.activities.detail.users

import android.content.Context
import android.content.Intent

import com.ellevan.abcplus.modules.activities.container.ActivitiesContainerPresenter
import com.evratix.baseproject.base.TSActivity

class ActivitiesUserActivity : TSActivity<ActivitiesContainerPresenter, AcitvitiesUserViewPagerFragment>() {

    /**
     * No Dagger injection happens for this screen.
     */
    override fun componentInject() {}

    override fun getFragment(): AcitvitiesUserViewPagerFragment {
        // The whole extras bundle from start() goes to the fragment as-is, so the source id
        // reaches it with no copying here.
        return AcitvitiesUserViewPagerFragment.newInstance(intent.extras)
    }

    companion object {
        fun start(context: Context, activitiesId: Int) {
            val intent = Intent(context, ActivitiesUserActivity::class.java)
            intent.putExtra("bundle_source_id", activitiesId)
            context.startActivity(intent)
        }
    }
}
