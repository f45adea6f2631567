/*
 * Forwards knowledge, chapter, category and order requests to the knowledge client, which is read
 * once from the ServiceManager, and threads each request through onMain. The list calls use Kotlin
 * default arguments, so a caller can name only the filters it needs. Unset filters go as null, and
 * limit defaults to TSListFragment.DEFAULT_PAGE_SIZE. The knowledge list also fills liked and a
 * fixed sort string, and the order list fills role, trashed flags, pay status and date key from
 * constants in IKownledgeRepository. Passing an explicit null to a nullable parameter overrides
 * its non-null default.
 */
package com.ellevan.abcplus.data.source.repository

import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.CreateKownRequestBean
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.knowledge.SendChapterBean
import com.ellevan.abcplus.data.beans.knowledge.SendKownledgeBean
import com.ellevan.abcplus.data.source.remote.ServiceManager
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository.Companion.DATE_KEY_CREATED_AT
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository.Companion.GOODS_LIKE_TYPE_CHECK
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository.Companion.PAY_STATUS_SUCCESS
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository.Companion.ROLE_USER
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository.Companion.USER_TRASHED_WITHOUT
import com.evratix.baseproject.base.TSListFragment

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Paid knowledge over serviceManager.kownledgeClient, with the defaults IKownledgeRepository
 * gives. Requests run on Schedulers.io() and deliver on the Android main thread.
 */
class KownledgeRepository @Inject constructor(serviceManager: ServiceManager) {
    /**
     * Never fetched again from the ServiceManager, so a repository keeps using the client it was
     * built with.
     */
    private val kownledgeClient = serviceManager.kownledgeClient

    /**
     * Nothing runs until a subscriber arrives, so a caller can build one of these Observables and
     * drop it without sending a request.
     */
    private fun <T> Observable<T>.onMain(): Observable<T> =
            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * With every argument left out, the call sends liked as GOODS_LIKE_TYPE_CHECK, limit as
     * DEFAULT_PAGE_SIZE and offset as null, sorted by topped_at descending, with updated_at
     * descending breaking ties.
     */
    fun getKownledgeList(author_id: Long? = null,
                         category_id: Long? = null,
                         status: String? = null,
                         keyword: String? = null,
                         liked: String? = GOODS_LIKE_TYPE_CHECK,
                         offset: Int? = null,
                         limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
                         order: String? = "topped_at desc, updated_at desc"): Observable<List<KownledgeBean>> =
            kownledgeClient.getKownledgeList(author_id, category_id, status, keyword, liked, offset, limit, order).onMain()

    fun getKownledgeById(kownledgeId: String, with_extras: String? = null): Observable<KownledgeBean> =
            kownledgeClient.getKownledgeById(kownledgeId, with_extras).onMain()

    fun delKownledge(kownledgeId: String): Observable<Any> = kownledgeClient.delKownledge(kownledgeId).onMain()

    fun editKownledge(kownledgeId: String, sendKownledgeBean: SendKownledgeBean): Observable<KownledgeBean> =
            kownledgeClient.editKownledge(kownledgeId, sendKownledgeBean).onMain()

    fun collectKownledge(kownledgeId: String): Observable<Any> = kownledgeClient.collectKownledge(kownledgeId).onMain()

    fun unCollectKownledge(kownledgeId: String): Observable<Any> = kownledgeClient.unCollectKownledge(kownledgeId).onMain()

    fun addKownledge(sendKownledgeBean: SendKownledgeBean): Observable<KownledgeBean> =
            kownledgeClient.addKownledge(sendKownledgeBean).onMain()

    fun getKnowledgeCategories(): Observable<List<KownCategorysBean>> = kownledgeClient.getKnowledgeCategories().onMain()

    /**
     * Only limit has a non-null default. Leaving kownledge_id out sends null, so this method adds
     * no knowledge filter of its own.
     */
    fun getChapters(kownledge_id: Long? = null,
                    published: Int? = null,
                    offset: Int? = null,
                    limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE): Observable<List<ChapterBean>> =
            kownledgeClient.getChapters(kownledge_id, published, offset, limit).onMain()

    /**
     * The chapter calls follow the knowledge ones: add, get by id, update and delete, with ids as
     * Strings and the body as a SendChapterBean.
     */
    fun addChapter(sendChapterBean: SendChapterBean): Observable<ChapterBean> =
            kownledgeClient.addChapter(sendChapterBean).onMain()

    fun getChapterById(chapterId: String, with: String? = null): Observable<ChapterBean> =
            kownledgeClient.getChapterById(chapterId, with).onMain()

    fun updateChapter(chapterId: String, sendChapterBean: SendChapterBean): Observable<ChapterBean> =
            kownledgeClient.updateChapter(chapterId, sendChapterBean).onMain()

    fun delChapter(chapterId: String): Observable<Any> = kownledgeClient.delChapter(chapterId).onMain()

    fun createKownOrder(createKownRequestBean: CreateKownRequestBean): Observable<KownledgeOrderBean> =
            kownledgeClient.createKownOrder(createKownRequestBean).onMain()

    /**
     * With only defaults, the call sends ROLE_USER, USER_TRASHED_WITHOUT for both user_trashed and
     * author_trashed, PAY_STATUS_SUCCESS, DATE_KEY_CREATED_AT and a limit of DEFAULT_PAGE_SIZE,
     * and the other eight filters go as null. role is the one non-nullable parameter. Paging here
     * uses after rather than the offset that the knowledge and chapter lists take.
     */
    fun getMyKownOrderList(role: String = ROLE_USER,
                           user_id: Long? = null,
                           author_id: Long? = null,
                           user_trashed: String? = USER_TRASHED_WITHOUT,
                           author_trashed: String? = USER_TRASHED_WITHOUT,
                           kownledge_id: Int? = null,
                           pay_status: String? = PAY_STATUS_SUCCESS,
                           commented: Int? = null,
                           start_date: String? = null,
                           end_date: String? = null,
                           date_key: String? = DATE_KEY_CREATED_AT,
                           after: Long? = null,
                           limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
                           with_extras: String? = null): Observable<List<KownledgeOrderBean>> =
            kownledgeClient.getMyKownOrderList(role, user_id, author_id, user_trashed, author_trashed, kownledge_id,
                    pay_status, commented, start_date, end_date, date_key, after, limit, with_extras).onMain()

    /**
     * orderId is nullable here, unlike in updateKownOrderById, and is passed on unchanged.
     */
    fun getKownOrderById(orderId: Long?): Observable<KownledgeOrderBean> = kownledgeClient.getKownOrderById(orderId).onMain()

    /**
     * Only orderId is required. Every other argument defaults to null and is passed to the client
     * in its declared order.
     */
    fun updateKownOrderById(orderId: Long,
                            user_remark: String? = null,
                            author_remark: String? = null,
                            user_deleted: Int? = null,
                            author_deleted: Int? = null,
                            last_read_cid: Int? = null): Observable<KownledgeOrderBean> =
            kownledgeClient.updateKownOrderById(orderId, user_remark, author_remark, user_deleted, author_deleted,
                    last_read_cid).onMain()
}
