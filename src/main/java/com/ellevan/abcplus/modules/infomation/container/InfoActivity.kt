/*
 * Hosts the news home fragment and wires its presenter. componentInject builds the component from
 * the app component plus a module wrapping mContanierFragment, then injects this activity.
 */
package com.ellevan.abcplus.modules.infomation.container

import com.ellevan.abcplus.base.AppApplication
import com.evratix.baseproject.base.TSActivity

/**
 * 资讯首页
 */
class InfoActivity : TSActivity<InfoContainerPresenter, InfoContainerFragment>() {

    override fun componentInject() {
        // The module provides mContanierFragment as the presenter's view, so the fragment must
        // already exist when this runs.
        DaggerInfoContainerComponent.builder()
                .setComponent(AppApplication.AppComponentHolder.getComponent())
                .setModule(InfoContainerPresenterModule(mContanierFragment))
                .build()
                .inject(this)
    }

    override fun getFragment(): InfoContainerFragment = InfoContainerFragment()
}
