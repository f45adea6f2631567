/*
 * Loads express companies for the list view from ShopRepository and pushes the results back
 * through the view contract. The view's search text decides each request: empty text asks for the
 * hot list with offset 0, and a keyword asks for matches paged by the current list size. Replies
 * are delivered on the Android main thread. Hot replies are also handed to the view as its cached
 * hot list, and only the most recent request is left running.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.company

import android.text.TextUtils

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.ExpressCompany
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.baseproject.base.TSListFragment
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@FragmentScoped
class CompanyListPresenter @Inject constructor(rootView: CompanyListContract.View) : AppBasePresenter<CompanyListContract.View>(rootView), CompanyListContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    private var subscription: Subscription? = null

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {

        // Cancels any earlier request that is still running, so a slower reply from an old keyword
        // cannot overwrite newer results.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }

        var offset = 0L
        // Offset is the current list size only when maxId is not 0 and a keyword is set. For
        // example, with 20 rows and keyword "sf", maxId 5 gives 20, maxId 0 gives 0, and an empty
        // keyword always gives 0.
        if ((maxId == null || maxId != 0L) && !TextUtils.isEmpty(mRootView.getSearchKeyWords())) {
            offset = mRootView.getListDatas().size.toLong()
        }

        // The hot flag is also what onSuccess uses to tell a hot-list reply from a keyword reply.
        val hotFlag = if (TextUtils.isEmpty(mRootView.getSearchKeyWords())) {
            CompanyListFragment.DEFAULT_VALUE
        } else {
            null
        }

        subscription = mShopRepository.getExpressCompanies(
                hotFlag,
                mRootView.getSearchKeyWords(),
                offset,
                TSListFragment.DEFAULT_PAGE_SIZE,
                CompanyListFragment.ORDER_BY_USAGE_COUNT,
                null
        ).observeOn(
                AndroidSchedulers.mainThread()
        ).subscribe(object : BaseSubscribeForV2<List<ExpressCompany>>() {
            override fun onSuccess(data: List<ExpressCompany>) {
                if(hotFlag!= null)
                {
                    mRootView.setHotCompanyList(data)
                }
                mRootView.onNetResponseSuccess(data, isLoadMore)
            }

            // Server-side failures show their message, then end loading through onResponseError
            // with a null throwable.
            override fun onFailure(message: String, code: Int) {
                mRootView.showMessage(message)
                mRootView.onResponseError(null, isLoadMore)
            }

            override fun onError(throwable: Throwable) {
                mRootView.onResponseError(throwable, isLoadMore)
            }
        })
        addSubscribe(subscription!!)
    }

    /**
     * Nothing is stored locally, so this always reports that no data was written.
     */
    override fun insertOrUpdateData(data: MutableList<ExpressCompany>, isLoadMore: Boolean): Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // There is no cache, so the view always receives null for the cached data.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

}
