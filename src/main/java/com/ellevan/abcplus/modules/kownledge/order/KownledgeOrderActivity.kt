/*
 * Hosts the knowledge order confirmation screen. The base activity takes its fragment from
 * getFragment, passing along the launching intent's extras. componentInject then builds a Dagger
 * component that gives the fragment, as the contract View, to the presenter module. Activity
 * results are passed on to the fragment so that screens it starts report back to it.
 */
package com.ellevan.abcplus.modules.kownledge.order

import android.content.Intent

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.kownledge.KownledgeOrderPresenterModule
import com.evratix.baseproject.base.TSActivity

class KownledgeOrderActivity : TSActivity<KownledgeOrderPresenter, KownledgeOrderFragment>() {
    /**
     * 使用 dargger2 注入，注入当前 fragment
     */
    override fun componentInject() {
        // The container fragment is cast to the contract View here, so it must implement that
        // interface and must already exist when injection runs.
        DaggerKownledgeOrderComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .kownledgeOrderPresenterModule(KownledgeOrderPresenterModule(mContanierFragment as KownledgeOrderContract.View))
                .build()
                .inject(this)
    }

    /**
     * 返回fragmewnt
     * @return fragment
     */
    override fun getFragment(): KownledgeOrderFragment {
        return KownledgeOrderFragment.newInstance(getIntent().extras)
    }

    fun doNothing(){

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }
}
