/*
 * Loads brands that match the view's keywords from the shop repository, one page at a time, and
 * reports each page or error back to the list view. There is no local cache. A cache request
 * answers at once with null, and insertOrUpdateData stores nothing and returns false. Each network
 * request first cancels any earlier one still running, so only the newest keyword or page request
 * can deliver its result.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.dagger.scope.FragmentScoped
import rx.Subscription
import javax.inject.Inject

@FragmentScoped
class GoodsBrandListPresenter @Inject constructor(rootView: GoodsBrandListContract.View) : AppBasePresenter<GoodsBrandListContract.View>(rootView), GoodsBrandListContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    private var subscription: Subscription? = null

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Passing null tells the view there is no cached page, so it goes straight on to the
        // network request.
        rootView.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun insertOrUpdateData(data: List<BrandBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // If a request is still running, it is unsubscribed here; otherwise a slow reply for old
        // keywords or an old page could arrive after a newer one.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription?.unsubscribe()
        }

        // the filters between the keywords and the paging keep their defaults
        subscription = mShopRepository.getBrandList(
                rootView.keyWords,
                offset = if (isLoadMore) rootView.listDatas.size else 0,
                limit = TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribe(object : BaseSubscribeForV2<List<BrandBean>>() {
                    override fun onSuccess(data: List<BrandBean>) {
                        rootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        // A server-side failure has no throwable, so the view gets null but still
                        // learns whether a refresh or a load-more failed.
                        rootView.onResponseError(null, isLoadMore)
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        rootView.onResponseError(throwable, isLoadMore)
                    }
                })

        addSubscribe(subscription)
    }
}
