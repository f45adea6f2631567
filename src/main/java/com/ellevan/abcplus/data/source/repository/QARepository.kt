package com.ellevan.abcplus.data.source.repository

import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean
import com.ellevan.abcplus.data.source.remote.QAClient
import com.evratix.baseproject.base.TSListFragment

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Q&A over the QAClient, which is set by field injection after construction. Requests run on
 * Schedulers.io() and deliver on the Android main thread.
 */
class QARepository @Inject constructor() {

    @Inject
    lateinit var qaClient: QAClient

    private fun <T> Observable<T>.onMain(): Observable<T> =
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * check is sent as "liked" (whether the user liked each item); favorites "only_favorited"
     * keeps the user's favorites; userId keeps one author's questions.
     */
    fun getQAList(keyword: String? = null,
                  check: String? = null,
                  favorites: String? = null,
                  userId: Long? = null,
                  offset: Int = 0,
                  limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
                  sort: String? = "created_at desc"): Observable<List<QABean>> =
            qaClient.getQAs(null, userId, null, null, null, keyword, check, favorites, null, offset, limit, sort,
                    "author.verification", image_rule = null).onMain()

    fun getQA(id: Int): Observable<QABean> = qaClient.getQAyId(id).onMain()

    fun publishQA(body: QACreatReqeustBean): Observable<QABean> = qaClient.createQA(body).onMain()

    fun updateQA(id: Int, body: QACreatReqeustBean): Observable<QABean> = qaClient.editQA(id, body).onMain()

    /** The body marks the question as deleted, so this is an edit. */
    fun deleteQA(id: Int, body: QACreatReqeustBean): Observable<QABean> = qaClient.editQA(id, body).onMain()

    fun addFavorite(id: Int): Observable<Any> = qaClient.collect(id).onMain()

    fun removeFavorite(id: Int): Observable<Any> = qaClient.delCollect(id).onMain()
}
