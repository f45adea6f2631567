/*
 * Turns the screen's delete and submit requests into repository calls and reports the outcome to
 * the view. Both calls handle errors the same way: an exception shows a generic network error, and
 * a failure shows the server's message. A delete success shows the delete_success snackbar, which
 * the fragment waits on before closing. A submit success hands the saved address to the view,
 * which returns it and finishes.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.Observable

@FragmentScoped
class AddGoodsAddressPresenter @Inject constructor(rootView: AddGoodsAddressContract.View) : AppBasePresenter<AddGoodsAddressContract.View>(rootView), AddGoodsAddressContract.Presenter {
    /**
     * Deletes by the bean's id converted to a string. The loading snackbar appears when the
     * request is subscribed, before any response.
     */
    override fun deleteAddress(mGoodsAddressBean: GoodsAddressBean) {
        addSubscrebe(mBaseDynamicRepository
            .deleteGoodsAddress(mGoodsAddressBean.id.toString())
            .doOnSubscribe { rootView!!.showSnackLoadingMessage(application.getString(R.string.ts_pay_check_handle_doing)) }
            .subscribe(object : BaseSubscribeForV2<Any>() {
                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    rootView.showSnackErrorMessage(application.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    rootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: Any?) {
                    // The fragment compares against this exact string to decide whether to close
                    // after the snackbar, so the two must stay in step.
                    rootView.showSnackSuccessMessage(application.getString(R.string.delete_success))
                }
            }))
    }

    override fun submitAddress(mGoodsAddressBean: GoodsAddressBean) {
        // An id above zero updates, and anything else creates. For example, id 7 updates address
        // "7" and id 0 creates a new one. Both calls pass null ahead of the fields and send every
        // field of the bean, including the default flag.
        val observable: Observable<GoodsAddressBean> = if (mGoodsAddressBean.id > 0) {// 修改
            mBaseDynamicRepository//
                .updateGoodsAddress(mGoodsAddressBean.id.toString(), null, mGoodsAddressBean.name,//
                    mGoodsAddressBean.phone, mGoodsAddressBean.province, mGoodsAddressBean.city,//
                    mGoodsAddressBean.county, mGoodsAddressBean.detail, mGoodsAddressBean.postcode,//
                    mGoodsAddressBean.isIs_default)
        } else {// 新增
            mBaseDynamicRepository
                .createGoodsAddress(null, mGoodsAddressBean.name, mGoodsAddressBean.phone,//
                    mGoodsAddressBean.province, mGoodsAddressBean.city, mGoodsAddressBean.county, mGoodsAddressBean.detail,//
                    mGoodsAddressBean.postcode, mGoodsAddressBean.isIs_default)
        }
        // Unlike delete, submit shows no loading message before the request.
        addSubscrebe(observable
            .subscribe(object : BaseSubscribeForV2<GoodsAddressBean>() {
                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    rootView.showSnackErrorMessage(application.getString(R.string.err_net_not_work))
                }

                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    rootView.showSnackErrorMessage(message)
                }

                override fun onSuccess(data: GoodsAddressBean) {
                    rootView.creatOrupdateSuccess(data)
                }
            }))
    }
}
