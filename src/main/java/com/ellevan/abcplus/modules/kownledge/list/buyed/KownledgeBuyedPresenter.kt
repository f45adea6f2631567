/*
 * Loads the current user's purchased orders from the repository for the list fragment. Each
 * network request replaces any request still running. Success or failure is passed back to the
 * view with the same isLoadMore flag, and no cache is read or written.
 */
package com.ellevan.abcplus.modules.kownledge.list.buyed

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.Subscription

@FragmentScoped
class KownledgeBuyedPresenter @Inject constructor(rootView: KownledgeBuyedContract.View) : AppBasePresenter<KownledgeBuyedContract.View>(rootView), KownledgeBuyedContract.Presenter {
    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    private var subscription: Subscription? = null

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Cancelling the earlier request stops a slow older response from overwriting newer list
        // data.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        subscription = kownledgeRepository.getMyKownOrderList("user", null,
                null,
                null,
                null,
                null,
                "1,2",
                null,
                null,
                null,
                null,
                if (isLoadMore) {
                    // On load more, the value sent is the number of rows already shown; for
                    // example, with 20 loaded rows it sends 20. A refresh sends null instead.
                    mRootView.listDatas.size.toLong()
                } else null,
                null,
                mRootView.getWithExtras()
        )
                .subscribe(object : BaseSubscribeForV2<List<KownledgeOrderBean>>() {
                    override fun onSuccess(data: List<KownledgeOrderBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    // An error status from the server is reported to the view with no throwable.
                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.onResponseError(null, isLoadMore)
                    }
                })
        // The subscription is also registered with the base presenter.
        addSubscribe(subscription!!)
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Always reports that there is no cached data.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun insertOrUpdateData(data: List<KownledgeOrderBean>, isLoadMore: Boolean): Boolean {
        // Nothing is written here, and the method always returns false.
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}
}
