/*
 * Loads activity categories from the repository and hands a successful result to the container
 * view, which adds one tab per category. The subscription is passed to addSubscribe so the base
 * presenter manages it. Failures and exceptions get only the base subscriber's handling, so the
 * view keeps just its fixed tabs.
 */
package com.ellevan.abcplus.modules.activities.container

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

/**
 * 活动
 */
@FragmentScoped
class ActivitiesContainerPresenter @Inject constructor(
        rootContainerView: ActivitiesMainContract.ContainerView
) : AppBasePresenter<ActivitiesMainContract.ContainerView>(rootContainerView), ActivitiesMainContract.Presenter {

    /**
     * Dagger fills this by member injection after running the constructor, before handing out the
     * presenter.
     */
    @Inject
    lateinit var mActivitiesRepository: ActivitiesRepository

    override fun getActivitiesCategores() {
        val al = mActivitiesRepository.getActivitiesCategories()
                .subscribe(object : BaseSubscribeForV2<List<ActivitiesCategoryBean>>() {
                    override fun onSuccess(data: List<ActivitiesCategoryBean>) {
                        mRootView.updateCategores(data)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                    }
                })
        addSubscribe(al)
    }
}
