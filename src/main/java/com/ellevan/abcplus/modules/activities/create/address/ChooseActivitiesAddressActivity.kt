/*
 * Hosts the address-picking fragment and passes lifecycle events to it. Dependencies are injected
 * with the fragment as the presenter's view, and back presses and new intents go to the fragment.
 * start launches the screen for a result.
 */
package com.ellevan.abcplus.modules.activities.create.address

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

class ChooseActivitiesAddressActivity : TSActivity<ChooseActivitiesAddressPresenter, ChooseActivitiesAddressFragment>() {


    override fun componentInject() {
        // The module is built from mContanierFragment, so the fragment must already exist when
        // this runs.
        DaggerChooseActivitiesAddressComponent.builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .module(ChooseActivitiesAddressPresenterModule(mContanierFragment as ChooseActivitiesAddressContract.View))
                .build().inject(this)
    }

    override fun getFragment(): ChooseActivitiesAddressFragment {
        // The launching extras become the fragment's arguments, which is where it reads AREA_EXTRA
        // and ADDRESS_EXTRA.
        return ChooseActivitiesAddressFragment.newInstance(intent.extras)
    }

    override fun onBackPressed() {
        mContanierFragment.onBackPressed()
    }

    /**
     * The fragment merges bundle_goods_address from the new intent into its address; intents
     * without that extra change nothing.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        (mContanierFragment as ChooseActivitiesAddressFragment).handleNewIntent(intent)
    }

    companion object {

        /**
         * Null or empty extras are left out, so the fragment treats them as absent; context must
         * be an Activity or the cast throws.
         */
        fun start(context: Context, area: String?, address: String?, code: Int) {
            val intent = Intent(context, ChooseActivitiesAddressActivity::class.java)
            intent.putExtra("bundle_request_code", code)
            if (!area.isNullOrEmpty()) {
                intent.putExtra(AREA_EXTRA, area)
            }
            if (!address.isNullOrEmpty()) {
                intent.putExtra(ADDRESS_EXTRA, address)
            }
            (context as Activity).startActivityForResult(intent, code)
        }

        const val AREA_EXTRA = "bundle_activity_area";
        const val ADDRESS_EXTRA = "bundle_activity_address";
    }
}
