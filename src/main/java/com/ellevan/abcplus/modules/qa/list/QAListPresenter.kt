/*
 * Loads pages of questions for one list screen and keeps that screen's list in step with add and
 * edit events. The view's current type picks the query parameters. requestNetData first cancels
 * the previous request, then builds the repository observable and sends success or failure back to
 * the view together with the isLoadMore flag. The row list belongs to the view and is changed in
 * place, both by the event handler and, through the view's callbacks, by responses. The
 * subscription field is the one piece of state shared between calls.
 */
package com.ellevan.abcplus.modules.qa.list

import android.os.Bundle
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.source.repository.QARepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import org.simple.eventbus.Subscriber
import rx.Subscription

@FragmentScoped
class QAListPresenter @Inject constructor(rootInfoListView: QAListContract.View) : AppBasePresenter<QAListContract.View>(rootInfoListView), QAListContract.Presenter {
    /**
     * Field-injected, so it is only usable after injection has run and before any requestNetData
     * call.
     */
    @Inject
    lateinit var mQARepository: QARepository

    /**
     * Event-bus handler. Events with no bean, or with an id of zero or less, are ignored.
     */
    @Subscriber(tag = "event_add_or_edit_qa_data")
    fun addOrEditQa(bundle: Bundle) {
        val isAddOrEdit = bundle.getBoolean("key_is_add_or_edit_qa")
        val bean = bundle.getParcelable<QABean>("key_qa")
        if(bean == null || bean.id <= 0) return

        // Matches by id. For example, if the list holds ids [7, 3] and bean.id is 3, position is 1
        // and row 1 is patched; an id of 9 gives -1.
        var position = mRootView.getListDatas().indexOfFirst { it.id == bean.id }
        if(position > -1) {
            // edit
            mRootView.getListDatas()[position].title = bean.title
            mRootView.getListDatas()[position].content = bean.content
            mRootView.getListDatas()[position].offer = bean.offer

            mRootView.refreshData(position)
        } else if (mRootView.getCurrenType() == 0 && isAddOrEdit) {
            // add
            mRootView.getListDatas().add(0, bean)
            mRootView.refreshData()
        }
    }

    /**
     * The cache path always hands the view an empty list, so rows come only from the network.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        val datas = arrayListOf<QABean>()
        mRootView.onCacheResponseSuccess(datas, isLoadMore)
    }

    /**
     * Cancels any request still in flight, so a late answer for an older type or page cannot
     * arrive after this one.
     */
    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        if (subscription != null) {
            if (!subscription!!.isUnsubscribed) {
                subscription!!.unsubscribe()
            }
        }
        // Load-more uses the current row count as the offset, so 20 loaded rows ask for offset 20;
        // a refresh always asks for offset 0.
        val observable = when (mRootView.getCurrenType()) {
            0 -> {
                mQARepository.getQAList(
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = "created_at desc"
                )
            }
            // Orders by comment count first, then by views and favorites.
            1 -> {
                mQARepository.getQAList(
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = "comments_count desc,views_count,favorites_count"
                )
            }
            // Keyword search using the view's current keywords, with no sort.
            2 -> {
                mQARepository.getQAList(
                        keyword = mRootView.getCurrenKeyWords(),
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = null
                )
            }
            // Limits results to favorited questions.
            3 -> {
                mQARepository.getQAList(
                        check = "check",
                        favorites = "only_favorited",
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = null
                )
            }
            // Questions by the creator id. Unlike 5 and 6, sort is left at the repository's
            // default value rather than set to null.
            4 -> {
                mQARepository.getQAList(
                        userId = mRootView.creatorId(),
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0
                )
            }
            5 -> {
                mQARepository.getQAList(
                        userId = mRootView.creatorId(),
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = null
                )
            }
            6 -> {
                mQARepository.getQAList(
                        userId = mRootView.creatorId(),
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0,
                        sort = null
                )
            }
            else -> {
                mQARepository.getQAList(
                        offset = if (isLoadMore) mRootView.getListDatas().size else 0
                )
            }
        }
        // onException and onFailure both report an error to the view; a failure passes a null
        // throwable.
        subscription = observable.subscribe(object : BaseSubscribeForV2<List<QABean>>() {
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                mRootView.onResponseError(throwable, isLoadMore)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.onResponseError(null, isLoadMore)
            }

            override fun onSuccess(data: List<QABean>?) {
                mRootView.onNetResponseSuccess(data, isLoadMore)
            }
        })
        // Kept in the field so the next call can cancel it, and also passed to addSubscribe.
        addSubscribe(subscription)
    }

    /**
     * Always reports that nothing was stored.
     */
    override fun insertOrUpdateData(data: MutableList<QABean>, isLoadMore: Boolean): Boolean {
        return false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    fun isLoadMoreEnabled(): Boolean {
        return true
    }

    /**
     * The most recent network request; null until the first call.
     */
    var subscription: Subscription? = null
}
