/*
 * Defines the view and presenter pair for the create or edit screen. The presenter loads
 * categories, checks the form bean and sends the publish or edit request. The view gets the
 * resulting bean or category list back through callbacks and tells whether the screen is editing
 * an existing activity.
 */
package com.ellevan.abcplus.modules.activities.create

import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface CreateActivitiesContract {
    interface View : IBaseView<Presenter> {
        // 新建活动成功
        fun creatActivitySuccessed(data: ActivitiesBean)

        // 活动编辑成功
        fun editActivitySuccessed(data: ActivitiesBean)

        // 判断是否为编辑
        fun isEdit(): Boolean

        // 更新类别
        fun updateCategory(data: List<ActivitiesCategoryBean>)
    }

    interface Presenter : IBaseTouristPresenter {
        // 获取分类
        fun getCategories()

        // 发布活动
        fun publishActivity(mPublishActivityRequestBean: PublishActivityRequestBean)

        // 编辑活动
        fun editActivity(
            mPublishActivityRequestBean: PublishActivityRequestBean,
            mActivitiesBean: ActivitiesBean
        )
    }
}
