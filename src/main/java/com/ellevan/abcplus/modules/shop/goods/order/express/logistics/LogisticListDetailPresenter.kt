/*
 * Loads one shipment's tracking detail and deletes shipment records, sending each result back to
 * the detail view. getSingleExpressInfo chooses the refund or the normal repository lookup from
 * the view's state, switches to the main thread and hands the bean to getDataSuccesss.
 * delExpressInfo calls the repository delete and reports the outcome as snack messages. The
 * inherited list hooks are left empty, so the base list flow triggers no loading here. Every
 * subscription is passed to addSubscribe.
 */
package com.ellevan.abcplus.modules.shop.goods.order.express.logistics

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.ExpressDetailBean
import com.ellevan.abcplus.data.beans.shop.ExpressInfoBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@FragmentScoped
class LogisticListDetailPresenter @Inject constructor(rootView: LogisticListDetailContract.View) :
    AppBasePresenter<LogisticListDetailContract.View>(rootView),
    LogisticListDetailContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * Holds the current detail lookup so that a repeated call can cancel it before starting
     * another.
     */
    private var subscription: Subscription? = null


    override fun setUserVisibleHint(isVisibleToUser: Boolean) {

    }

    override fun requestCacheData(maxId: Long?, isLoadMore: Boolean) {

    }

    override fun requestNetData(maxId: Long?, isLoadMore: Boolean) {

    }

    override fun insertOrUpdateData(data: MutableList<ExpressDetailBean>, isLoadMore: Boolean): Boolean {
        return false
    }

    /**
     * The lookup id is read from mRootView.getExpressInfo(), and the view's isRefundExpress picks
     * the repository call.
     */
    override fun getSingleExpressInfo(id: Long) {
        // Cancelling the earlier lookup stops a slower, older response from arriving after a newer
        // one and overwriting it.
        if (subscription != null && !subscription!!.isUnsubscribed) {
            subscription!!.unsubscribe()
        }
        // Refund orders use a separate express lookup
        subscription = (if (mRootView.isRefundExpress()) {
            mShopRepository.getRefundSingleExpress(mRootView.getExpressInfo().id.toLong())
        } else {
            mShopRepository.getSingleExpress(mRootView.getExpressInfo().id.toLong())
        }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BaseSubscribeForV2<ExpressInfoBean?>() {

                override fun onSuccess(data: ExpressInfoBean?) {
                    mRootView.getDataSuccesss(data!!)
                }

                override fun onError(throwable: Throwable) {
                    mRootView.showMessage(throwable.message)
                }

                override fun onFailure(message: String, code: Int) {
                    mRootView.showMessage(message)
                }
            })
        // Registered with the base presenter as well, while the field keeps the reference that the
        // cancellation check above uses.
        addSubscribe(subscription)
    }

    override fun delExpressInfo(id: Long) {
        // Deletes are not tracked in a field, so an earlier delete is not cancelled and each call
        // runs to completion.
        addSubscribe(mShopRepository.delExpress(id)
            .subscribe(object : BaseSubscribeForV2<Any?>() {
                override fun onSuccess(data: Any?) {
                    mRootView.showSnackSuccessMessage(mApplication.getString(R.string.delete_success))
                }

                override fun onFailure(message: String, code: Int) {
                    // The base handling runs first, then the server's failure message is shown as
                    // an error snack.
                    super.onFailure(message, code)
                    mRootView.showSnackErrorMessage(message)
                }

                override fun onError(throwable: Throwable) {
                    // Thrown errors show the fixed network string rather than the throwable's own
                    // message.
                    super.onError(throwable)
                    mRootView.showSnackErrorMessage(mApplication.getString(R.string.err_net_not_work))
                }
            }))
    }
}
