/*
 * Fetches chapter pages for the view's knowledge item and hands each result or error back to the
 * view. The cache hooks report nothing and store nothing, so the list only ever comes from the
 * network.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.source.repository.KownledgeRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

/**
 * Loads the chapters of the view's knowledge item page by page from the network; nothing is cached.
 */
@FragmentScoped
class ChapterListPresenter @Inject constructor(rootView: ChapterListContract.View) :
    AppBasePresenter<ChapterListContract.View>(rootView), ChapterListContract.Presenter {

    @Inject
    lateinit var kownledgeRepository: KownledgeRepository

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Answers at once with no cached data.
        mRootView.onCacheResponseSuccess(null, isLoadMore)
    }

    /**
     * Nothing is saved, so false is returned.
     */
    override fun insertOrUpdateData(data: List<ChapterBean>, isLoadMore: Boolean): Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {}

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // The offset is the number of chapters already listed when loading more, and null for the
        // first page; with 20 chapters listed, the next request starts at 20.
        addSubscribe(kownledgeRepository.getChapters(mRootView.getKownledgeId(), null,
                if (isLoadMore) mRootView.listDatas.size else null)
                .subscribe(object : BaseSubscribeForV2<List<ChapterBean>>() {
                    override fun onSuccess(data: List<ChapterBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    override fun onException(throwable: Throwable?) {
                        super.onException(throwable)
                        mRootView.onResponseError(throwable, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        // A server failure reaches the view with no throwable, while an exception
                        // passes its throwable on; both call the base handling first.
                        mRootView.onResponseError(null, isLoadMore)
                    }
                }))
    }
}
