/*
 * Cancels a refund application through ShopRepository and reports the result to the view. The call
 * sends only the order's refund id. A success message uses the handle_success string, which the
 * fragment matches to close the screen. Failures show the server message; exceptions go to the
 * base presenter's handleError.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_refund

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

@FragmentScoped
class LookRefundPresenter @Inject constructor(rootView: LookRefundContract.View) : AppBasePresenter<LookRefundContract.View>(rootView), LookRefundContract.Presenter {
    @Inject
    lateinit var mShopRepository: ShopRepository

    override fun cancleRefundApply(mGoodsOrderBean: GoodsOrderBean) {
        // The subscription is registered with the base presenter through addSubscrebe instead of
        // being kept here.
        addSubscrebe(
            mShopRepository
                .cancelRefundApply(mGoodsOrderBean.refund.id)
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        // This string must match the one checked in
                        // LookRefundFragment.snackViewDismissWhenTimeOut, or the screen stays open
                        // after success.
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // The base failure handling runs first, and then the server's message is
                        // shown as an error snack.
                        super.onFailure(message, code)
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onException(throwable: Throwable?) {
                        handleError(throwable)
                    }
                })
        )
    }
}
