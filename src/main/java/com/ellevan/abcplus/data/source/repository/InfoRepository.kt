/*
 * Thin Kotlin facade for information items. The info client is read once from the ServiceManager
 * at construction. Each public method forwards its arguments unchanged to the client call of the
 * same name and then threads the result through onMain. The listing, detail, delete, collect and
 * like calls share that one client and add no state or defaults, so every filter, nulls included,
 * reaches the client exactly as the caller passed it.
 */
package com.ellevan.abcplus.data.source.repository

import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.data.source.remote.ServiceManager

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Information over serviceManager.infoClient. Requests run on Schedulers.io() and deliver on the
 * Android main thread.
 */
class InfoRepository @Inject constructor(serviceManager: ServiceManager) {
    private val infoClient = serviceManager.infoClient

    /**
     * A private extension keeps the scheduler pair in one place. The chain stays cold, so a
     * request starts only when someone subscribes.
     */
    private fun <T> Observable<T>.onMain(): Observable<T> =
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun getInfoList(id: String?, author: Long?, category: String?, keyword: String?, tag: String?,
                    offset: Int, limit: Int?, order: String?, trashed: String?, with: String?,
                    recommend: Int?, audit: Int?, filter: String?): Observable<List<InfoBean>> =
            infoClient.getInfoList(id, author, category, keyword, tag, offset, limit, order, trashed, with,
                    recommend, audit, filter).onMain()

    fun getInfoDetail(id: Long, with: String?): Observable<InfoBean> = infoClient.getInfoDetail(id, with).onMain()

    fun deleteInfo(id: Long): Observable<Any> = infoClient.deleteInfo(id).onMain()

    fun collectInfo(id: Long): Observable<Any> = infoClient.collectInfo(id).onMain()

    fun cancelCollectInfo(id: Long): Observable<Any> = infoClient.cancelCollectInfo(id).onMain()

    fun likeInfo(id: Long): Observable<Any> = infoClient.likeInfo(id).onMain()

    fun cancelLikeInfo(id: Long): Observable<Any> = infoClient.cancelLikeInfo(id).onMain()
}
