/*
 * Gives the activity screens one place to create, edit, delete, list and look up activities and
 * their categories, to mark interest or a wish to join, and to read those logs. Every method
 * passes its arguments unchanged to the same-named call on the activities client and returns that
 * Observable after onMain. Nothing is cached, mapped or checked here.
 */
package com.ellevan.abcplus.data.source.repository

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesUserBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean
import com.ellevan.abcplus.data.source.remote.ServiceManager
import com.ellevan.abcplus.data.source.repository.i.IActivitiesRepository

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Activities over serviceManager.activitiesClient. Requests run on Schedulers.io() and deliver on
 * the Android main thread.
 */
class ActivitiesRepository @Inject constructor(serviceManager: ServiceManager) : IActivitiesRepository {
    /**
     * Read once at construction, so this repository keeps the client it saw then for its whole
     * life.
     */
    private val activitiesClient = serviceManager.activitiesClient

    /**
     * Operators a caller chains onto the result run on the main thread, because observeOn is
     * applied last.
     */
    private fun <T> Observable<T>.onMain(): Observable<T> =
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    override fun createActivity(publishActivityRequestBean: PublishActivityRequestBean): Observable<ActivitiesBean> =
            activitiesClient.createActivity(publishActivityRequestBean).onMain()

    override fun editActivity(id: Long, publishActivityRequestBean: PublishActivityRequestBean): Observable<ActivitiesBean> =
            activitiesClient.editActivity(id, publishActivityRequestBean).onMain()

    /**
     * offset is the only paging argument that cannot be null; limit, page, the filters and userId
     * go to the client as given, null included.
     */
    override fun getActivities(keyword: String?, recommended: Int?, categoryId: Int?, area: String?, offset: Int,
                               limit: Int?, page: Int?, ob: String?, userId: Int?): Observable<List<ActivitiesBean>> =
            activitiesClient.getActivities(keyword, recommended, categoryId, area, offset, limit, page, ob, userId).onMain()

    override fun getActivitiesCategories(keyword: String?, offset: Int, limit: Int?): Observable<List<ActivitiesCategoryBean>> =
            activitiesClient.getActivitiesCategories(keyword, offset, limit).onMain()

    override fun getActivity(id: Long): Observable<ActivitiesBean> = activitiesClient.getActivity(id).onMain()

    override fun getActivitiesCategory(id: Long): Observable<ActivitiesCategoryBean> =
            activitiesClient.getActivitiesCategory(id).onMain()

    override fun intrestActivity(id: Long): Observable<Any> = activitiesClient.intrestActivity(id).onMain()

    /**
     * Declared without override, like the two log queries below, so it is not part of
     * IActivitiesRepository and can only be called through a reference typed as this class.
     */
    fun cancelIntrestActivity(id: Long): Observable<Any> = activitiesClient.cancelIntrestActivity(id).onMain()

    override fun wantJoinActivity(id: Long): Observable<Any> = activitiesClient.wantJoinActivity(id).onMain()

    override fun deleteActivity(id: Long): Observable<Any> = activitiesClient.deleteActivity(id).onMain()

    fun getWangJoinLogs(userId: Long?, eventId: Long?, offset: Int, limit: Int?, with: String?): Observable<List<ActivitiesUserBean>> =
            activitiesClient.getWangJoinLogs(userId, eventId, offset, limit, with).onMain()

    fun getInterestedLogs(userId: Long?, eventId: Long?, offset: Int, limit: Int?, with: String?): Observable<List<ActivitiesUserBean>> =
            activitiesClient.getInterestedLogs(userId, eventId, offset, limit, with).onMain()
}
