/*
 * Declares Retrofit endpoints for the wendas resource under api/v2, each returning an RxJava 1
 * Observable that performs the call when subscribed. Paths come from the companion constants, and
 * {id} is filled from the @Path argument.
 */
package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

interface QAClient {

    /**
     * Create and edit send the same request body; edit is a PATCH on the item path.
     */
    @POST(APP_PATH_CREATE_QA)
    fun createQA(@Body body: QACreatReqeustBean): Observable<QABean>

    @PATCH(APP_PATH_EDIT_QA)
    fun editQA(@Path("id") addTopicId: Int, @Body body: QACreatReqeustBean): Observable<QABean>

    /**
     * Retrofit drops null query arguments from the URL, so only offset and firstAnswer are always
     * sent; firstAnswer is true unless the caller overrides it.
     */
    @GET(APP_PATH_GET_QAS)
    fun getQAs(@Query("id") id: String?,
               @Query("author_id") author_id: Long?,
               @Query("category_id") category_id: String?,
               @Query("trashed") trashed: String?,
               @Query("recommend") recommended: Int?,
               @Query("keyword") keyword: String?,
               @Query("liked") liked: String?,
               @Query("favorited") favorited: String?,
               @Query("list_type") list_type: String?,
               @Query("offset") offset: Int,
               @Query("limit") limit: Int?,
               @Query("order") order: String?,
               @Query("with") with: String?,
               @Query("firstAnswer") firstAnswer :Boolean = true,
               @Query("image_rule") image_rule: String?): Observable<List<QABean>>

    /**
     * Unless overridden, asks the server for with=author.verification.
     */
    @GET(APP_PATH_GET_QA_BY_ID)
    fun getQAyId(@Path("id") id :Int,@Query("with") with :String = "author.verification"): Observable<QABean>

    /**
     * 删除问答
     */
    @DELETE(APP_PATH_GET_QA_BY_ID)
    fun delete(@Path("id") id :Int): Observable<Any>


    /**
     * 收藏问答
     */
    @PATCH(APP_PATH_GOLLECT_QA)
    fun collect(@Path("id") id :Int): Observable<Any>

    /**
     * 取消问答收藏
     */
    @DELETE(APP_PATH_GOLLECT_QA)
    fun delCollect(@Path("id") id :Int): Observable<Any>

    /**
     * 举报
     */
    @POST(APP_PATH_REPORT_QA)
    @FormUrlEncoded
    fun report(@Path("id") id :String, @Field("reason") reason:String): Observable<ReportResultBean>

    /**
     * Relative paths, so Retrofit resolves them against the base URL it was built with.
     */
    companion object {

        // Same path as the list; POST creates, GET lists.
        const val APP_PATH_CREATE_QA = "api/v2/wendas"
        // Same path as fetch and delete; the HTTP method picks the action.
        const val APP_PATH_EDIT_QA = "api/v2/wendas/{id}"
        const val APP_PATH_GET_QAS = "api/v2/wendas"
        // PATCH on this path favorites the item, DELETE removes the favorite.
        const val APP_PATH_GOLLECT_QA = "api/v2/wendas/{id}/favorite"
        const val APP_PATH_GET_QA_BY_ID = "api/v2/wendas/{id}"
        // Receives a form-encoded reason field in a POST.
        const val APP_PATH_REPORT_QA = "api/v2/wendas/{id}/reports"
    }
}
