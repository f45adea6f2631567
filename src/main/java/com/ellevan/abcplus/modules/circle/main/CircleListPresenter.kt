/*
 * Fetches circles for the view's type by offset, and joins one circle on request by updating that
 * row's own object after the server accepts. Results come back on the main thread through
 * BaseSubscribeForV2, whose onSuccess, onFailure and onException hooks feed the list view. Nothing
 * is kept locally.
 */
package com.ellevan.abcplus.modules.circle.main

import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository
import rx.android.schedulers.AndroidSchedulers

/**
 * Loads the circles page by page (maxId counts the circles shown) and joins one.
 */
class CircleListPresenter(rootView: CircleListContract.View) : AppBasePresenter<CircleListContract.View>(rootView),
        CircleListContract.Presenter {

    private val circleRepository = BaseCircleRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {
        // When loading more, the offset is the number of rows already shown; on refresh it is 0.
        // maxId is not read. For example, 40 rows shown gives offset 40.
        val offset = if (isLoadMore) mRootView.listDatas.size else 0
        addSubscribe(circleRepository.getCircleList(mRootView.getCircleType(), null, offset)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<List<CircleListBean>>() {
                    override fun onSuccess(data: List<CircleListBean>) {
                        mRootView.onNetResponseSuccess(data, isLoadMore)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // A failure reported by the server shows its message and then ends the
                        // load with a null throwable.
                        mRootView.showMessage(message)
                        mRootView.onResponseError(null, isLoadMore)
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.onResponseError(throwable, isLoadMore)
                    }
                }))
    }

    /** No circles are kept on the phone. */
    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {
        mRootView.onCacheResponseSuccess(ArrayList(), isLoadMore)
    }

    override fun insertOrUpdateData(data: List<CircleListBean>, isLoadMore: Boolean): Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    }

    override fun joinCircle(circle: CircleListBean, position: Int) {
        // Stops here, before any request is made, when handleTouristControl returns true.
        if (handleTouristControl()) {
            return
        }
        addSubscribe(circleRepository.followCircle(circle.id, true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        circle.setHas_followed(true)
                        // Updated locally once the follow is accepted, so a count of 12 becomes 13
                        // without a reload.
                        circle.followers_count = circle.followers_count + 1
                        // Only the joined row is redrawn.
                        mRootView.refreshData(position)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // On failure the circle is left unchanged and only an error snack is
                        // shown.
                        mRootView.showSnackErrorMessage(message)
                    }
                }))
    }
}
