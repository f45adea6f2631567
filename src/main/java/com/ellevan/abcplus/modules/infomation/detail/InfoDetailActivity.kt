/*
 * Opens and hosts the news detail page. start puts the info into the intent extras, and
 * getFragment passes those extras to the detail fragment. componentInject then builds the detail
 * component around that fragment as the presenter's view. startInfoDetail filters out items
 * without an id.
 */
package com.ellevan.abcplus.modules.infomation.detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.evratix.baseproject.base.TSActivity

/**
 * 资讯详情
 */
class InfoDetailActivity : TSActivity<InfoDetailPresenter, InfoDetailFragment>() {

    companion object {
        const val BUNDLE_INFO = "bundle_info"

        @JvmStatic
        fun start(context: Context, info: InfoBean) {
            val intent = Intent(context, InfoDetailActivity::class.java)
            val bundle = Bundle()
            // The bean is cast to Parcelable so it fits putParcelable; a bean that does not
            // implement Parcelable throws ClassCastException here.
            bundle.putParcelable(BUNDLE_INFO, info as Parcelable)
            intent.putExtras(bundle)
            if (context !is Activity) {
                // A non-activity context has no task to join, so the activity is started in a new
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * Opens the news item; nothing happens for a missing one.
         */
        @JvmStatic
        fun startInfoDetail(context: Context, info: InfoBean?) {
            // A null info and an info with a null id both return without starting anything.
            if (info?.id != null) {
                start(context, info)
            }
        }
    }

    override fun componentInject() {
        // The module provides mContanierFragment as the view, so the fragment must be created
        // before this runs.
        DaggerInfoDetailComponent.builder()
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(InfoDetailPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    /**
     * The whole extras bundle, including BUNDLE_INFO, is handed to the fragment factory.
     */
    override fun getFragment(): InfoDetailFragment = InfoDetailFragment.newInstance(intent.extras)
}
