/*
 * Declares the news endpoints for Retrofit. Each method is one request on a path from the
 * companion constants: @Path ids fill {id}, and null @Query values are left out of the URL.
 * Favorite and like are each a PUT and DELETE pair on one path.
 */
package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.infomation.InfoBean

import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Information (news): list, detail, delete, favorites, likes and reports.
 */
interface InfoClient {

    /** filter narrows the list, for example "only_favorited" for the user's favorites. */
    @GET(APP_PATH_INFOS)
    fun getInfoList(@Query("id") id: String?,
                    @Query("author") author: Long?,
                    @Query("category") category: String?,
                    @Query("keyword") keyword: String?,
                    @Query("tag") tag: String?,
                    @Query("offset") offset: Int,
                    @Query("limit") limit: Int?,
                    @Query("order") order: String?,
                    @Query("trashed") trashed: String?,
                    @Query("with") with: String?,
                    @Query("recommend") recommend: Int?,
                    @Query("audit") audit: Int?,
                    @Query("filter") filter: String?): Observable<List<InfoBean>>

    /**
     * with is passed through as a query parameter and left out when null.
     */
    @GET(APP_PATH_INFO)
    fun getInfoDetail(@Path("id") id: Long, @Query("with") with: String?): Observable<InfoBean>

    /**
     * Deletes the news item by id; the answer is typed Any.
     */
    @DELETE(APP_PATH_INFO)
    fun deleteInfo(@Path("id") id: Long): Observable<Any>

    /** PUT adds to the favorites and DELETE removes. */
    @PUT(APP_PATH_FAVORITE)
    fun collectInfo(@Path("id") id: Long): Observable<Any>

    /**
     * Same path as collectInfo; only the HTTP method differs.
     */
    @DELETE(APP_PATH_FAVORITE)
    fun cancelCollectInfo(@Path("id") id: Long): Observable<Any>

    /** PUT likes and DELETE takes the like back. */
    @PUT(APP_PATH_LIKE)
    fun likeInfo(@Path("id") id: Long): Observable<Any>

    /**
     * Same path as likeInfo; only the HTTP method differs.
     */
    @DELETE(APP_PATH_LIKE)
    fun cancelLikeInfo(@Path("id") id: Long): Observable<Any>

    /**
     * Form-encoded report: reason is sent as a form field and the id as a String.
     */
    @FormUrlEncoded
    @POST(APP_PATH_REPORT)
    fun reportInfo(@Path("id") infoId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /**
     * const, so the paths can serve as annotation arguments.
     */
    companion object {
        const val APP_PATH_INFOS = "api/v2/news"
        // The {id} here must match the name in @Path("id").
        const val APP_PATH_INFO = "api/v2/news/{id}"
        const val APP_PATH_FAVORITE = "api/v2/news/{id}/favorite"
        const val APP_PATH_LIKE = "api/v2/news/{id}/like"
        const val APP_PATH_REPORT = "api/v2/news/{id}/reports"
    }
}
