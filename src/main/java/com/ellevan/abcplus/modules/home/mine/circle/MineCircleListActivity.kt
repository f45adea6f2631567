package com.ellevan.abcplus.modules.home.mine.circle

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.data.beans.CircleCategoryBean
import com.ellevan.abcplus.modules.circle.main.CircleListFragment
import com.ellevan.abcplus.modules.circle.main.CircleListPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * 我的圈子：the circles a user joined (the server's "join" list). The shop opens it when a good
 * asks its buyer to share a circle's topic; the list fragment makes its own presenter.
 */
class MineCircleListActivity : TSActivity<CircleListPresenter, CircleListFragment>() {

    companion object {
        const val BUNDLE_IS_SHARE_TOPIC = "bundle_is_share_topic"
        const val BUNDLE_USER_ID = "bundle_user_id"

        @JvmStatic
        fun start(context: Context, isShareTopic: Boolean, userId: Long) {
            val intent = Intent(context, MineCircleListActivity::class.java)
            intent.putExtra(BUNDLE_IS_SHARE_TOPIC, isShareTopic)
            intent.putExtra(BUNDLE_USER_ID, userId)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
    }

    override fun getFragment(): CircleListFragment = CircleListFragment.newInstance("join", CircleCategoryBean())
}
