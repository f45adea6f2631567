/*
 * Hosts the invite-code screen: it creates a FillInviteCodeFragment from the launching intent's
 * extras, then builds the Dagger graph that hands that fragment, as the contract view, to the
 * presenter and injects it. The companion helper clears the activity stack through ActivityHandler
 * and opens HomeActivity.
 */
package com.ellevan.abcplus.modules.home.mine.invite.filinvitecode

import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.AuthBean
import com.ellevan.abcplus.data.beans.ThridInfoBean
import com.ellevan.abcplus.modules.home.HomeActivity
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.utils.ActivityHandler

class FillInviteCodeActivity : TSActivity<FillInviteCodePresenter, FillInviteCodeFragment>() {
    override fun componentInject() {
        // The cast requires the container fragment to already exist and implement
        // FillInviteCodeContract.View; otherwise it throws before injection happens.
        DaggerFillInviteCodeComponent.builder()
            .appComponent(AppApplication.AppComponentHolder.getComponent())
            .fillInviteCodePresenterModule(
                FillInviteCodePresenterModule(
                    mContanierFragment as FillInviteCodeContract.View
                )
            )
            .build()
            .inject(this)
    }

    override fun getFragment(): FillInviteCodeFragment {
        // Extras are passed on unchanged so the fragment can later forward them to
        // CompleteUserInfoActivity.
        return FillInviteCodeFragment.newInstance(intent.extras)
    }

    companion object {
        fun navigateToHome(context: Context, authBean: AuthBean, thridInfoBean: ThridInfoBean?) {
            // The stack is cleared before HomeActivity is started, so the new screen is never one
            // of those finished.
            ActivityHandler.getInstance().finishAllActivityEcepteCurrent()
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }
}
