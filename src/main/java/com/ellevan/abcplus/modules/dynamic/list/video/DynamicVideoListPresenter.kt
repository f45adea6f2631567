/*
 * Loads the video feed page by page for its list screen and keeps each item's like state. Cache
 * requests answer with an empty list whatever the page, so only network pages bring data. Each
 * network page is fetched from the dynamic repository with maxId as its cursor and is delivered on
 * the main thread. The isLoadMore flag is passed back to the view unchanged. A like is applied to
 * the view's own list item and redrawn before the request is sent.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.evratix.baseproject.base.IITSListView
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

/**
 * The video feeds, page by page, and their likes.
 */
class DynamicVideoListPresenter @Inject constructor(rootView: DynamicVideoListContract.View) :
        AppBasePresenter<DynamicVideoListContract.View>(rootView), DynamicVideoListContract.Presenter {

    /**
     * maxId is ignored here: every cache answer is an empty list, delivered at once.
     */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(arrayListOf(), isLoadMore)
    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // Asks for the "new" feed after maxId, with 1 as the fifth argument and every other filter
        // null.
        addSubscribe(mBaseDynamicRepository.getDynamicListV2("new", maxId, null, null, 1, null, null, null, null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<List<DynamicDetailBean>>() {
                    override fun onSuccess(data: List<DynamicDetailBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    // A failure the server reports shows its message, then passes null as the
                    // throwable, unlike onException, which passes the cause.
                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showMessage(message)
                        mRootView.onResponseError(null, isLoadMore)
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.onResponseError(throwable, isLoadMore)
                    }
                }))
    }

    /**
     * Nothing is stored; true comes back for any data, empty or not.
     */
    override fun insertOrUpdateData(data: List<DynamicDetailBean>, isLoadMore: Boolean): Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    /**
     * The like shows at once; the server is told after.
     */
    override fun handleLike(isLiked: Boolean, feed_id: Long, position: Int) {
        // A position outside the view's list, such as -1 or one past the end, ends the call with
        // no change and no request.
        val dynamic = mRootView.listDatas.getOrNull(position) ?: return
        dynamic.has_digg = isLiked
        // The count never goes below zero: unliking an item showing 0 leaves 0, and liking one
        // showing 3 makes 4.
        dynamic.feed_digg_count = maxOf(0, dynamic.feed_digg_count + if (isLiked) 1 else -1)
        mRootView.refreshData(position)
        // The item already shows the new state, so a successful reply changes nothing.
        addSubscribe(mBaseDynamicRepository.handleLike(isLiked, feed_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                    }
                }))
    }
}
