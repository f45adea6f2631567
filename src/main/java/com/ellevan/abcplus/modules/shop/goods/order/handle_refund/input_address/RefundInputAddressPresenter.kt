/*
 * Drives the refund address screen. It loads the user's saved addresses so the view can choose a
 * default, and it submits the chosen address to the shop repository as agreement to a return. Each
 * request is registered through addSubscrebe and reports back through the view's update and
 * snackbar methods.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.input_address

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsReturnAddressRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsReturnRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject

@FragmentScoped
class RefundInputAddressPresenter @Inject constructor(rootView: RefundInputAddressContract.View) : AppBasePresenter<RefundInputAddressContract.View>(rootView), RefundInputAddressContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    override fun getDefaultAddress() {
        // Hands the whole list to the view, and updateDefaultAddress does the choosing.
        addSubscrebe(getBaseDynamicRepository().goodsAddress.subscribe(object : BaseSubscribeForV2<List<GoodsAddressBean>>() {
            override fun onSuccess(data: List<GoodsAddressBean>) {
                this@RefundInputAddressPresenter.rootView.updateDefaultAddress(data)
            }
        }))
    }

    override fun submitAddress(goodsOrderBean: GoodsOrderBean, mGoodsAddressBean: GoodsAddressBean) {
        // The request is keyed by the order's refund id. Only area, detail, name, phone and
        // postcode are sent, so the address's id and default flag are dropped. The arguments
        // follow the constructor's order, city first and province last.
        addSubscrebe(mShopRepository.agreeReturn(
            goodsOrderBean.refund.id,
            GoodsReturnRequestBean(
                null,
                GoodsReturnAddressRequestBean(
                    mGoodsAddressBean.city,
                    mGoodsAddressBean.county,
                    mGoodsAddressBean.detail,
                    mGoodsAddressBean.name,
                    mGoodsAddressBean.phone,
                    mGoodsAddressBean.postcode,
                    mGoodsAddressBean.province
                )
            )
        ).subscribe(object : BaseSubscribeForV2<Any?>() {
            override fun onSuccess(data: Any?) {
                // The fragment's snackbar timeout compares against this exact string to close the
                // screens, so the two must stay in step.
                this@RefundInputAddressPresenter.rootView.showSnackSuccessMessage(application.getString(R.string.handle_success))
            }

            public override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                this@RefundInputAddressPresenter.rootView.showSnackErrorMessage(message)
            }

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                this@RefundInputAddressPresenter.rootView.showSnackErrorMessage(application.getString(R.string.err_net_not_work))
            }
        }))
    }
}
