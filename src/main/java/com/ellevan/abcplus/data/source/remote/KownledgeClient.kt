/*
 * Declares the knowledge endpoints for Retrofit: knowledge items, their categories and chapters,
 * orders and reports. Each method sends one request on a relative path from the companion
 * constants. A @Path argument fills {id`}, null @Query and @Field values are left out, and @Body
 * beans go through the Retrofit converter. Knowledge and chapter ids travel as Strings in paths,
 * while list filters and order ids are numbers. Results come back as rx Observables.
 */
package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.CreateKownRequestBean
import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.beans.knowledge.SendChapterBean
import com.ellevan.abcplus.data.beans.knowledge.SendKownledgeBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Paid knowledge: the knowledge items, their chapters, favorites, orders and reports.
 */
interface KownledgeClient {

    /**
     * Every parameter is nullable, and a null one is dropped from the URL, so passing null leaves
     * that filter out of the request; offset and limit page through the list.
     */
    @GET(APP_PATH_KNOWLEDGES)
    fun getKownledgeList(@Query("author_id") author_id: Long?,
                         @Query("category_id") category_id: Long?,
                         @Query("status") status: String?,
                         @Query("keyword") keyword: String?,
                         @Query("liked") liked: String?,
                         @Query("offset") offset: Int?,
                         @Query("limit") limit: Int?,
                         @Query("order") order: String?): Observable<List<KownledgeBean>>

    /**
     * with_extras is sent as given and left out when null.
     */
    @GET(APP_PATH_KNOWLEDGE)
    fun getKownledgeById(@Path("id") kownledgeId: String, @Query("with_extras") with_extras: String?): Observable<KownledgeBean>

    /**
     * PATCH with the same SendKownledgeBean body that addKownledge posts; the answer is the stored
     * item.
     */
    @PATCH(APP_PATH_KNOWLEDGE)
    fun editKownledge(@Path("id") kownledgeId: String, @Body body: SendKownledgeBean): Observable<KownledgeBean>

    /**
     * The answer is typed Any, as for the favorite calls.
     */
    @DELETE(APP_PATH_KNOWLEDGE)
    fun delKownledge(@Path("id") kownledgeId: String): Observable<Any>

    /** PUT adds to the favorites and DELETE removes. */
    @PUT(APP_PATH_FAVORITE)
    fun collectKownledge(@Path("id") kownledgeId: String): Observable<Any>

    /**
     * Same path as collectKownledge; only the HTTP method differs.
     */
    @DELETE(APP_PATH_FAVORITE)
    fun unCollectKownledge(@Path("id") kownledgeId: String): Observable<Any>

    /**
     * POST to the collection path creates an item, and the answer is the created KownledgeBean.
     */
    @POST(APP_PATH_KNOWLEDGES)
    fun addKownledge(@Body body: SendKownledgeBean): Observable<KownledgeBean>

    /**
     * No filter or paging parameters are sent.
     */
    @GET(APP_PATH_CATEGORIES)
    fun getKnowledgeCategories(): Observable<List<KownCategorysBean>>

    /**
     * knowledge_id and published narrow the chapters; any of the four parameters left null is
     * omitted from the query.
     */
    @GET(APP_PATH_CHAPTERS)
    fun getChapters(@Query("knowledge_id") kownledge_id: Long?, @Query("published") published: Int?,
                    @Query("offset") offset: Int?, @Query("limit") limit: Int?): Observable<List<ChapterBean>>

    /**
     * Chapters are created on their own collection path, not under a knowledge item's path.
     */
    @POST(APP_PATH_CHAPTERS)
    fun addChapter(@Body body: SendChapterBean): Observable<ChapterBean>

    /**
     * with is sent as given and left out when null.
     */
    @GET(APP_PATH_CHAPTER)
    fun getChapterById(@Path("id") chapterId: String, @Query("with") with: String?): Observable<ChapterBean>

    /**
     * PATCH with the same SendChapterBean body that addChapter posts.
     */
    @PATCH(APP_PATH_CHAPTER)
    fun updateChapter(@Path("id") chapterId: String, @Body body: SendChapterBean): Observable<ChapterBean>

    /**
     * The answer is typed Any.
     */
    @DELETE(APP_PATH_CHAPTER)
    fun delChapter(@Path("id") chapterId: String): Observable<Any>

    /**
     * Posts the order request and answers with the created KownledgeOrderBean.
     */
    @POST(APP_PATH_ORDERS)
    fun createKownOrder(@Body body: CreateKownRequestBean): Observable<KownledgeOrderBean>

    /** role is "user", "author" or "admin"; pay_status may list several states ("1,2"). */
    @GET(APP_PATH_ORDERS)
    fun getMyKownOrderList(@Query("role") role: String,
                           @Query("user_id") user_id: Long?,
                           @Query("author_id") author_id: Long?,
                           @Query("user_trashed") user_trashed: String?,
                           @Query("author_trashed") author_trashed: String?,
                           @Query("knowledge_id") kownledge_id: Int?,
                           @Query("pay_status") pay_status: String?,
                           @Query("commented") commented: Int?,
                           @Query("start_date") start_date: String?,
                           @Query("end_date") end_date: String?,
                           @Query("date_key") date_key: String?,
                           @Query("after") after: Long?,
                           @Query("limit") limit: Int?,
                           @Query("with_extras") with_extras: String?): Observable<List<KownledgeOrderBean>>

    @GET(APP_PATH_ORDER)
    fun getKownOrderById(@Path("id") orderId: Long?): Observable<KownledgeOrderBean>

    /** Sets remarks, the delete marks of either side or the last chapter read. */
    @FormUrlEncoded
    @PATCH(APP_PATH_ORDER)
    fun updateKownOrderById(@Path("id") orderId: Long,
                            @Field("user_remark") user_remark: String?,
                            @Field("author_remark") author_remark: String?,
                            @Field("user_deleted") user_deleted: Int?,
                            @Field("author_deleted") author_deleted: Int?,
                            @Field("last_read_cid") last_read_cid: Int?): Observable<KownledgeOrderBean>

    /**
     * Form-encoded report of a knowledge item, with reason as a form field.
     */
    @FormUrlEncoded
    @POST(APP_PATH_REPORT)
    fun reportKownledge(@Path("id") kownledgeId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /**
     * Same shape as reportKownledge, on the chapter report path.
     */
    @FormUrlEncoded
    @POST(APP_PATH_REPORT_CHAPTER)
    fun reportChapter(@Path("id") chapterId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /**
     * const vals, because Retrofit annotations need compile-time constant arguments.
     */
    companion object {
        const val APP_PATH_KNOWLEDGES = "api/v2/knowledge"
        // Each {id} must match the @Path("id") name of the methods that use the path.
        const val APP_PATH_KNOWLEDGE = "api/v2/knowledge/{id}"
        const val APP_PATH_FAVORITE = "api/v2/knowledge/{id}/favorite"
        const val APP_PATH_REPORT = "api/v2/knowledge/{id}/reports"
        const val APP_PATH_CATEGORIES = "api/v2/knowledge-categories"
        const val APP_PATH_CHAPTERS = "api/v2/knowledge-chapters"
        const val APP_PATH_CHAPTER = "api/v2/knowledge-chapters/{id}"
        const val APP_PATH_REPORT_CHAPTER = "api/v2/knowledge-chapters/{id}/reports"
        const val APP_PATH_ORDERS = "api/v2/knowledge-orders"
        const val APP_PATH_ORDER = "api/v2/knowledge-orders/{id}"
    }
}
