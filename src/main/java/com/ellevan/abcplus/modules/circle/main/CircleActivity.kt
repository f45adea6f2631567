/*
 * Hosts the circle category container, created with an empty category list and the type hot.
 * componentInject sets up nothing here.
 */
package com.ellevan.abcplus.modules.circle.main

import com.ellevan.abcplus.modules.circle.categorycontainer.CircleCategoryContainerFragment
import com.evratix.baseproject.base.TSActivity

/**
 * 圈子首页：推荐页列出全部圈子，各页自己加载。
 */
class CircleActivity : TSActivity<CircleListPresenter, CircleCategoryContainerFragment>() {

    override fun componentInject() {
    }

    override fun getFragment(): CircleCategoryContainerFragment = CircleCategoryContainerFragment.newInstance(ArrayList(), "hot")
}
