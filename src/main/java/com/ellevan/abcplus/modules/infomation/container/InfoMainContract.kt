/*
 * Pairs the news home view with its presenter. Neither adds methods beyond the base view and the
 * presenter base types.
 */
package com.ellevan.abcplus.modules.infomation.container

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * 资讯首页：顶部标题，下面是推荐资讯列表。
 */
interface InfoMainContract {

    interface InfoContainerView : IBaseView<Presenter>

    interface Presenter : IBaseTouristPresenter
}
