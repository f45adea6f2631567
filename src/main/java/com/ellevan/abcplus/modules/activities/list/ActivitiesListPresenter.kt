/*
 * Loads a paged list of ActivitiesBean for the view, and picks the request from the view's mode
 * flags: search keyword, collect, one user's list, want-joined logs, interested logs, or the
 * default category and location list. Each network request cancels the one before it. It pages by
 * offset and reports success or error back to the view together with the isLoadMore flag. Cache
 * requests return an empty list at once. An event-bus handler marks matching items as want-joined
 * and sets needsRefresh, which setUserVisibleHint uses to reload once the page becomes visible.
 */
package com.ellevan.abcplus.modules.activities.list

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesUserBean
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.dagger.scope.FragmentScoped
import com.evratix.common.utils.SharePreferenceUtils
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import rx.Subscription
import java.util.ArrayList
import javax.inject.Inject

@FragmentScoped
class ActivitiesListPresenter @Inject constructor(rootInfoListView: ActivitiesListContract.View) : AppBasePresenter<ActivitiesListContract.View>(rootInfoListView), ActivitiesListContract.Presenter {

    /**
     * Set by field injection, so it must be injected before requestNetData runs or that call
     * throws.
     */
    @Inject
    lateinit var mActivitiesRepository: ActivitiesRepository

    /**
     * Holds the request in flight so the next requestNetData can cancel it; without this, a late
     * response for an older keyword or mode could land after a newer one.
     */
    var subscription: Subscription? = null
    fun isLoadMoreEnabled(): Boolean {
        return true
    }

    override fun insertOrUpdateData(data: List<ActivitiesBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    /**
     * Cache is always reported as empty, so the view's data comes only from requestNetData.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(arrayListOf(), isLoadMore)
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        subscription?.apply {
            if (!isUnsubscribed) {
                unsubscribe()
            }
        }
        // The first true flag wins, so search beats collect, collect beats look-user, and so on.
        // Every branch uses offset listDatas.size on load more, else 0: with 20 items shown, load
        // more asks from 20 and a refresh asks from 0.
        val activitiesObservable = if (mRootView.isSearch()) {
            mActivitiesRepository.getActivities(mRootView.getCurrenKeyWords(),
                    null, null, null,  if (isLoadMore) mRootView.listDatas.size else 0, TSListFragment.DEFAULT_PAGE_SIZE, null, null, null)
        } else if (mRootView.isCollect()) {
            mActivitiesRepository.getActivities(null, null, null, null,
                    if (isLoadMore) mRootView.listDatas.size else 0, TSListFragment.DEFAULT_PAGE_SIZE, null, null, null)
        } else if (mRootView.isLookUser()) {
            val mLookUserId = mRootView.getCurrenUserId().toInt()
            mActivitiesRepository.getActivities(null, null, null, null,
                    if (isLoadMore) mRootView.listDatas.size else 0, TSListFragment.DEFAULT_PAGE_SIZE, null, null, mLookUserId)
        } else if (mRootView.isWantJoined()) {
            // The log endpoints return ActivitiesUserBean wrappers; map pulls out each event so
            // this branch emits the same List<ActivitiesBean?> as the others.
            mActivitiesRepository.getWangJoinLogs(mRootView.getCurrenUserId(), null,
                    if (isLoadMore) mRootView.listDatas.size else 0, TSListFragment.DEFAULT_PAGE_SIZE, "event").map { extractWantJoinedEvents(it) }
        } else if (mRootView.isInterested()) {
            mActivitiesRepository.getInterestedLogs(mRootView.getCurrenUserId(), null,
                    if (isLoadMore) mRootView.listDatas.size else 0, TSListFragment.DEFAULT_PAGE_SIZE, "event").map { extractInterestedEvents(it) }
        }  else {
            val activitiesCategoreId = mRootView.getActivitiesCategoreId()
            // A stored location equal to the nationwide string is sent as null, so no location
            // filter is passed. Recommend sends 1 in the second slot and no category, all sends no
            // category, and any other tab sends its category id as Int.
            val currentLocaiton = SharePreferenceUtils.getString(mContext, "sp_activity_coantiner_locaiton")
            mActivitiesRepository.getActivities(null, if (mRootView.isRecommend()) 1 else null,
                    if (mRootView.isAll() || mRootView.isRecommend()) null else activitiesCategoreId.toInt(), if (mContext.getString(R.string.nationwide) == currentLocaiton) null else currentLocaiton, if (isLoadMore) mRootView.listDatas.size else 0,
                    TSListFragment.DEFAULT_PAGE_SIZE, null, null, null)
        }

        // onException and onFailure both end in onResponseError, and onFailure passes a null
        // throwable; isLoadMore is captured so the view knows which page failed.
        subscription = activitiesObservable.subscribe(object : BaseSubscribeForV2<List<ActivitiesBean?>>() {

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                mRootView.onResponseError(throwable, isLoadMore)
            }

            override fun onSuccess(data: List<ActivitiesBean?>?) {
                mRootView.onNetResponseSuccess(data, isLoadMore)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.onResponseError(null, isLoadMore)
            }
        })
        addSubscrebe(subscription)
    }

    var needsRefresh = false
    /**
     * needsRefresh is cleared before refreshData, so one pending change triggers only one reload.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser && needsRefresh) {
            needsRefresh = false
            mRootView.refreshData()
        }
    }

    /**
     * Runs for tag "activity_want_join". Every item whose id as Int equals activityId is changed
     * in place: its count goes up by one and isWantJoin is set. The list is not redrawn here; the
     * reload waits for the next visible call.
     */
    @Subscriber(mode = ThreadMode.POST, tag = "activity_want_join")
    fun updateActivityWantJodinStatus(activityId: Int) {
        mRootView.listDatas.forEach {
            if (it.id.toInt() == activityId) {
                it.want_joins_count++
                it.isWantJoin = true
                needsRefresh = true
            }
        }
    }

    companion object {
        /**
         * Takes the sixth component, event, of each bean by destructuring. Null events are kept,
         * and empty input gives an empty list.
         */
        private fun extractInterestedEvents(activitiesUserBeans: List<ActivitiesUserBean>): List<ActivitiesBean?> {
            val eventes: MutableList<ActivitiesBean?> = ArrayList()
            for ((_, _, _, _, _, event) in activitiesUserBeans) {
                eventes.add(event)
            }
            return eventes
        }

        private fun extractWantJoinedEvents(activitiesUserBeans: List<ActivitiesUserBean>): List<ActivitiesBean?> {
            val eventes: MutableList<ActivitiesBean?> = ArrayList()
            for ((_, _, _, _, _, event) in activitiesUserBeans) {
                eventes.add(event)
            }
            return eventes
        }
    }
}
