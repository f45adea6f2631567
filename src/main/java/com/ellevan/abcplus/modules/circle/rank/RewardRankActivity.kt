/*
 * Screen for a circle's reward rank. The starter puts the circle id into the extras as a long, and
 * getFragment passes those extras on as the fragment's arguments. componentInject wraps the
 * container fragment in a RewardRankPresenter with the application and setup injected.
 */
package com.ellevan.abcplus.modules.circle.rank

import android.content.Context
import android.content.Intent
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter_MembersInjector

/**
 * 赞赏榜: who rewarded a circle, most coins first.
 */
class RewardRankActivity : TSActivity<RewardRankPresenter, RewardRankFragment>() {

    companion object {
        const val BUNDLE_CIRCLE_ID = "bundle_circle_id"

        @JvmStatic
        fun startRewardRankActivity(context: Context, circleId: Long?) {
            val intent = Intent(context, RewardRankActivity::class.java)
            // A null id is stored as 0, so the extra under this key is always a long.
            intent.putExtra(BUNDLE_CIRCLE_ID, circleId ?: 0L)
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        val presenter = RewardRankPresenter(mContanierFragment)
        BasePresenter_MembersInjector.injectApplication(presenter, application)
        BasePresenter_MembersInjector.injectSetup(presenter)
        mPresenter = presenter
    }

    override fun getFragment(): RewardRankFragment {
        val fragment = RewardRankFragment()
        fragment.arguments = intent.extras
        return fragment
    }
}
