/*
 * Bundles the personal center header data; only userInfo is required, the rest default to
 * all-false permissions and all-null circle info, with @JvmOverloads for Java callers.
 */
package com.ellevan.abcplus.modules.personal_center.container

import com.ellevan.abcplus.data.beans.UserInfoBean

data class PersonalCenterHeaderInfo @JvmOverloads constructor(
    /**
     * 用户信息
     */
    val userInfo: UserInfoBean,

    /**
     * 用户的发布权限
     */
    val sendPermissions: PersonalCenterUserSendPermissions = PersonalCenterUserSendPermissions(),


    /**
     * 圈子信息
     */
    val circleExtraInfo : PersonalCenterHeaderCircleInfo = PersonalCenterHeaderCircleInfo()
)
