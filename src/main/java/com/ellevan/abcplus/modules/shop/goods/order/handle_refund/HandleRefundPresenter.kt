/*
 * Sends the seller's agreement to an order's refund through ShopRepository and reports the outcome
 * to the view. On success it shows a snackbar and then calls agreeSuccessed, which closes the
 * screen. On a server failure it shows the server's message. On an error it passes the throwable
 * to handleError.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class HandleRefundPresenter @Inject constructor(rootView: HandleRefundContract.View) : AppBasePresenter<HandleRefundContract.View>(rootView), HandleRefundContract.Presenter {

    @Inject
    lateinit var shopRepository: ShopRepository

    override fun agreeRefund(goodsOrderBean: GoodsOrderBean) {
        // refund is read without a null check, so an order without a refund throws here before any
        // request starts.
        addSubscribe(shopRepository.agreeRefund(goodsOrderBean.refund.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
                        mRootView.agreeSuccessed()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onError(throwable: Throwable?) {
                        handleError(throwable)
                    }
                }))
    }
}
