/*
 * Hosts the mention picker: a fragment starts it for a result, and the user tapped in
 * AtUserFragment returns to that fragment as a Parcelable extra under BUNDLE_AT_USER.
 */
package com.ellevan.abcplus.modules.aaaat

import android.content.Intent
import androidx.fragment.app.Fragment
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter_MembersInjector

/**
 * Picks a user to mention (@) in a comment; the user comes back under BUNDLE_AT_USER.
 */
class AtUserActivity : TSActivity<AtUserPresenter, AtUserFragment>() {

    companion object {
        const val BUNDLE_AT_USER = "at_user"
        /**
         * The request code the picked user comes back under, in the starting fragment's
         * onActivityResult.
         */
        const val REQUEST_AT_USER = 3000

        @JvmStatic
        fun startAtUserActivity(fragment: Fragment) {
            fragment.startActivityForResult(Intent(fragment.context, AtUserActivity::class.java), REQUEST_AT_USER)
        }
    }

    /**
     * Builds the presenter by hand over the container fragment and runs the members injector on it
     * before it becomes mPresenter.
     */
    override fun componentInject() {
        val presenter = AtUserPresenter(mContanierFragment)
        BasePresenter_MembersInjector.injectApplication(presenter, application)
        BasePresenter_MembersInjector.injectSetup(presenter)
        mPresenter = presenter
    }

    override fun getFragment(): AtUserFragment = AtUserFragment()
}
