/*
 * Sends a refund or return request for a goods order together with its evidence images. submit
 * first builds one compressed upload per selected image that has a URL, waits for all of them with
 * zip, then passes the resulting nodes, the view's type, the score, price and text to the shop
 * repository. The outcome is delivered on the Android main thread to the view as a snackbar and,
 * on success, a submitSuccessed call. Both repositories are field-injected, so submit relies on
 * injection having finished first.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundOrReturnRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@FragmentScoped
class ApplyRefundPresenter @Inject constructor(rootView: ApplyRefundContract.View) : AppBasePresenter<ApplyRefundContract.View>(rootView), ApplyRefundContract.Presenter {
    @Inject lateinit var mUpLoadRepository: UpLoadRepository
    @Inject lateinit var mShopRepository: ShopRepository

    /**
     * id identifies the order for refundOrReturnOrder; price and score are passed unchanged into
     * the request bean.
     */
    override fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>, price: Int, score: Int) {
        addSubscrebe(
                Observable.just(seletedGoodsImages)
                        .map { imageBean ->
                            val tasks: ArrayList<Observable<UploadTaskResult>> = ArrayList()
                            // Images whose imgUrl is null are skipped, so three images with one
                            // null URL give two upload tasks.
                            seletedGoodsImages.forEach {
                                if (it.imgUrl != null) {
                                    tasks.add(mUpLoadRepository.doUpLoadImageTaskWithCompress(mContext, it.imgUrl!!, "public", false, null))
                                }
                            }
                            tasks
                        }.flatMap { tasks ->
                            // Waits for every upload; without images the result list is empty
                            if (tasks.isEmpty()) {
                                Observable.just(ArrayList<UploadTaskResult>())
                            } else {
                                // zip emits once each upload has produced a result, and its args
                                // keep task order, so the nodes follow the selected image order
                                // minus skipped ones. An error from any upload ends the chain
                                // before the order request is made.
                                Observable.zip(tasks) { args ->
                                    val results = ArrayList<UploadTaskResult>()
                                    for (arg in args) {
                                        results.add(arg as UploadTaskResult)
                                    }
                                    results
                                }
                            }
                        }
                        .flatMap { results ->
                            mShopRepository.refundOrReturnOrder(
                                    id,
                                    GoodsRefundOrReturnRequestBean(
                                            mRootView.getType(),
                                            score,
                                            price,
                                            content, ArrayList(results.map { it.node })
                                    )
                            )
                        }.observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : BaseSubscribeForV2<Any>() {

                            // Shows the server message to the user after the base handling.
                            override fun onFailure(message: String?, code: Int) {
                                super.onFailure(message, code)
                                mRootView.showSnackErrorMessage(message)
                            }

                            override fun onSuccess(data: Any?) {
                                mRootView.showSnackSuccessMessage(mContext.getString(R.string.submit_success))
                                mRootView.submitSuccessed()
                            }

                            // Thrown errors go through the base handler and then the presenter's
                            // shared handleError.
                            override fun onException(throwable: Throwable?) {
                                super.onException(throwable)
                                handleError(throwable)
                            }

                        })
        )
    }
}
