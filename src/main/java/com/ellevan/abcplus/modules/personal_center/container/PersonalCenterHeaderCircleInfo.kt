/*
 * Groups the circle data shown in the personal center header; every field defaults to null, so an
 * empty instance carries no circle data.
 */
package com.ellevan.abcplus.modules.personal_center.container

import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.beans.circle_rank.CircleCountBean
import com.ellevan.abcplus.data.beans.vip.VipCircleCreateCheckBean

data class PersonalCenterHeaderCircleInfo(
    /**
     * 圈子列表
     */
    val circleList: List<CircleListBean> ?= null,
    /**
     * 圈子数量
     */
    val circleCount: CircleCountBean ?= null,

    /**
     * 用户开通圈子的权限和一些数据的判断
     */
    val circleCreateCheckBean: VipCircleCreateCheckBean ?= null
)
