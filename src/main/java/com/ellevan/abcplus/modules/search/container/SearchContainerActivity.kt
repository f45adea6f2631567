/*
 * Opens the search screen. The caller's optional SearchModel travels as an intent extra, and
 * getFragment turns it into the body fragment that holds the search box, the history and the
 * result pages.
 */
package com.ellevan.abcplus.modules.search.container

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.ellevan.abcplus.data.beans.SearchModel
import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.i.IBasePresenter

/**
 * 搜索页。Opened without a kind it searches posts, news and activities.
 */
class SearchContainerActivity : TSActivity<IBasePresenter, SearchHistoryViewPagerContainerFragment>() {

    companion object {
        private const val EXTRA_TYPE = "search_type"

        @JvmStatic
        fun startSearchActivity(context: Context, type: SearchModel?) {
            val intent = Intent(context, SearchContainerActivity::class.java)
            intent.putExtra(EXTRA_TYPE, type)
            // A context that is not an Activity, such as the application, has no task to start
            // into, so Android needs FLAG_ACTIVITY_NEW_TASK there.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        @JvmStatic
        fun start(context: Context, type: SearchModel?) {
            startSearchActivity(context, type)
        }
    }

    override fun componentInject() {
    }

    /**
     * A missing or null extra reaches newInstance as null and is stored there as the number 0.
     */
    override fun getFragment(): SearchHistoryViewPagerContainerFragment =
            SearchHistoryViewPagerContainerFragment.newInstance(intent.getSerializableExtra(EXTRA_TYPE) as SearchModel?)
}
