/*
 * Declares the operations for knowledge items, their categories and chapters, the module
 * configuration, collecting, and purchase orders, with each result returned as an RxJava 1
 * Observable. The companion object holds the string and integer codes that several list methods
 * use as default arguments, so those constants and the defaults below must change together.
 * Methods returning Observable<Any> give callers only success or failure.
 */
package com.ellevan.abcplus.data.source.repository.i

import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.CountConvertible
import com.ellevan.abcplus.data.beans.knowledge.CreateKownRequestBean
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.knowledge.SendChapterBean
import com.ellevan.abcplus.data.beans.knowledge.SendKownledgeBean
import com.evratix.baseproject.base.SystemConfigBean
import com.evratix.baseproject.base.TSListFragment
import rx.Observable

/**
 * Knowledge items, categories and chapters are identified by String ids, while orders use Long ids
 * (nullable in getKownOrderById), so callers must convert at the call site. Default arguments here
 * are inherited by every implementation, because Kotlin overrides cannot redeclare them. For
 * example, a bare getMyKownOrderList() call sends role "user", both trashed flags "without",
 * pay_status "2", date_key "created_at" and the default page size. A bare getKownledgeList() call
 * sends liked "check" and the order "topped_at desc, updated_at desc".
 */
interface IKownledgeRepository {

    /**
     * The pay status codes are the strings "0", "1" and "2", not Ints, because the pay_status
     * parameter is a String. PAY_STATUS_SUCCESS is its default.
     */
    companion object {
        const val PAY_STATUS_FAIL = "0"
        const val PAY_STATUS_WAIT = "1"
        const val PAY_STATUS_SUCCESS = "2"

        /**
         * GOODS_LIKE_TYPE_CHECK is the default liked argument of getKownledgeList.
         */
        const val GOODS_LIKE_TYPE_CHECK = "check"
        const val GOODS_LIKE_TYPE_ONLY = "only"

        /**
         * ROLE_USER is the default role of getMyKownOrderList. That parameter is a non-null
         * String, so a role must always be passed through.
         */
        const val ROLE_USER = "user"
        const val ROLE_AUTHOR = "author"
        const val ROLE_ADMIN = "admin"

        /**
         * These codes are Ints to match the Int? commented parameter of getMyKownOrderList, which
         * defaults to null rather than to either code.
         */
        const val COMMENTED_NULL = 0
        const val COMMENTED_OK = 1

        /**
         * USER_TRASHED_ONLY has the same value, "only", as GOODS_LIKE_TYPE_ONLY. Use the constant
         * that belongs to the parameter being set, so each value keeps its own meaning.
         * USER_TRASHED_WITHOUT is the default for both user_trashed and author_trashed.
         */
        const val USER_TRASHED_WITHOUT = "without"
        const val USER_TRASHED_WITH = "with"
        const val USER_TRASHED_ONLY = "only"

        /**
         * These values go into the date_key parameter of getMyKownOrderList, where
         * DATE_KEY_CREATED_AT is the default.
         */
        const val DATE_KEY_CREATED_AT = "created_at"
        const val DATE_KEY_UPDATED_AT = "updated_at"
        const val DATE_KEY_PAID_AT = "paid_at"
    }

    /**
     * 知识列表
     */
    fun getKownledgeList(author_id: Long? = null,
                         category_id: Long? = null,
                         status: String? = null,
                         keyword: String? = null,
                         liked: String? = GOODS_LIKE_TYPE_CHECK,
                         offset: Int? = null,
                         limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE,
                         order: String? = "topped_at desc, updated_at desc"): rx.Observable<List<KownledgeBean>>

    /**
     * 知识详情
     */
    fun getKownledgeById(kownledgeId: String,
                         with_extras: String? = null): rx.Observable<KownledgeBean>

    /**
     * 删除知识
     */
    fun delKownledge(kownledgeId: String): rx.Observable<Any>

    /**
     * 编辑知识库
     */
    fun editKownledge(kownledgeId: String, sendKownledgeBean: SendKownledgeBean): rx.Observable<KownledgeBean>

    /**
     * 新增知识库
     */
    fun addKownledge(sendKownledgeBean: SendKownledgeBean): rx.Observable<KownledgeBean>

    /**
     * 添加知识库分类
     */
    fun addKownledgeCategoty(name: String, sort: Int? = null): rx.Observable<KownCategorysBean>

    /*
     * 新增章节
     */
    fun addChapter(sendChapterBean: SendChapterBean): rx.Observable<ChapterBean>

    /**
     * 知识分类列表
     */
    fun getKnowledgeCategories(): rx.Observable<List<KownCategorysBean>>

    /**
     * 编辑知识分类
     */
    fun editKownledgeCategory(categoryId: String, name: String? = null, sort: Int? = null, deleted: Boolean? = null): rx.Observable<KownCategorysBean>

    /**
     * 删除知识分类
     */
    fun delKownledgeCategory(categoryId: String): rx.Observable<Any>

    /**
     * 分类
     */
    fun getKownledgeCategorySingle(categoryId: String): rx.Observable<KownCategorysBean>

    /**
     * 更新章节
     */
    fun updateChapter(chapterId: String, sendChapterBean: SendChapterBean): rx.Observable<ChapterBean>

    /**
     * 章节详情
     */
    fun getChapterById(chapterId: String, with: String? = null): rx.Observable<ChapterBean>

    /**
     * 删除章节
     */
    fun delChapter(chapterId: String): rx.Observable<Any>

    /**
     * 章节列表
     */
    fun getChapters(kownledge_id: Long? = null,
                    published: Int? = null,
                    offset: Int? = null,
                    limit: Int? = TSListFragment.DEFAULT_PAGE_SIZE): rx.Observable<List<ChapterBean>>

    /**
     * 知识库配置
     */
    fun getKownledgeModuleConfig(): rx.Observable<SystemConfigBean.KownledgeConfigBean>

    /**
     * The user id is an Int here, while order queries take Long ids. The Observable<Any> result
     * carries no typed payload.
     */
    fun getCanPublish(userId: Int): rx.Observable<Any>

    /*
     获取套餐和知识库数量和所有做可转换的套餐
     exclude_purchased
     */
    fun getCountConvertible(exclude_purchased: Int): rx.Observable<CountConvertible>

    /*
     收藏
     */
    fun collectKownledge(kownledgeId: String): rx.Observable<Any>

    /*
     取消收藏
     */
    fun unCollectKownledge(kownledgeId: String): rx.Observable<Any>

    /*
     * 购买知识库
     */
    fun createKownOrder(createKownRequestBean: CreateKownRequestBean): rx.Observable<KownledgeOrderBean>

    /**
     * 获取我购买的知识库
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
                           with_extras: String? = null): rx.Observable<List<KownledgeOrderBean>>

    /**
     * 根据id获取订单
     */
    fun getKownOrderById(orderId: Long?): rx.Observable<KownledgeOrderBean>

    /**
     * 更新订单备注和删除标记
     */
    fun updateKownOrderById(orderId: Long,
                            user_remark: String? = null,
                            author_remark: String? = null,
                            user_deleted: Int? = null,
                            author_deleted: Int? = null,
                            last_read_cid: Int? = null): rx.Observable<KownledgeOrderBean>
}
