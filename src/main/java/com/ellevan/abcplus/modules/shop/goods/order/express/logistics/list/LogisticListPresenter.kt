/*
 * Fetches the shipment list for the view's order and hands it to the list view's callbacks. Only
 * requestNetData does any work; the cache, persistence and visibility hooks are empty. Each new
 * request cancels the one before it, and every request is also passed to addSubscribe.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics.list

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import rx.Subscription

@FragmentScoped
class LogisticListPresenter @Inject constructor(rootView: LogisticListContract.View) : AppBasePresenter<LogisticListContract.View>(rootView), LogisticListContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository
    /**
     * Holds the running list request so that the next requestNetData can cancel it.
     */
    private var subscription: Subscription? = null

    override fun insertOrUpdateData(data: List<ExpressInfoBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {

    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Cancelling first keeps an older response from landing after a newer request.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        // The order id comes from the view's goodOrder, which the fragment sets in onCreate.
        subscription = mShopRepository.getExpressList(mRootView.goodOrder.id)
                .subscribe(object : BaseSubscribeForV2<List<ExpressInfoBean>>() {

                    override fun onSuccess(data: List<ExpressInfoBean>) {
                        // The result is passed on with the caller's isLoadMore, so the base list
                        // decides whether to replace or append.
                        mRootView.onNetResponseSuccess(data as MutableList<ExpressInfoBean>, isLoadMore)
                    }

                    override fun onError(throwable: Throwable?) {
                        super.onError(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }


                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        // On failure the base handling gets the message, but the view receives a
                        // null throwable.
                        mRootView.onResponseError(null, isLoadMore)
                    }
                })
        addSubscribe(subscription)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }
}
