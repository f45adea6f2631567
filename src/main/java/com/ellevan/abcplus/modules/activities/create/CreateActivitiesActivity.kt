/*
 * Hosts the screen for creating or editing an activity. The activity builds its Dagger component
 * around the hosting fragment, which serves as the presenter's view. Results and back presses are
 * forwarded to that fragment. The companion starters choose the mode: start adds no extras, while
 * startForEdit puts the existing bean under "bundle_activities" and always asks for a result.
 */
package com.ellevan.abcplus.modules.activities.create

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.evratix.baseproject.base.TSActivity

class CreateActivitiesActivity : TSActivity<CreateActivitiesPresenter, CreateActivitiesFragment>() {

    /**
     * Reads mContanierFragment, so the fragment must already be set before this runs, and the cast
     * fails unless it implements CreateActivitiesContract.View.
     */
    override fun componentInject() {
        DaggerCreateActivitiesComponent.builder()
                .setAppComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(CreateActivitiesPresenterModule(mContanierFragment as CreateActivitiesContract.View))
                .build().inject(this)
    }

    fun onPlaceholder() {

    }

    /**
     * Intent extras are passed straight through, so in edit mode the fragment receives the
     * "bundle_activities" parcel.
     */
    override fun getFragment() = CreateActivitiesFragment.newInstance(intent?.extras)

    companion object {

        fun start(context: Context, resultCode: Int = 0) {
            val intent = Intent(context, CreateActivitiesActivity::class.java)
            // A nonzero value is used as the request code and needs an Activity context, because
            // the cast throws otherwise; the default 0 starts without waiting for a result.
            if (resultCode != 0) {
                (context as Activity).startActivityForResult(intent, resultCode)
            } else {
                context.startActivity(intent)
            }
        }

        fun startForEdit(context: Activity, activitiesBean: ActivitiesBean, resultCode: Int) {
            val intent = Intent(context, CreateActivitiesActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("bundle_activities", activitiesBean)
            intent.putExtras(bundle)
            context.startActivityForResult(intent, resultCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mContanierFragment.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // super is not called, so leaving the screen is left entirely to the fragment.
        mContanierFragment.onBackPressed()
    }

}
