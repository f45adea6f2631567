/*
 * Hosts the question-creation screen, which can open plain, for a result, or with an existing
 * QABean to edit. The intent extras pass unchanged to CreateQAFragment. Dagger wiring uses that
 * fragment as the contract view, so the fragment must exist before componentInject runs.
 */
package com.ellevan.abcplus.modules.qa.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.qa.QABean
import com.evratix.baseproject.base.TSActivity

class CreateQAActivity : TSActivity<CreateQAPresenter, CreateQAFragment>() {

    companion object {
        /**
         * A requestCode of 0 means no result is wanted. Any other value requires context to be an
         * Activity, because the cast throws otherwise.
         */
        fun start(context: Context, requestCode: Int = 0) {
            val intent = Intent(context, CreateQAActivity::class.java)
            if (requestCode != 0) {
                (context as Activity).startActivityForResult(intent, requestCode)
            } else {
                context.startActivity(intent)
            }
        }

        fun startWithBean(context: Activity, qaBean: QABean, requestCode: Int) {
            val intent = Intent(context, CreateQAActivity::class.java)
            val bundle = Bundle()
            // The bean travels as a Parcelable under "bundle_qa", and getFragment hands the whole
            // extras bundle to the fragment.
            bundle.putParcelable("bundle_qa", qaBean)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun componentInject() {
        DaggerCreateQAComponent
                .builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setPresenterModule(CreateQAPresenterModule(mContanierFragment as CreateQAContract.View))
                .build()
                .inject(this)
    }

    override fun getFragment(): CreateQAFragment {
        val intent = intent
        return CreateQAFragment.newInstance(if (intent == null) null else intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 将回调转发给 Fragment
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // 不调用 super 的方法，交由 Fragment 处理返回
        mContanierFragment.onBackPressed()
    }
}
