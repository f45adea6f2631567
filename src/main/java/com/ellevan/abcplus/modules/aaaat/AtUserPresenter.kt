/*
 * Feeds the mention picker with pages of the users the current user follows, fetched from the
 * server only.
 */
package com.ellevan.abcplus.modules.aaaat

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.evratix.baseproject.base.TSListFragment

/**
 * The users the current user follows, who can be mentioned.
 */
class AtUserPresenter(rootView: AtUserContract.View) : AppBasePresenter<AtUserContract.View>(rootView), AtUserContract.Presenter {

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Offset paging: a refresh starts at 0, a load-more starts after the rows already shown,
        // e.g. 20 rows give offset 20; maxId is not used.
        val offset = if (isLoadMore) mRootView.listDatas.size else 0
        addSubscribe(userInfoRepository.getUserFollowings(AppApplication.getCurrentUserId(), offset, TSListFragment.DEFAULT_PAGE_SIZE)
            .subscribe({ mRootView.onNetResponseSuccess(it, isLoadMore) }, { mRootView.onResponseError(it, isLoadMore) }))
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // There is no cache for this list, so an empty one is handed back.
        mRootView.onCacheResponseSuccess(ArrayList(), isLoadMore)
    }

    /**
     * Nothing is stored; true is returned at once.
     */
    override fun insertOrUpdateData(data: List<UserInfoBean>, isLoadMore: Boolean): Boolean = true

    /**
     * Visibility changes need nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}
}
