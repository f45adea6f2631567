package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.DynamicCommentBean
import com.ellevan.abcplus.data.beans.DynamicCommentBeanV2
import com.ellevan.abcplus.data.beans.DynamicCommentToll
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.qatopic.QATopicCreatRequestBean
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean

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
 * Dynamics (feeds) and their topics.
 */
interface DynamicClient {

    /** Sets what a comment on the dynamic costs; amount 0 makes comments free. */
    @FormUrlEncoded
    @PATCH(APP_PATH_COMMENT_TOLL)
    fun setDynamicCommentToll(@Path("id") dynamicId: Long, @Field("amount") amount: Int): Observable<DynamicCommentToll>

    /** The comments of a dynamic after the comment "after", pinned ones first. */
    @GET(APP_PATH_COMMENTS)
    fun getDynamicCommentListV2(@Path("id") feedId: Long, @Query("after") after: Long?,
                                @Query("limit") limit: Int?): Observable<DynamicCommentBeanV2>

    /**
     * comment_mark is the sender's own key of the comment, answered back so that the sender can
     * find it; pid is the comment replied to, 0 for none.
     */
    @FormUrlEncoded
    @POST(APP_PATH_COMMENTS)
    fun sendDynamicCommentV2(@Path("id") feedId: Long, @Field("body") body: String,
                             @Field("pid") pid: Long, @Field("comment_mark") commentMark: Long?,
                             @Field("reply_id") replyId: Long,
                             @Field("reply_user") replyUserId: Long): Observable<DynamicCommentBean>

    @DELETE(APP_PATH_COMMENT)
    fun deleteDynamicCommentV2(@Path("id") feedId: Long, @Path("comment") commentId: Long): Observable<Any>

    /**
     * The topics after index; exclude lists the ids already shown (the advert topics and the
     * first of the list), adverts the names of the advert topics.
     */
    @GET(APP_PATH_TOPICS)
    fun getQATopicList(@Query("index") index: Long?, @Query("exclude") exclude: String?,
                       @Query("adverts") adverts: String?, @Query("q") keyword: String?,
                       @Query("limit") limit: Int?): Observable<List<QATopicListBean>>

    /** The topics the user created or follows. */
    @GET(APP_PATH_USER_TOPICS)
    fun getMyThemeList(@Query("index") index: Long?, @Query("limit") limit: Int?): Observable<List<QATopicListBean>>

    @POST(APP_PATH_TOPICS)
    fun createQATopic(@Body body: QATopicCreatRequestBean): Observable<Any>

    /** One topic, by id or by title. */
    @GET(APP_PATH_TOPIC)
    fun getQATopicDetail(@Path("id") idOrTitle: String?): Observable<QATopicListBean>

    @PATCH(APP_PATH_TOPIC)
    fun updateQATopic(@Path("id") topicId: Long, @Body body: QATopicCreatRequestBean): Observable<Any>

    @FormUrlEncoded
    @POST(APP_PATH_REPORT_DYNAMIC)
    fun reportDynamic(@Path("id") dynamicId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    @FormUrlEncoded
    @POST(APP_PATH_REPORT_THEME)
    fun reportTheme(@Path("id") themeId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /** An administrator's removal of a comment, by its id alone. */
    @DELETE(APP_PATH_COMMENT_BY_ID)
    fun deleteComment(@Path("id") commentId: Long): Observable<Any>

    /** The body holds "add" and "delete", the category ids to put the feed in and take it out of. */
    @PATCH(APP_PATH_FEED_CATEGORIES)
    fun pushFeedToCategory(@Path("id") feedId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<Any>

    /**
     * A page of feeds of a type (new, hot, follow, users, ...) after the feed id "after"; search
     * filters by text, user by author, video 1 keeps video feeds alone, repostable_type and _id the
     * feeds about that goods, knowledge, news or activity.
     */
    @GET(APP_PATH_FEEDS)
    fun getDynamicListV2(@Query("type") type: String?, @Query("after") after: Long?, @Query("limit") limit: Int?,
                         @Query("search") search: String?, @Query("user") userId: Long?,
                         @Query("video") onlyVideo: Int?, @Query("circle") circleId: Long?,
                         @Query("question") questionId: Long?, @Query("repostable_type") repostableType: String?,
                         @Query("repostable_id") repostableId: Long?): Observable<List<DynamicDetailBean>>

    /** Sends a post: "feed_content", "images" (the nodes of the uploaded pictures), "circle_id", "question_id" (an answer), "video" (its node, cover node and size). */
    @POST(APP_PATH_FEEDS)
    fun sendDynamicV2(@Body body: Map<String, @JvmSuppressWildcards Any>): Observable<Any>

    @PUT(APP_PATH_FEED_LIKE)
    fun likeDynamic(@Path("id") feedId: Long): Observable<Any>

    @DELETE(APP_PATH_FEED_LIKE)
    fun cancelLikeDynamic(@Path("id") feedId: Long): Observable<Any>

    @DELETE(APP_PATH_FEED)
    fun deleteDynamic(@Path("id") feedId: Long): Observable<Any>

    /** Pays coins to pin a dynamic on top: "amount" coins a day for "day" days. */
    @POST(APP_PATH_FEED_PINNED)
    fun stickTopDynamic(@Path("id") feedId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<Any>

    /** Pays coins to pin a comment on top of its dynamic, as stickTopDynamic. */
    @POST(APP_PATH_COMMENT_PINNED)
    fun stickTopComment(@Path("id") feedId: Long, @Path("comment") commentId: Long,
                        @Body body: Map<String, @JvmSuppressWildcards Any>): Observable<Any>

    companion object {
        /** The value of the feed list's video-only filter. */
        const val DYNAMIC_TYPE_ONLY_VIDEO = 1

        const val APP_PATH_FEEDS = "api/v2/feeds"
        const val APP_PATH_FEED = "api/v2/feeds/{id}"
        const val APP_PATH_FEED_LIKE = "api/v2/feeds/{id}/like"
        const val APP_PATH_FEED_PINNED = "api/v2/feeds/{id}/currency-pinneds"
        const val APP_PATH_COMMENT_PINNED = "api/v2/feeds/{id}/comments/{comment}/currency-pinneds"
        const val APP_PATH_COMMENTS = "api/v2/feeds/{id}/comments"
        const val APP_PATH_COMMENT = "api/v2/feeds/{id}/comments/{comment}"
        const val APP_PATH_COMMENT_BY_ID = "api/v2/comments/{id}"
        const val APP_PATH_FEED_CATEGORIES = "api/v2/feeds/{id}/categories"
        const val APP_PATH_TOPICS = "api/v2/feed/topics"
        const val APP_PATH_TOPIC = "api/v2/feed/topics/{id}"
        const val APP_PATH_USER_TOPICS = "api/v2/user/feed-topics"
        const val APP_PATH_COMMENT_TOLL = "api/v2/feeds/{id}/comment-paid"
        const val APP_PATH_REPORT_DYNAMIC = "api/v2/feeds/{id}/reports"
        const val APP_PATH_REPORT_THEME = "api/v2/feed/topics/{id}/reports"
    }
}
