/*
 * Pairs the view that receives loaded categories with the presenter that fetches them. The
 * container fragment implements ContainerView and ActivitiesContainerPresenter implements
 * Presenter.
 */
package com.ellevan.abcplus.modules.activities.container

import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface ActivitiesMainContract {
    interface ContainerView : IBaseView<Presenter> {
        /**
         * 更新活动分类
         */
        fun updateCategores(categoriesBeans: List<ActivitiesCategoryBean>)
    }

    interface Presenter : IBaseTouristPresenter {
        /**
         * 获取活动分类
         */
        fun getActivitiesCategores()
    }
}
