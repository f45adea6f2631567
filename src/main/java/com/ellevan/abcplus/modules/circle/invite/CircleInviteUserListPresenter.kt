/*
 * Loads the current user's followings page by page as invite candidates and sends one invite at a
 * time. The invites go through a circle repository built from the app component's service manager.
 * Nothing is cached: the cache request returns an empty list and insertOrUpdateData stores
 * nothing.
 */
package com.ellevan.abcplus.modules.circle.invite

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.data.beans.UserInfoBean
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository
import com.evratix.baseproject.base.TSListFragment
import rx.android.schedulers.AndroidSchedulers

/**
 * The users the current user follows, any of whom can be brought into the circle.
 */
class CircleInviteUserListPresenter(rootView: CircleInviteUserListContract.View) :
    AppBasePresenter<CircleInviteUserListContract.View>(rootView), CircleInviteUserListContract.Presenter {

    private val circleRepository = BaseCircleRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Paging uses the number of rows already shown, and maxId is not read. With 20 rows
        // loaded, the next page starts at offset 20.
        val offset = if (isLoadMore) mRootView.listDatas.size else 0
        addSubscribe(userInfoRepository.getUserFollowings(AppApplication.getCurrentUserId(), offset, TSListFragment.DEFAULT_PAGE_SIZE)
            .subscribe({ mRootView.onNetResponseSuccess(it, isLoadMore) }, { mRootView.onResponseError(it, isLoadMore) }))
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(ArrayList(), isLoadMore)
    }

    override fun insertOrUpdateData(data: List<UserInfoBean>, isLoadMore: Boolean): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}

    override fun invite(position: Int, user: UserInfoBean) {
        addSubscribe(circleRepository.inviteUser(mRootView.circleId, user.user_id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ mRootView.inviteSuccess(position) }, { handleError(it) }))
    }
}
