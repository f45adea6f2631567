/*
 * Loads pages of knowledge items from the repository, using filters read from the view at request
 * time. Caching is bypassed: requestCacheData reports null at once, and insertOrUpdateData stores
 * nothing. Each network request cancels the previous one still running, so only the latest query
 * answers the view. A successful load made with a keyword also saves that keyword to the search
 * history.
 */
package com.ellevan.abcplus.modules.kownledge.list

import android.text.TextUtils

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.SearchModel
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean
import com.ellevan.abcplus.data.source.local.SearchHistoryBeanGreenDaoImpl
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.Subscription

@FragmentScoped
class KownledgeListPresenter @Inject constructor(
    rootView: KownledgeListContract.View
) : AppBasePresenter<KownledgeListContract.View>(rootView),
    KownledgeListContract.Presenter {

    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    @Inject
    lateinit var mSearchHistoryBeanGreenDao: SearchHistoryBeanGreenDaoImpl

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // No cache is read; the view is handed null straight away.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}
    private var subscription: Subscription? = null
    override fun insertOrUpdateData(data: List<KownledgeBean>, isLoadMore: Boolean): Boolean {
        return false
    }


    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Cancels any request still in flight, so a slow older page cannot arrive after a newer
        // query.
        subscription?.apply {
            if (!isUnsubscribed) {
                unsubscribe()
            }
        }
        subscription = mRootView.run {
            kownledgeRepository.getKownledgeList(
                getUserId(),
                getCurrenCategoryId(),
                getStatus(),
                getKeyWords(),
                collect,
                if (isLoadMore) listDatas.size else null,
                20,
                when {
                    // Searches sort only by update time. A category sorts its own topped items
                    // first, and the unfiltered list sorts globally topped items first.
                    !TextUtils.isEmpty(getKeyWords()) ->
                        "updated_at desc"
                    getCurrenCategoryId() != null ->
                        "category_topped_at desc, updated_at desc"
                    else ->
                        "topped_at desc, updated_at desc"
                }
            )
                .subscribe(object : BaseSubscribeForV2<List<KownledgeBean>>() {
                    override fun onSuccess(data: List<KownledgeBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)

                        // History is saved only after a successful search, under the knowledge
                        // history mode.
                        if (!TextUtils.isEmpty(mRootView.getKeyWords())) {
                            mSearchHistoryBeanGreenDao.saveSearchHistory(
                                mRootView.getKeyWords(),
                                SearchModel.HISTORY_MODE_KOWNLEDGE.value
                            )
                        }
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        // A failure with a message and code gives no throwable, so the view gets
                        // null.
                        mRootView.onResponseError(null, isLoadMore)
                    }
                })
        }
        // The subscription is also handed to the base presenter's addSubscribe.
        addSubscribe(subscription)
    }
}
