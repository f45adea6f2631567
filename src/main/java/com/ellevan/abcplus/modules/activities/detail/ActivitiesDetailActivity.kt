/*
 * Opens and hosts the detail screen for one ActivitiesBean. The static starter stops when
 * TSTouristUtils.handleActivityTourist(true) returns true, when the bean is null, or when
 * PageManager.checkPreviousActivity reports a matching earlier screen; otherwise it puts the bean
 * in the extras under "bundle_activity_data". getFragment passes those extras to the fragment.
 * componentInject then builds the Dagger graph with mContanierFragment as the contract view, so
 * the presenter it creates talks to that same fragment.
 */
package com.ellevan.abcplus.modules.activities.detail

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.Bundle
import android.view.WindowManager

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.modules.personal_center.PageManager
import com.ellevan.abcplus.utils.TSTouristUtils
import com.zhiqi.liuhaitools.LiuhaiScreenTools
import com.evratix.baseproject.base.TSActivity
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl

class ActivitiesDetailActivity: TSActivity<ActivitiesDetailPresenter,ActivitiesDetailFragment>() {

    companion object {
        fun startActivitiesDetailActivity(context: Context,activitiesBean: ActivitiesBean?){
            if (TSTouristUtils.handleActivityTourist(true)) return
            if (activitiesBean == null) return
            val checkPrev = PageManager.checkPreviousActivity(ActivitiesDetailActivity::class.java) { activity ->
                val activityId = activitiesBean.id
                // Matches only when the id is positive and equals the id of the bean stored in the
                // earlier screen's intent, so a bean with id 0 never matches and always opens a
                // new screen.
                if (activityId > 0 && activityId == activity.intent?.getParcelableExtra<ActivitiesBean>("bundle_activity_data")?.id){
                    true
                } else false
            }
            if (checkPrev) return
            val intent = Intent(context,ActivitiesDetailActivity::class.java)
            val bundle = Bundle()
            // The key must be the same one that the predicate above reads from earlier screens.
            bundle.putParcelable("bundle_activity_data",activitiesBean)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }

    override fun componentInject() {
        DaggerActivitiesDetailComponent
                .builder()
                .appComponent(AppApplication.AppComponentHolder.getComponent())
                .module(ActivitiesDetailPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    override fun getFragment(): ActivitiesDetailFragment {
        return ActivitiesDetailFragment.newInstance(intent.extras)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 分享注册回调
        UmengSharePolicyImpl.onActivityResult(requestCode, resultCode, data, this)
        // Sends the result to the share handler first and then to the hosted fragment.
        mContanierFragment.onActivityResult(requestCode,resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The translucent format and adjust-resize input mode apply to the whole window, and the
        // keyboard stays hidden on entry. Notch fitting runs only on API 28 (P) and above.
        window.setFormat(PixelFormat.TRANSLUCENT)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LiuhaiScreenTools.getInstance().fitNotchScreen(window, this)
        }
    }

}
