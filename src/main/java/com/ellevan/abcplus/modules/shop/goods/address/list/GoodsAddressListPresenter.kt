/*
 * Loads the address list for the list fragment from the network only. Cache requests answer at
 * once with null, network results or errors go straight back to the view along with the isLoadMore
 * flag, and nothing is saved locally.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class GoodsAddressListPresenter @Inject constructor(rootView: GoodsAddressListContract.View) : AppBasePresenter<GoodsAddressListContract.View>(rootView), GoodsAddressListContract.Presenter {


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Answers at once with null, so the view's list is never filled from cache.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    /**
     * maxId is not used: each call asks for the whole list through getGoodsAddress, and
     * addSubscribe holds the subscription in the presenter.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        addSubscribe(mBaseDynamicRepository.getGoodsAddress()
                .subscribe(object : BaseSubscribeForV2<List<GoodsAddressBean>>() {
                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    // Unlike onException, this path passes null to onResponseError, since only a message and
                    // code are available.
                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.onResponseError(null, isLoadMore)
                    }

                    override fun onSuccess(data: List<GoodsAddressBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                }))
    }

    /**
     * Returns false and stores nothing.
     */
    override fun insertOrUpdateData(data: List<GoodsAddressBean>, isLoadMore: Boolean): Boolean {
        return false
    }


}
