/*
 * Declares the activity endpoints as a Retrofit interface. Each method stands for one HTTP
 * request. Its relative path comes from a companion constant and resolves against the base URL of
 * the Retrofit instance that creates the interface. A @Path argument fills the {id} of that path,
 * @Query arguments become query parameters and a null one is left out, and @Body objects go
 * through the instance's converter. Every call returns an rx Observable.
 */
package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesUserBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean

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
 * Activities (events): categories, listing, publishing, interest and sign-up.
 */
interface ActivitiesClient {

    /**
     * Creation and editing share the PublishActivityRequestBean body, and the server answers with
     * the stored activity.
     */
    @POST(APP_PATH_ACTIVITIES)
    fun createActivity(@Body body: PublishActivityRequestBean): Observable<ActivitiesBean>

    /**
     * The id fills the {id} of APP_PATH_ACTIVITY, and the body is the same kind that
     * createActivity sends.
     */
    @PATCH(APP_PATH_ACTIVITY)
    fun editActivity(@Path("id") id: Long, @Body body: PublishActivityRequestBean): Observable<ActivitiesBean>

    /** area is a city name; ob orders the list. */
    @GET(APP_PATH_ACTIVITIES)
    fun getActivities(@Query("keyword") keyword: String?,
                      @Query("recommended") recommended: Int?,
                      @Query("category_id") categoryId: Int?,
                      @Query("area") area: String?,
                      @Query("offset") offset: Int,
                      @Query("limit") limit: Int?,
                      @Query("page") page: Int?,
                      @Query("ob") ob: String?,
                      @Query("user_id") userId: Int?): Observable<List<ActivitiesBean>>

    @GET(APP_PATH_ACTIVITY)
    fun getActivity(@Path("id") id: Long): Observable<ActivitiesBean>

    /**
     * The answer is typed Any, so no bean shape is expected of it; the interest and join calls
     * below do the same.
     */
    @DELETE(APP_PATH_ACTIVITY)
    fun deleteActivity(@Path("id") id: Long): Observable<Any>

    /**
     * offset is a non-null Int and so is always sent; keyword and limit drop out of the URL when
     * null.
     */
    @GET(APP_PATH_CATEGORIES)
    fun getActivitiesCategories(@Query("keyword") keyword: String?, @Query("offset") offset: Int,
                                @Query("limit") limit: Int?): Observable<List<ActivitiesCategoryBean>>

    @GET(APP_PATH_CATEGORY)
    fun getActivitiesCategory(@Path("id") id: Long): Observable<ActivitiesCategoryBean>

    /** PUT marks the activity as interesting and DELETE takes the mark back. */
    @PUT(APP_PATH_INTEREST)
    fun intrestActivity(@Path("id") id: Long): Observable<Any>

    @DELETE(APP_PATH_INTEREST)
    fun cancelIntrestActivity(@Path("id") id: Long): Observable<Any>

    /**
     * A bare PUT on the activity's join path, with no body.
     */
    @PUT(APP_PATH_WANT_JOIN)
    fun wantJoinActivity(@Path("id") id: Long): Observable<Any>

    /** The sign-up records of a user (userId) or of an activity (eventId). */
    @GET(APP_PATH_WANT_JOIN_LOGS)
    fun getWangJoinLogs(@Query("user_id") userId: Long?, @Query("event_id") eventId: Long?,
                        @Query("offset") offset: Int, @Query("limit") limit: Int?,
                        @Query("with") with: String?): Observable<List<ActivitiesUserBean>>

    /**
     * Takes the same filters as getWangJoinLogs and answers with the same ActivitiesUserBean list,
     * but from the interest path.
     */
    @GET(APP_PATH_INTEREST_LOGS)
    fun getInterestedLogs(@Query("user_id") userId: Long?, @Query("event_id") eventId: Long?,
                          @Query("offset") offset: Int, @Query("limit") limit: Int?,
                          @Query("with") with: String?): Observable<List<ActivitiesUserBean>>

    /**
     * Form-encoded, so reason travels as a form field; the activity id is a String here, unlike
     * the Long ids above.
     */
    @FormUrlEncoded
    @POST(APP_PATH_REPORT)
    fun reportActivity(@Path("id") activityId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /**
     * The paths are const vals because annotation arguments must be compile-time constants.
     */
    companion object {
        const val APP_PATH_ACTIVITIES = "api/v2/events"
        // The {id} placeholder must keep the name used in @Path("id"), or Retrofit throws when it
        // parses the method.
        const val APP_PATH_ACTIVITY = "api/v2/events/{id}"
        const val APP_PATH_CATEGORIES = "api/v2/event-categories"
        const val APP_PATH_CATEGORY = "api/v2/event-categories/{id}"
        const val APP_PATH_INTEREST = "api/v2/events/{id}/interest"
        const val APP_PATH_WANT_JOIN = "api/v2/events/{id}/join"
        const val APP_PATH_WANT_JOIN_LOGS = "api/v2/event-joins"
        const val APP_PATH_INTEREST_LOGS = "api/v2/event-interests"
        const val APP_PATH_REPORT = "api/v2/events/{id}/reports"
    }
}
