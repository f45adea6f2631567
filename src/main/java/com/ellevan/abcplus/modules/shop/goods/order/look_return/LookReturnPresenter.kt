/*
 * Sends refund actions for an order to the shop repository and reports the outcome on the view as
 * a snack message. Each of the three methods reads the id of the order's refund, starts one
 * repository call and hands the subscription to addSubscribe. All three share the same callbacks:
 * a success shows the handle_success string, a thrown error goes to handleError, and a server
 * failure runs the base failure handling before showing the returned message as an error. The
 * repository is field-injected, so injection must have run before any method is called.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_return

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

@FragmentScoped
class LookReturnPresenter @Inject constructor(rootView: LookReturnContract.View) : AppBasePresenter<LookReturnContract.View>(rootView), LookReturnContract.Presenter {

    /**
     * Being lateinit, reading this before injection throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mShopRepository: ShopRepository

    /**
     * Only the refund id is read from the order; no other field of the bean reaches the request.
     */
    override fun cancleReturnApply(mGoodsOrderBean: GoodsOrderBean) {
        addSubscribe(mShopRepository.cancelRefundApply(mGoodsOrderBean.refund.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    // The response body is ignored, so every success gives the same message.
                    override fun onSuccess(data: Any?) {
                        rootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
                    }

                    override fun onError(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    // Unlike onError, a failure carries a message and code; the message is shown
                    // as given after the base handling, and may be null.
                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        rootView.showSnackErrorMessage(message)
                    }
                }))
    }

    /**
     * Same callbacks as cancleReturnApply; only the repository call differs.
     */
    override fun openNegotiateRefund(mGoodsOrderBean: GoodsOrderBean) {
        addSubscribe(mShopRepository.confirmReceiptAndOpenNegotiate(mGoodsOrderBean.refund.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        rootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
                    }

                    override fun onError(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        rootView.showSnackErrorMessage(message)
                    }
                }))
    }

    /**
     * Same callbacks again, with confirmReceiptAndReturn as the request.
     */
    override fun sureRecievedAndRefund(mGoodsOrderBean: GoodsOrderBean) {
        addSubscribe(mShopRepository.confirmReceiptAndReturn(mGoodsOrderBean.refund.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        rootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
                    }

                    override fun onError(throwable: Throwable?) {
                        handleError(throwable)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        rootView.showSnackErrorMessage(message)
                    }
                }))
    }

}
