/*
 * Shows the news home: a titled page whose body is a child list of recommended news, loaded by
 * that list itself.
 */
package com.ellevan.abcplus.modules.infomation.container

import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.infomation.list.InfoListFragment
import com.evratix.baseproject.base.TSFragment

/**
 * 资讯首页：标题栏下放推荐资讯列表。
 */
class InfoContainerFragment : TSFragment<InfoMainContract.Presenter>(), InfoMainContract.InfoContainerView {

    override fun getBodyLayoutId(): Int = R.layout.fragment_info_container

    override fun setCenterTitle(): String = getString(R.string.info)

    override fun initView(rootView: View) {
        // The list is added only when the container is empty. A fragment recreated from saved
        // state keeps its restored child instead of stacking a second one.
        if (childFragmentManager.findFragmentById(R.id.fl_info_list) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.fl_info_list, InfoListFragment.newInstance(InfoListFragment.RECOMMEND_ID))
                    .commit()
        }
    }

    override fun initData() {
    }
}
