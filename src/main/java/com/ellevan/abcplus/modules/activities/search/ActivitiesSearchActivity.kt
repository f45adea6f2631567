/*
 * Search screen that hosts SearchActivitiesNoCategoryListFragment, typed with
 * ActivitiesListPresenter. componentInject does nothing, and the fragment comes from its own
 * newInstance.
 */
package com.ellevan.abcplus.modules.activities.search

import com.ellevan.abcplus.modules.activities.list.ActivitiesListPresenter
import com.evratix.baseproject.base.TSActivity

/**
 * 活动搜索 Activity
 */
class ActivitiesSearchActivity : TSActivity<ActivitiesListPresenter, SearchActivitiesNoCategoryListFragment>() {

    override fun componentInject() {

    }

  override fun getFragment(): SearchActivitiesNoCategoryListFragment {
    return SearchActivitiesNoCategoryListFragment.Companion.newInstance()
  }
}
