/*
 * Declares the operations for reading, creating, editing and deleting activities and activity
 * categories, plus interest and join actions, with each result returned as an RxJava 1 Observable.
 */
package com.ellevan.abcplus.data.source.repository.i

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean
import com.evratix.baseproject.base.TSListFragment
import rx.Observable

interface IActivitiesRepository {

    /**
     * createActivity
     */
    fun createActivity(publishActivityRequestBean: PublishActivityRequestBean): Observable<ActivitiesBean>

    /**
     * editActivity
     */
    fun editActivity(id: Long, publishActivityRequestBean: PublishActivityRequestBean): Observable<ActivitiesBean>

    /**
     * Every filter defaults to null, offset to 0 and limit to TSListFragment.DEFAULT_PAGE_SIZE.
     * Kotlin does not let overrides redeclare defaults, so implementations inherit these values,
     * and changing one here changes every call that omits that argument.
     */
    fun getActivities(keyword: String? = null,
                      recommended: Int? = null,
                      categoryId: Int? = null,
                      area: String? = null,
                      offset: Int = 0,
                      limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
                      page: Int? = null,
                      ob: String? = null,
                      userId: Int? = null): Observable<List<ActivitiesBean>>

    /**
     * Unlike getActivities, limit defaults to null here rather than the page size.
     */
    fun getActivitiesCategories(keyword: String? = null,
                      offset: Int = 0,
                      limit: Int? = null): Observable<List<ActivitiesCategoryBean>>

    fun getActivity(id: Long): Observable<ActivitiesBean>

    fun getActivitiesCategory(id: Long): Observable<ActivitiesCategoryBean>

    /**
     * Returns Observable<Any>, so callers can only react to completion or error, not to a typed
     * result.
     */
    fun intrestActivity(id: Long): Observable<Any>

    fun wantJoinActivity(id: Long): Observable<Any>

    fun deleteActivity(id: Long): Observable<Any>
}
