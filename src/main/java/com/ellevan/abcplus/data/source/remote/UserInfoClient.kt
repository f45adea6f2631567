package com.ellevan.abcplus.data.source.remote

import com.ellevan.abcplus.data.beans.AuthBean
import com.ellevan.abcplus.data.beans.BleMarkerDeviceSyncResponse
import com.ellevan.abcplus.data.beans.ChatGroupBean
import com.ellevan.abcplus.data.beans.CheckInBean
import com.ellevan.abcplus.data.beans.CydatraTaskBean
import com.ellevan.abcplus.data.beans.InviteCodeResultBean
import com.ellevan.abcplus.data.beans.NearbyBean
import com.ellevan.abcplus.data.beans.InvitedBean
import com.ellevan.abcplus.data.beans.NotifationConfigBean
import com.ellevan.abcplus.data.beans.RechargeSuccessV2Bean
import com.ellevan.abcplus.data.beans.ReportResultBean
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.beans.UserNoticeContainerBean
import com.ellevan.abcplus.data.beans.UserPermissions
import com.ellevan.abcplus.data.beans.UserTagBean
import com.ellevan.abcplus.data.beans.VerifiedBean
import com.ellevan.abcplus.data.beans.WithdrawalsListBean
import com.ellevan.abcplus.data.beans.integration.IntegrationBean
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.vip.VipAlipayPayOrderBean
import com.ellevan.abcplus.data.beans.vip.VipCouponBean
import com.ellevan.abcplus.data.beans.vip.VipWechatPayOrderBean

import okhttp3.RequestBody
import retrofit2.Call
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
 * The signed-in user: login and token refresh, profile, tags, permissions, follows, invitation,
 * certification, notices and BLE marker devices.
 */
interface UserInfoClient {

    /** login is a phone number, an email or a user name. */
    @FormUrlEncoded
    @POST(APP_PATH_LOGIN)
    fun login(@Field("login") login: String, @Field("password") password: String,
              @Field("verifiable_code") verifiableCode: String?): Observable<AuthBean>

    /** Signs a new user up; the answer is the new session. */
    @FormUrlEncoded
    @POST(APP_PATH_USERS)
    fun register(@Field("name") name: String, @Field("phone") phone: String,
                 @Field("password") password: String): Observable<AuthBean>

    /** Sets the user's phone, or email, proven by the code sent to it. */
    @FormUrlEncoded
    @PUT(APP_PATH_BIND_CONTACT)
    fun bindPhoneOrEmail(@Field("phone") phone: String?, @Field("email") email: String?,
                         @Field("verifiable_code") verifiableCode: String): Observable<Any>

    /** Synchronous, for the OkHttp authenticator. The old token goes in the header. */
    @POST(APP_PATH_REFRESH_TOKEN)
    fun refreshToken(): Call<AuthBean>

    /** Binds a third-party account to an existing account given by its login and password. */
    @FormUrlEncoded
    @PATCH(APP_PATH_SOCIALITE)
    fun bindWithInput(@Path("provider") provider: String, @Field("access_token") accessToken: String,
                      @Field("login") login: String, @Field("password") password: String): Observable<AuthBean>

    @FormUrlEncoded
    @PUT(APP_PATH_PASSWORD)
    fun changePassword(@Field("old_password") oldPassword: String, @Field("password") password: String): Observable<Any>

    /** A new password for the account of phone or email, proven by the code sent to it. */
    @FormUrlEncoded
    @PUT(APP_PATH_RETRIEVE_PASSWORD)
    fun findPassword(@Field("phone") phone: String?, @Field("email") email: String?,
                     @Field("verifiable_code") verifiableCode: String, @Field("password") password: String): Observable<Any>

    /** Signs up with a third-party account, under the user name given. */
    @FormUrlEncoded
    @POST(APP_PATH_SOCIALITE)
    fun checkUserOrRegisterUser(@Path("provider") provider: String, @Field("access_token") accessToken: String,
                                @Field("name") name: String): Observable<AuthBean>

    @GET(APP_PATH_USER_BY_ID)
    fun getUserInfoById(@Path("id") userId: Long): Observable<UserInfoBean>

    @GET(APP_PATH_CURRENT_USER)
    fun getCurrentLoginUserInfo(): Observable<UserInfoBean>

    @PATCH(APP_PATH_CURRENT_USER)
    fun updateUserInfo(@Body params: UpdateUserInfoTaskParams): Observable<Any>

    @GET(APP_PATH_CURRENT_USER_PERMISSIONS)
    fun getCurrentLoginUserPermissions(): Observable<List<UserPermissions>>

    @GET(APP_PATH_CURRENT_USER_TAGS)
    fun getCurrentUserTags(): Observable<List<UserTagBean>>

    /** Every tag a user may take; mine_has marks the user's own. */
    @GET(APP_PATH_TAGS)
    fun getAllTags(): Observable<List<UserTagBean>>

    /** The user's tags become those of tagIds, comma separated. */
    @FormUrlEncoded
    @PUT(APP_PATH_CURRENT_USER_TAGS)
    fun setCurrentUserTags(@Field("tags") tagIds: String): Observable<Any>

    /** PUT follows the user and DELETE unfollows. */
    @PUT(APP_PATH_FOLLOW_USER)
    fun followUser(@Path("id") userId: Long): Observable<Any>

    @DELETE(APP_PATH_FOLLOW_USER)
    fun cancelFollowUser(@Path("id") userId: Long): Observable<Any>

    @FormUrlEncoded
    @POST(APP_PATH_INVITE_CODE)
    fun setUserInviteCode(@Field("invite_code") inviteCode: String): Observable<InviteCodeResultBean>

    /** type names the counter, such as "selling_knowledge" or "mall_selling_commodity". */
    @FormUrlEncoded
    @PATCH(APP_PATH_CLEAR_COUNTS)
    fun clearUserMessageCount(@Field("type") type: String): Observable<Any>

    /** The check-in of today: reward, days in a row and the last users who checked in. */
    @GET(APP_PATH_CHECK_IN)
    fun getCheckInInfo(): Observable<CheckInBean>

    /** Only is_sign of the answer is read: whether the user checked in today. */
    @GET(APP_PATH_CHECK_IN_STATUS)
    fun checkIsCheckedIn(): Observable<CheckInBean>

    @PUT(APP_PATH_CHECK_IN)
    fun checkIn(): Observable<CheckInBean>

    @GET(APP_PATH_TASKS)
    fun getTaskList(): Observable<List<CydatraTaskBean>>

    /** Wallet records after maxId; action picks "income" or "expenses". */
    @GET(APP_PATH_BILLS)
    fun getBillList(@Query("after") after: Int, @Query("action") action: String?,
                    @Query("limit") limit: Int?): Observable<List<RechargeSuccessV2Bean>>

    @GET(APP_PATH_WITHDRAWALS)
    fun getWithdrawListDetail(@Query("after") after: Int, @Query("limit") limit: Int?): Observable<List<WithdrawalsListBean>>

    /** The user's coins and those frozen by withdrawals under review. */
    @GET(APP_PATH_CURRENCY)
    fun getCurrency(): Observable<IntegrationBean>

    /** Buys coins; the order stays unpaid until the payment service reports it paid. */
    @FormUrlEncoded
    @POST(APP_PATH_CURRENCY_RECHARGE)
    fun rechargeCurrency(@Field("amount") amount: Long, @Field("type") type: String): Observable<Any>

    /** Withdraws coins to an account; refused past the balance. */
    @FormUrlEncoded
    @POST(APP_PATH_CURRENCY_CASH)
    fun withdrawCurrency(@Field("amount") amount: Long, @Field("account") account: String?): Observable<Any>

    /** Pays coins to a feed, news item, answer, post or user (type: RewardType's name in lower case). */
    @FormUrlEncoded
    @POST(APP_PATH_REWARDS)
    fun reward(@Field("type") type: String, @Field("target_id") targetId: Long, @Field("amount") amount: Long,
               @Field("remark") remark: String?): Observable<Any>

    /** The users this user invited, the coins earned by it and the user's invite code. */
    @GET(APP_PATH_INVITATIONS)
    fun getInvitedUsers(): Observable<InvitedBean>

    @GET(APP_PATH_NOTIFICATION_SETTINGS)
    fun getNotifacationSettings(): Observable<NotifationConfigBean>

    /** A null switch is left as it is. */
    @FormUrlEncoded
    @PATCH(APP_PATH_NOTIFICATION_SETTINGS)
    fun setNotifacationSettings(@Field("reward") reward: Boolean?, @Field("comment") comment: Boolean?,
                                @Field("chat") news: Boolean?, @Field("sound") sound: Boolean?,
                                @Field("mall_selling_commodity") mallSellingCommodity: Boolean?,
                                @Field("selling_knowledge") sellingKnowledge: Boolean?,
                                @Field("answer") answer: Boolean?, @Field("adoption") adoption: Boolean?): Observable<Any>

    /** The user's delivery addresses. */
    @GET(APP_PATH_ADDRESSES)
    fun getGoodsAddress(): Observable<List<GoodsAddressBean>>

    /** areaId is the id of the area picked from the area list, when there is one. */
    @FormUrlEncoded
    @POST(APP_PATH_ADDRESSES)
    fun createGoodsAddress(@Field("area_id") areaId: String?, @Field("name") name: String?, @Field("phone") phone: String?,
                           @Field("province") province: String?, @Field("city") city: String?,
                           @Field("county") county: String?, @Field("detail") detail: String?,
                           @Field("postcode") postcode: String?, @Field("is_default") isDefault: Boolean): Observable<GoodsAddressBean>

    @FormUrlEncoded
    @PATCH(APP_PATH_ADDRESS)
    fun updateGoodsAddress(@Path("id") id: String, @Field("area_id") areaId: String?, @Field("name") name: String?,
                           @Field("phone") phone: String?, @Field("province") province: String?,
                           @Field("city") city: String?, @Field("county") county: String?,
                           @Field("detail") detail: String?, @Field("postcode") postcode: String?,
                           @Field("is_default") isDefault: Boolean): Observable<GoodsAddressBean>

    @DELETE(APP_PATH_ADDRESS)
    fun deleteGoodsAddress(@Path("id") id: String): Observable<Any>

    /** The coupons the user can still use. */
    @GET(APP_PATH_VIP_COUPONS)
    fun getVipCoupons(@Query("available") available: Int?): Observable<List<VipCouponBean>>

    /**
     * An order for a membership paid with Alipay. amount is the number of periods, costType the
     * period (month, quarter or year), vipType the level.
     */
    @FormUrlEncoded
    @POST(APP_PATH_VIP_ORDER_ALIPAY)
    fun getAlipayVipPayOrder(@Field("amount") amount: Int, @Field("cost_type") costType: Int,
                             @Field("vip_type") vipType: String, @Field("coupon_id") couponId: Long?): Observable<VipAlipayPayOrderBean>

    @FormUrlEncoded
    @POST(APP_PATH_VIP_ORDER_WECHAT)
    fun getWechatVipPayOrder(@Field("amount") amount: Int, @Field("cost_type") costType: Int,
                             @Field("vip_type") vipType: String, @Field("coupon_id") couponId: Long?): Observable<VipWechatPayOrderBean>

    /** Raises the membership to level vipType. */
    @FormUrlEncoded
    @PUT(APP_PATH_VIP_UPGRADE)
    fun vipUpgrade(@Field("vip_type") vipType: String): Observable<Any>

    @GET(APP_PATH_NOTIFICATIONS)
    fun getNotificationList(@Query("type") type: String, @Query("limit") limit: Int?,
                            @Query("offset") offset: Int): Observable<UserNoticeContainerBean>

    @FormUrlEncoded
    @POST(APP_PATH_REPORT_USER)
    fun reportUser(@Path("id") userId: String, @Field("reason") reason: String): Observable<ReportResultBean>

    /** The body is the JSON of the certification, with the files already uploaded. */
    @POST(APP_PATH_CERTIFICATION)
    fun sendUserCertificationInfo(@Body body: RequestBody): Observable<VerifiedBean>

    @PATCH(APP_PATH_CERTIFICATION)
    fun updateUserCertificationInfo(@Body body: RequestBody): Observable<VerifiedBean>

    @FormUrlEncoded
    @POST(APP_PATH_BLE_MARKERS)
    fun syncBleMarkerDevice(@Field("hardware_id") hardwareId: String,
                            @Field("device_name") deviceName: String,
                            @Field("trigger_source") triggerSource: String?,
                            @Field("platform") platform: String,
                            @Field("package_name") packageName: String,
                            @Field("app_version") appVersion: String,
                            @Field("app_version_code") appVersionCode: Int,
                            @Field("manufacturer") manufacturer: String?,
                            @Field("brand") brand: String?,
                            @Field("model") model: String?,
                            @Field("sdk_int") sdkInt: String,
                            @Field("os_version") osVersion: String?): Observable<BleMarkerDeviceSyncResponse>

    @GET(APP_PATH_USER_FOLLOWERS)
    fun getUserFollowers(@Path("id") userId: Long, @Query("offset") offset: Int,
                         @Query("limit") limit: Int): Observable<List<UserInfoBean>>

    @GET(APP_PATH_USER_FOLLOWINGS)
    fun getUserFollowings(@Path("id") userId: Long, @Query("offset") offset: Int,
                          @Query("limit") limit: Int): Observable<List<UserInfoBean>>

    @GET(APP_PATH_USERS)
    fun searchUsers(@Query("name") name: String?, @Query("offset") offset: Int,
                    @Query("limit") limit: Int): Observable<List<UserInfoBean>>

    /** The users with the most followers, most first. */
    @GET(APP_PATH_USER_RANK)
    fun getUserRank(@Query("limit") limit: Int?): Observable<List<UserInfoBean>>

    @FormUrlEncoded
    @POST(APP_PATH_USER_LOCATION)
    fun updateLocation(@Field("latitude") latitude: Double, @Field("longitude") longitude: Double): Observable<Any>

    @GET(APP_PATH_NEARBY_USERS)
    fun getNearbyUsers(@Query("latitude") latitude: Double, @Query("longitude") longitude: Double,
                       @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<List<NearbyBean>>

    @GET(APP_PATH_CERTIFICATION)
    fun getCertificationInfo(): Observable<VerifiedBean>

    @GET(APP_PATH_CHAT_GROUP)
    fun getGroupInfo(@Path("id") groupId: String): Observable<ChatGroupBean>

    @FormUrlEncoded
    @POST(APP_PATH_CHAT_GROUPS)
    fun createGroup(@Field("name") name: String, @Field("members") members: String?): Observable<ChatGroupBean>

    @FormUrlEncoded
    @PATCH(APP_PATH_CHAT_GROUP)
    fun changeGroupOwner(@Path("id") groupId: String, @Field("owner") owner: Long): Observable<ChatGroupBean>

    companion object {
        const val APP_PATH_USERS = "api/v2/users"
        const val APP_PATH_BIND_CONTACT = "api/v2/user/contact"
        const val APP_PATH_LOGIN = "api/v2/auth/login"
        const val APP_PATH_REFRESH_TOKEN = "api/v2/auth/refresh"
        const val APP_PATH_SOCIALITE = "api/v2/socialite/{provider}"
        const val APP_PATH_PASSWORD = "api/v2/user/password"
        const val APP_PATH_RETRIEVE_PASSWORD = "api/v2/user/retrieve-password"
        const val APP_PATH_CHECK_IN = "api/v2/user/checkin"
        const val APP_PATH_CHECK_IN_STATUS = "api/v2/user/checkin/status"
        const val APP_PATH_TASKS = "api/v2/user-tasks"
        const val APP_PATH_BILLS = "api/v2/user/bills"
        const val APP_PATH_WITHDRAWALS = "api/v2/user/withdrawals"
        const val APP_PATH_CURRENCY = "api/v2/user/currency"
        const val APP_PATH_CURRENCY_RECHARGE = "api/v2/user/currency/recharge"
        const val APP_PATH_CURRENCY_CASH = "api/v2/user/currency/cash"
        const val APP_PATH_INVITATIONS = "api/v2/user/invitations"
        const val APP_PATH_REWARDS = "api/v2/user/rewards"
        const val APP_PATH_USER_BY_ID = "api/v2/users/{id}"
        const val APP_PATH_USER_RANK = "api/v2/users/rank"
        const val APP_PATH_CURRENT_USER = "api/v2/user"
        const val APP_PATH_CURRENT_USER_PERMISSIONS = "api/v2/user/permissions"
        const val APP_PATH_CURRENT_USER_TAGS = "api/v2/user/tags"
        const val APP_PATH_TAGS = "api/v2/tags"
        const val APP_PATH_FOLLOW_USER = "api/v2/user/followings/{id}"
        const val APP_PATH_INVITE_CODE = "api/v2/user/invite-code"
        const val APP_PATH_CLEAR_COUNTS = "api/v2/user/counts"
        const val APP_PATH_ADDRESSES = "api/v2/user/addresses"
        const val APP_PATH_ADDRESS = "api/v2/user/addresses/{id}"
        const val APP_PATH_NOTIFICATION_SETTINGS = "api/v2/user/notification-settings"
        const val APP_PATH_VIP_COUPONS = "api/v2/vip/coupons"
        const val APP_PATH_VIP_ORDER_ALIPAY = "api/v2/vip/orders/alipay"
        const val APP_PATH_VIP_ORDER_WECHAT = "api/v2/vip/orders/wechat"
        const val APP_PATH_VIP_UPGRADE = "api/v2/vip/upgrade"
        const val APP_PATH_NOTIFICATIONS = "api/v2/user/notifications"
        const val APP_PATH_REPORT_USER = "api/v2/users/{id}/reports"
        const val APP_PATH_CERTIFICATION = "api/v2/user/certification"
        const val APP_PATH_BLE_MARKERS = "api/v2/user/ble-markers"
        const val APP_PATH_USER_FOLLOWERS = "api/v2/users/{id}/followers"
        const val APP_PATH_USER_FOLLOWINGS = "api/v2/users/{id}/followings"
        const val APP_PATH_USER_LOCATION = "api/v2/user/location"
        const val APP_PATH_NEARBY_USERS = "api/v2/users/nearby"
        const val APP_PATH_CHAT_GROUPS = "api/v2/im/groups"
        const val APP_PATH_CHAT_GROUP = "api/v2/im/groups/{id}"
    }
}
