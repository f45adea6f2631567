/*
 * Serves QARecieveAnswerListFragment. The cache step always returns an empty list, so rows come
 * only from the network. Each network page is the newest feed list from maxId, narrowed to the
 * answers others gave to questions by the current user, and then passed to the view on the main
 * thread.
 */
package com.ellevan.abcplus.modules.qa.answer.recieve

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * Reads the newest feeds page by page and keeps the answers (feeds under a question) that others
 * gave to the current user's questions.
 */
class QARecieveAnswerListPresenter @Inject constructor(listView: QARecieveAnswerListContract.View) :
        AppBasePresenter<QARecieveAnswerListContract.View>(listView), QARecieveAnswerListContract.Presenter {

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        // Always reports an empty cache, so nothing is shown before the network responds.
        mRootView.onCacheResponseSuccess(arrayListOf(), isLoadMore)
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        val me = AppApplication.getCurrentUserId()
        // A feed is kept when it has a question, the question's author is the current user, and
        // the feed's author is not. For example, with current user 5, an answer by user 8 to a
        // question by 5 is kept, while 5's own answer is dropped. Because of this, a page can come
        // back with fewer rows than were fetched.
        addSubscribe(mBaseDynamicRepository.getDynamicListV2("new", maxId, null, null, null, null, null, null, null)
                .map { list -> list.filter { it.qaBean != null && it.qaBean.author_id == me && it.user_id != me } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<List<DynamicDetailBean>>() {
                    override fun onSuccess(data: List<DynamicDetailBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    // A server failure shows its message and then reports the error without a
                    // throwable.
                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showMessage(message)
                        mRootView.onResponseError(null, isLoadMore)
                    }

                    // An exception is reported as an error without a message.
                    override fun onException(throwable: Throwable?) {
                        mRootView.onResponseError(throwable, isLoadMore)
                    }
                }))
    }

    /**
     * Stores nothing and returns true.
     */
    override fun insertOrUpdateData(data: List<DynamicDetailBean>, isLoadMore: Boolean): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }
}
