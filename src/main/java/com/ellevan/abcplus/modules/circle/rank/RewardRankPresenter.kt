/*
 * Requests the reward rank of the view's circle in a single call, capped at RANK_SIZE entries, and
 * passes it to the view on the main thread. There is no cache and nothing is stored.
 */
package com.ellevan.abcplus.modules.circle.rank

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.RewardLogBean
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository
import rx.android.schedulers.AndroidSchedulers

/**
 * The users who rewarded a circle, most coins first.
 */
class RewardRankPresenter(rootView: RewardRankContract.View) :
    AppBasePresenter<RewardRankContract.View>(rootView), RewardRankContract.Presenter {

    private val circleRepository = BaseCircleRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // maxId and isLoadMore do not change the request, so every call asks for the same first
        // RANK_SIZE entries. A circle with 80 givers shows 50.
        addSubscribe(circleRepository.getCircleRewardRank(mRootView.circleId, RANK_SIZE)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mRootView.onNetResponseSuccess(it, isLoadMore) }, { mRootView.onResponseError(it, isLoadMore) }))
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(ArrayList(), isLoadMore)
    }

    override fun insertOrUpdateData(data: List<RewardLogBean>, isLoadMore: Boolean): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}

    companion object {
        /** The rank shows the first fifty givers. */
        const val RANK_SIZE = 50
    }
}
