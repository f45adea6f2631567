/*
 * Loads an order together with its related data and agrees to a negotiated return, and reports the
 * results through the injected view. Before getOrderInfo hands an order to the view, it copies the
 * parent order's user and shopkeeper onto each sub-order. agreeRefund acts only on the first
 * negotiation of the order's refund.
 */
package com.ellevan.abcplus.modules.shop.goods.order.look_negotiate_refund

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class LookNegotiateReturnPresenter @Inject constructor(rootView: LookNegotiateReturnContract.View) : AppBasePresenter<LookNegotiateReturnContract.View>(rootView), LookNegotiateReturnContract.Presenter
{

    @Inject
    lateinit var mShopRepository: ShopRepository

    override fun agreeRefund(mGoodsOrderBean: GoodsOrderBean) {
        // Requires the order to have a refund whose negotiates list has a non-null first entry;
        // otherwise the !! or the index throws before any request is made.
        addSubscribe(mShopRepository.agreeNegotiateReturn(mGoodsOrderBean.refund!!.negotiates[0]!!.id).subscribe(object : BaseSubscribeForV2<Any>() {
            override fun onSuccess(data: Any?) {
                // Success only shows a message; the order on screen is not reloaded here.
                mRootView.showSnackSuccessMessage(mApplication.getString(R.string.handle_success))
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


    override fun getOrderInfo(id: Long)
    {
        // The second argument lists the related data requested along with the order, among them
        // refund.negotiates, which is the list agreeRefund reads from.
        addSubscribe(mShopRepository.getGoddsOrderById(id, "user,shopkeeper,expresses.company,refund.expresses.company,refund.negotiates,apply,appeal").subscribe(object : BaseSubscribeForV2<GoodsOrderBean>()
        {
            override fun onSuccess(data: GoodsOrderBean?)
            {
                data?.let {
                    // Every sub-order gets the parent's user and shopkeeper before the view sees
                    // the order; a null response leaves the view unchanged.
                    it.sub_orders.forEach { subOrder ->
                        subOrder.user = it.user
                        subOrder.shopkeeper = it.shopkeeper
                    }
                    mRootView.updateOrderInfo(it)
                }
            }


            override fun onFailure(message: String?, code: Int)
            {
                // Unlike agreeRefund, this skips the base onFailure and only shows the message.
                mRootView.showSnackErrorMessage(message)
            }

            override fun onError(throwable: Throwable?)
            {
                handleError(throwable)
            }
        }))
    }
}
