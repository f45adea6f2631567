/*
 * Hosts ShareVideoQrFragment as a TSActivity screen with a ViewPump-wrapped context, and relays
 * its destroy and activity-result events to UmengSharePolicyImpl so the share SDK sees them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.share

import android.content.Context
import android.content.Intent

import com.ellevan.abcplus.modules.home.mine.MinePresenter
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

import io.github.inflationx.viewpump.ViewPumpContextWrapper

class ShareVideoQrActivity : TSActivity<MinePresenter, ShareVideoQrFragment>() {

    /*
    重写 attachBaseContext
     */
    public override fun attachBaseContext(newBase: Context?) {
        // A null base context is never attached, because super is only called inside let.
        newBase?.let { super.attachBaseContext(ViewPumpContextWrapper.wrap(it)) }
    }

    override fun componentInject() {

    }

    override fun getFragment(): ShareVideoQrFragment = ShareVideoQrFragment()

    public override fun onDestroy() {
        // 页面销毁前调用
        UmengSharePolicyImpl.onDestroy(this)
        super.onDestroy()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the share policy only after the base class has handled them.
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
    }
}
