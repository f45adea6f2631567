package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.CircleApplyLogBean
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.RewardLogBean
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankContainerBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Observable

/**
 * Circles (topic groups).
 */
interface CircleClient {

    /**
     * The circle ranking of a period ("24hours" and the others the rank pages name), for a city
     * when one is given.
     */
    @GET(APP_PATH_CIRCLE_RANK)
    fun getCircleRank(@Query("type") type: String?, @Query("city") city: String?,
                      @Query("limit") limit: Int?): Observable<CircleRankContainerBean>

    /** The body holds "message", the reason. */
    @POST(APP_PATH_REPORT_CIRCLE)
    fun reportCircle(@Path("id") topicId: String, @Body body: Map<String, String>): Observable<ReportResultBean>

    /** An administrator's removal of a circle. */
    @DELETE(APP_PATH_CIRCLE)
    fun deleteCircle(@Path("id") circleId: Long): Observable<Any>

    /** Circles by name keyword; type "join" keeps the ones the user joined. */
    @GET(APP_PATH_CIRCLES)
    fun getCircleList(@Query("type") type: String?, @Query("keyword") keyword: String?,
                      @Query("offset") offset: Int?, @Query("limit") limit: Int?): Observable<List<CircleListBean>>

    @GET(APP_PATH_CIRCLE)
    fun getCircleDetail(@Path("id") circleId: Long): Observable<CircleListBean>

    /** The body holds "name", "desc" and "city". */
    @POST(APP_PATH_CIRCLES)
    fun createCircle(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<CircleListBean>

    /** The creator's change of a circle: "name" and "desc". */
    @PATCH(APP_PATH_CIRCLE)
    fun editCircle(@Path("id") circleId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<CircleListBean>

    @PUT(APP_PATH_CIRCLE_FOLLOWERS)
    fun joinCircle(@Path("id") circleId: Long): Observable<Any>

    @DELETE(APP_PATH_CIRCLE_FOLLOWERS)
    fun exitCircle(@Path("id") circleId: Long): Observable<Any>

    /** The requests to join a circle that wait for its creator. */
    @GET(APP_PATH_CIRCLE_APPLY_LOGS)
    fun getCircleApplyLogs(@Path("id") circleId: Long): Observable<List<CircleApplyLogBean>>

    /** The creator's answer to a request to join: "passed" or "rejected". */
    @PATCH(APP_PATH_CIRCLE_APPLY_LOG)
    fun handleCircleApply(@Path("id") circleId: Long, @Path("log") logId: Long, @Path("action") action: String): Observable<Any>

    /** Brings the user "user_id" into the circle. */
    @POST(APP_PATH_CIRCLE_INVITATIONS)
    fun inviteUser(@Path("id") circleId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<Any>

    /** The users who rewarded the circle, most coins first ("numbers"). */
    @GET(APP_PATH_CIRCLE_REWARD_RANK)
    fun getCircleRewardRank(@Path("id") circleId: Long, @Query("limit") limit: Int?): Observable<List<RewardLogBean>>

    /** The members of a circle, the creator first. */
    @GET(APP_PATH_CIRCLE_FOLLOWERS)
    fun getCircleFollowers(@Path("id") circleId: Long, @Query("offset") offset: Int?,
                           @Query("limit") limit: Int?): Observable<List<UserInfoBean>>

    companion object {
        const val APP_PATH_CIRCLES = "api/v2/circles"
        const val APP_PATH_CIRCLE_FOLLOWERS = "api/v2/circles/{id}/followers"
        const val APP_PATH_CIRCLE_REWARD_RANK = "api/v2/circles/{id}/reward-rank"
        const val APP_PATH_CIRCLE_INVITATIONS = "api/v2/circles/{id}/invitations"
        const val APP_PATH_CIRCLE_APPLY_LOGS = "api/v2/circles/{id}/apply-logs"
        const val APP_PATH_CIRCLE_APPLY_LOG = "api/v2/circles/{id}/apply-logs/{log}/{action}"
        const val APP_PATH_CIRCLE = "api/v2/circles/{id}"
        const val APP_PATH_CIRCLE_RANK = "api/v2/circles/rank"
        const val APP_PATH_REPORT_CIRCLE = "api/v2/circles/{id}/reports"
    }
}
