package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankContainerBean

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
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

    companion object {
        const val APP_PATH_CIRCLE = "api/v2/circles/{id}"
        const val APP_PATH_CIRCLE_RANK = "api/v2/circles/rank"
        const val APP_PATH_REPORT_CIRCLE = "api/v2/circles/{id}/reports"
    }
}
