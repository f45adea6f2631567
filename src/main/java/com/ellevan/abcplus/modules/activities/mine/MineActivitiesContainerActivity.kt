/*
 * Activity that hosts MineAcitvitiesViewPagerFragment and is typed with
 * ActivitiesContainerPresenter. componentInject is empty, so no injection happens here, and the
 * companion's startActivity launches it from any Context with a plain Intent.
 */
package com.ellevan.abcplus.modules.activities.mine

import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.modules.activities.container.ActivitiesContainerPresenter
import com.evratix.baseproject.base.TSActivity

class MineActivitiesContainerActivity : TSActivity<ActivitiesContainerPresenter, MineAcitvitiesViewPagerFragment>() {

    override fun componentInject() {

    }

    override fun getFragment(): MineAcitvitiesViewPagerFragment = MineAcitvitiesViewPagerFragment.newInstance()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, MineActivitiesContainerActivity::class.java))
        }
    }
}
