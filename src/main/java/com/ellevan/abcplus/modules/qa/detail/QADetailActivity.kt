/*
 * Hosts the question detail screen for one question id. startById can return without opening
 * anything: it stops early when the tourist check or the earlier-instance check returns true.
 * Otherwise it starts a new instance with the id in the extras, and getFragment forwards those
 * extras to QADetailContainerFragment. The container fragment also serves as the contract view for
 * injection, and activity results reach the share policy before the fragment.
 */
package com.ellevan.abcplus.modules.qa.detail

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.personal_center.PageManager
import com.ellevan.abcplus.utils.TSTouristUtils
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

class QADetailActivity : TSActivity<QADetailContanerPresenter, QADetailContainerFragment>() {
    companion object {
        fun startById(context: Context, qaId: Int) {
            // A true result from the tourist check ends the call without starting anything.
            if (TSTouristUtils.handleActivityTourist(true)) {
                return
            }
            // 判断是否回退到该 activity
            if (PageManager.checkPreviousActivity(QADetailActivity::class.java) {
                    // An earlier instance matches only if its intent carries the same id. A
                    // missing intent or extra reads as -1, so a qaId of -1 would match such an
                    // instance.
                    qaId == (it.intent?.getIntExtra("bundle_qa_data_id", -1) ?: -1)
                }) {
                return
            }
            val intent = Intent(context, QADetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt("bundle_qa_data_id", qaId)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }

    override fun componentInject() {
        DaggerQADetailConaterComponent
                .newBuilder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .presenterModule(QADetailContaerPresenterModule(mContanierFragment as QADetailContanerContract.View))
                .build()
                .inject(this)
    }

    override fun getFragment(): QADetailContainerFragment {
        val intent = intent
        return QADetailContainerFragment.newInstance(if (intent == null) null else intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The notch fitting runs only on API 28 (P) and later, after super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }
}
