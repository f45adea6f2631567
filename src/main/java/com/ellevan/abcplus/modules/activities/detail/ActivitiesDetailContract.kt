/*
 * Sets the MVP contract for the activity detail screen. The presenter receives user actions keyed
 * by activity id or by the whole bean, and reports outcomes back through the view's success
 * callbacks and onResponseError. The view also exposes its current bean, the info WebView and that
 * view's height, and a layout inflater, so the presenter can build share content from them.
 */
package com.ellevan.abcplus.modules.activities.detail

import android.graphics.Bitmap

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.tencent.smtt.sdk.WebView
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView

import java.util.ArrayList

interface ActivitiesDetailContract {

    interface View: IBaseView<Presenter> {

        fun updateActivityWantJoin(activityId: Long)

        fun activityHasBeDeleted()

        fun handleIntrestSuccess()

        fun onResponseError(throwable: Throwable)

        fun sendDynamicCommentSuccess()

        fun deleteDynamicCommentSuccess()

        /**
         * The intrested flag is the state the interest button should show.
         */
        fun enableIntrestButton(intrested: Boolean)

        fun deleteActivitySuccesss()

        fun updateActivities(data: ActivitiesBean)

        /**
         * Non-null return type, so the view must already hold a bean when the presenter asks for
         * it.
         */
        fun getCurrentActivity(): ActivitiesBean

        fun getWebInfoView(): WebView

        fun getInfoWebViewHeight(): Float

        /**
         * Inflates the share card, which is never attached to the screen.
         */
        val localLayoutInflater: android.view.LayoutInflater

        fun deleteActivities()

        fun editActivities()

        fun reportActivities()

    }

    interface Presenter: IBaseTouristPresenter {

        fun wantJoinActivity(activitiesId: Long)

        fun handleIntrest(mActivitiesBean: ActivitiesBean)

        fun updateCurrentActivities(activitesId: Long)

        fun deleteActivity(mActivitiesBean: ActivitiesBean)

        /**
         * infoImgBitmap may be null, so share must work without a rendered info image; snaps
         * carries extra share items.
         */
        fun share(mActivitiesBean: ActivitiesBean, infoImgBitmap: Bitmap?, snaps: ArrayList<UmengSharePolicyImpl.ShareBean>)
    }
}
