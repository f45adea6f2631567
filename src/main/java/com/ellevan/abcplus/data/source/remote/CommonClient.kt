package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.AllAdverListBean
import com.ellevan.abcplus.data.beans.FeedTypeBean
import com.ellevan.abcplus.data.beans.GiftBean
import com.ellevan.abcplus.data.beans.ProtrolBean
import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.UploadTaskParams
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.miniprogram.MiniToken
import com.ellevan.abcplus.data.beans.securemodel.SecureModelLeaseResponse
import com.ellevan.abcplus.data.beans.voice.VoiceQuotaSessionResponseBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.ellevan.abcplus.data.beans.voice.VoiceQuotaSummaryBean
import com.google.gson.JsonObject

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import rx.Observable

/**
 * Calls shared by every module: file storage, comment reports, the AI model lease and the voice
 * recognition quota.
 */
interface CommonClient {

    /**
     * Asks the server where and how to upload a file. The answer names the method, the address
     * and the headers that doPostUploadTask or doPutUploadTask then use.
     */
    @POST(APP_PATH_STORAGE)
    fun createUploadTask(@Body params: UploadTaskParams): Observable<UploadTaskResult>

    @POST
    fun doPostUploadTask(@Url url: String, @HeaderMap headers: Map<String, String>,
                         @Body body: RequestBody): Observable<Void>

    @PUT
    fun doPutUploadTask(@Url url: String, @HeaderMap headers: Map<String, String>,
                        @Body body: RequestBody): Observable<Void>

    /**
     * The site's settings (SystemConfigBean), with the name, unit and ratio (coins per yuan) of
     * its coin under "currency".
     */
    @GET(APP_PATH_BOOTSTRAPPERS)
    fun getBootstrappers(): Observable<JsonObject>

    @GET(APP_PATH_FEED_TYPES)
    fun getFeedTypes(): Observable<List<FeedTypeBean>>

    @GET(APP_PATH_VIP_CONFIG)
    fun getVipConfig(): Observable<VipConfigBean>

    /** An agreement of the site by its type, such as the user agreement. */
    @GET(APP_PATH_PROTROL)
    fun getProtrolByType(@Path("type") type: String): Observable<ProtrolBean>

    /** The text of the VIP membership agreement. */
    @GET(APP_PATH_VIP_PROTROL)
    fun getVipProtrol(): Observable<String>

    /** The names of the cities most users are in. */
    @GET(APP_PATH_HOT_CITIES)
    fun getHotCities(): Observable<List<String>>

    /** Every advert space with its adverts. */
    @GET(APP_PATH_ADVERTS)
    fun getAdverts(): Observable<List<AllAdverListBean>>

    /** Sends a code to a phone number or email that has no account yet (binding); a null one is left out. */
    @FormUrlEncoded
    @POST(APP_PATH_VERIFY_CODE_REGISTER)
    fun getNonMemberVertifyCode(@Field("phone") phone: String?, @Field("email") email: String?): Observable<Any>

    /** Sends a code to the phone number or email of an account (finding a password). */
    @FormUrlEncoded
    @POST(APP_PATH_VERIFY_CODE)
    fun getMemberVertifyCode(@Field("phone") phone: String?, @Field("email") email: String?): Observable<Any>

    /** A background task: a PUT to a path of the server, such as "api/v2/user-tasks/share". */
    @PUT
    fun handleBackgroundTaskPut(@Url path: String): Observable<Any>

    /** The access token of the WeChat mini program, handed out by the server. */
    @GET(APP_PATH_MINI_TOKEN)
    fun getMiniToken(): Observable<MiniToken>

    /** The image of the mini program code that opens page with scene. */
    @FormUrlEncoded
    @POST(APP_PATH_MINI_QR)
    fun getMiniQR(@Query("access_token") accessToken: String?, @Field("scene") scene: String?,
                  @Field("page") page: String?): Observable<ResponseBody>

    @FormUrlEncoded
    @POST(APP_PATH_REPORT_COMMENT)
    fun reportComment(@Path("id") commentId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /**
     * Leases the named detection model for this install. The server refuses without a valid
     * licence.
     */
    @POST(APP_PATH_LEASE_MODEL)
    fun leaseSecureModel(@Path("model") model: String, @Body body: Map<String, @JvmSuppressWildcards Any>): Call<SecureModelLeaseResponse>

    /**
     * t is the caller's clock, sent so that no cache answers the request.
     */
    @GET(APP_PATH_VOICE_QUOTA_SUMMARY)
    fun getVoiceQuotaSummaryCall(@Query("t") t: Long): Call<VoiceQuotaSummaryBean>

    @POST(APP_PATH_VOICE_QUOTA_SESSIONS)
    fun startVoiceQuotaSessionCall(@Body body: Map<String, @JvmSuppressWildcards Any>): Call<VoiceQuotaSessionResponseBean>

    @PATCH(APP_PATH_VOICE_QUOTA_HEARTBEAT)
    fun heartbeatVoiceQuotaSessionCall(@Path("id") sessionId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Call<VoiceQuotaSessionResponseBean>

    @PATCH(APP_PATH_VOICE_QUOTA_FINISH)
    fun finishVoiceQuotaSessionCall(@Path("id") sessionId: Long, @Body body: Map<String, @JvmSuppressWildcards Any>): Call<VoiceQuotaSessionResponseBean>

    /** The gifts a reward can be paid in. */
    @GET(APP_PATH_GIFTS)
    fun getGifts(): Observable<List<GiftBean>>

    companion object {
        const val APP_PATH_BOOTSTRAPPERS = "api/v2/bootstrappers"
        const val APP_PATH_GIFTS = "api/v2/gifts"
        const val APP_PATH_FEED_TYPES = "api/v2/feed-types"
        const val APP_PATH_VIP_CONFIG = "api/v2/vip/config"
        const val APP_PATH_PROTROL = "api/v2/agreements/{type}"
        const val APP_PATH_VIP_PROTROL = "api/v2/vip/agreement"
        const val APP_PATH_HOT_CITIES = "api/v2/locations/hots"
        const val APP_PATH_ADVERTS = "api/v2/adverts"
        const val APP_PATH_STORAGE = "api/v2/storage"
        const val APP_PATH_VERIFY_CODE_REGISTER = "api/v2/verifycodes/register"
        const val APP_PATH_VERIFY_CODE = "api/v2/verifycodes"
        const val APP_PATH_MINI_TOKEN = "api/v2/wechat/mini-program/token"
        const val APP_PATH_MINI_QR = "api/v2/wechat/mini-program/qrcode"
        const val APP_PATH_REPORT_COMMENT = "api/v2/comments/{id}/reports"
        const val APP_PATH_LEASE_MODEL = "api/v2/ai/models/{model}/lease"
        const val APP_PATH_VOICE_QUOTA_SUMMARY = "api/v2/voice-quota"
        const val APP_PATH_VOICE_QUOTA_SESSIONS = "api/v2/voice-quota/sessions"
        const val APP_PATH_VOICE_QUOTA_HEARTBEAT = "api/v2/voice-quota/sessions/{id}/heartbeat"
        const val APP_PATH_VOICE_QUOTA_FINISH = "api/v2/voice-quota/sessions/{id}/finish"
    }
}
