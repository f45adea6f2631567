/*
 * Screen hosting the video post list fragment; the presenter is wired in by Dagger.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class DynamicVideoListActivity : TSActivity<DynamicVideoListPresenter, DynamicVideoListFragment>() {

    override fun componentInject() {
        // The component gets the app-wide component and a module built around mContanierFragment,
        // then inject fills this activity's fields.
        DaggerDynamicVideoListPresenterComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(DynamicVideoListPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    override fun getFragment(): DynamicVideoListFragment = DynamicVideoListFragment()

    companion object {
        // Opens the screen with no extras, so the list needs no arguments.
        fun start(context: Context) {
            context.startActivity(Intent(context, DynamicVideoListActivity::class.java))
        }
    }
}
