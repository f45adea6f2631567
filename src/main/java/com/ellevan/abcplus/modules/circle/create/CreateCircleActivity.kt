/*
 * Hosts the circle form and wires its presenter by hand. componentInject builds
 * CreateCirclePresenter with the hosted fragment as its view, then fills in the application and
 * setup the presenter base needs. start opens the screen from any context.
 */
package com.ellevan.abcplus.modules.circle.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter_MembersInjector

/**
 * 创建圈子
 */
class CreateCircleActivity : TSActivity<CreateCirclePresenter, CreateCircleFragment>() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, CreateCircleActivity::class.java)
            // An activity started from a non-activity context needs a new task, or the platform
            // refuses to start it.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        val presenter = CreateCirclePresenter(mContanierFragment)
        BasePresenter_MembersInjector.injectApplication(presenter, application)
        BasePresenter_MembersInjector.injectSetup(presenter)
        // The presenter is handed over only after both injections are done.
        mPresenter = presenter
    }

    override fun getFragment(): CreateCircleFragment = CreateCircleFragment()
}
