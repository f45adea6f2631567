/*
 * Screen for inviting users into a circle. startActivity puts the circle into the extras under
 * BUNDLE_CIRCLE, and getFragment passes those extras on as the fragment's arguments, where
 * circleId reads the circle back. componentInject wraps the container fragment in a
 * CircleInviteUserListPresenter with the application and setup injected.
 */
package com.ellevan.abcplus.modules.circle.invite

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.data.beans.CircleListBean
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter_MembersInjector

/**
 * 邀请好友加入圈子
 */
class CircleInviteUserListActivity : TSActivity<CircleInviteUserListPresenter, CircleInviteUserListFragment>() {

    companion object {
        const val BUNDLE_CIRCLE = "bundle_circle"

        fun startActivity(context: Context, circle: CircleListBean?) {
            val intent = Intent(context, CircleInviteUserListActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_CIRCLE, circle)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        // The container fragment serves as the presenter's view, so it must already exist when
        // this runs.
        val presenter = CircleInviteUserListPresenter(mContanierFragment)
        BasePresenter_MembersInjector.injectApplication(presenter, application)
        BasePresenter_MembersInjector.injectSetup(presenter)
        mPresenter = presenter
    }

    override fun getFragment(): CircleInviteUserListFragment {
        val fragment = CircleInviteUserListFragment()
        fragment.arguments = intent.extras
        return fragment
    }
}
