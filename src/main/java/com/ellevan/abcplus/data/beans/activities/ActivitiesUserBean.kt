package com.ellevan.abcplus.data.beans.activities

import android.os.Parcelable
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.evratix.baseproject.base.BaseListBean
import kotlinx.android.parcel.Parcelize

/**
 * 活动/任务他参与的
 */
@Parcelize
data class ActivitiesUserBean(var id: Int,
                              var event_id: Int,
                              var user_id: Int,
                              var created_at: String,
                              var user: UserInfoBean,
                              var event: ActivitiesBean?): BaseListBean(), Parcelable
