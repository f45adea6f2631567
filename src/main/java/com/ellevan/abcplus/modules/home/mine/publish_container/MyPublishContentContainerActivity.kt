/*
 * Screen that hosts MyPublishContentContainerFragment as its body; callers open it through start,
 * which builds an explicit intent for this activity from the given Context.
 */
package com.ellevan.abcplus.modules.home.mine.publish_container

import android.content.Context
import android.content.Intent

import com.evratix.baseproject.base.TSActivity
import com.evratix.common.mvp.BasePresenter

/**
 * 我的发布（内容模块）：动态容器
 */
class MyPublishContentContainerActivity : TSActivity<BasePresenter<*>, MyPublishContentContainerFragment>() {

    override fun componentInject() {
    }

    /**
     * Builds a new fragment with no arguments on each call.
     */
    override fun getFragment(): MyPublishContentContainerFragment {
        return MyPublishContentContainerFragment()
    }

  fun  initData(): Unit {
  }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyPublishContentContainerActivity::class.java))
        }
    }
}
