/*
 * Hosts InvitePicFragment and ties the activity lifecycle into the Umeng share policy. Activity
 * results are forwarded to the policy after the default handling, and the policy's onDestroy runs
 * before the activity's own. attachBaseContext wraps the incoming context with ViewPump, and skips
 * the super call entirely when that context is null.
 */
package com.ellevan.abcplus.modules.home.mine.invite

import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.modules.home.mine.MinePresenter
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import io.github.inflationx.viewpump.ViewPumpContextWrapper

class InvitePicActivity : TSActivity<MinePresenter, InvitePicFragment>() {

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UmengSharePolicyImpl.onActivityResult(
            requestCode,
            resultCode,
            data,
            this
        )
    }

    override fun getFragment(): InvitePicFragment {
        return  InvitePicFragment()
    }

    override fun onDestroy() {
        UmengSharePolicyImpl.onDestroy(this)
        super.onDestroy()
    }

    fun setupListeners() {
    }
    override fun componentInject() {
    }
    override fun attachBaseContext(newBase: Context?) {
        newBase?.let { super.attachBaseContext(ViewPumpContextWrapper.wrap(it)) }
    }
}
