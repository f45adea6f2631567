/*
 * Uploads the images chosen for a refusal, then sends the refusal text and the uploaded image
 * nodes to one of three shop endpoints, picked by the view's type, and reports the outcome on the
 * main thread. submit first calls upload to get one upload observable per image that has a URL. It
 * then calls zip to wait for all of those uploads, or to emit an empty list when there are none,
 * before it builds the request. The view comes in through the constructor, while both repositories
 * are field-injected and must be set before submit runs.
 */
package com.ellevan.abcplus.modules.shop.goods.order.handle_refund.refused

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundRefusedRequestBean
import com.ellevan.abcplus.data.beans.shop.request.GoodsRefundRefusedRequestContainerBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

@FragmentScoped
class RefusedRefundPresenter @Inject constructor(rootView: RefusedRefundContract.View) : AppBasePresenter<RefusedRefundContract.View>(rootView), RefusedRefundContract.Presenter {

    @Inject lateinit var mShopRepository: ShopRepository
    @Inject lateinit var mUpLoadRepository: UpLoadRepository

    override fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>) {
        // addSubscription ties the chain to the presenter's subscriptions; the first flatMap waits
        // until every upload has emitted, so the refusal request is never sent with a partial
        // image list.
        addSubscribe(
            Observable.just(seletedGoodsImages)
                .map { upload(seletedGoodsImages) }
                .flatMap { uploadTasks -> zip(uploadTasks) }
                .flatMap { uploadResults ->
                    val nodes = uploadResults.map { it.node }
                    // Nodes keep the order of the selected images, because zip combines results by
                    // source position; with no uploadable images this is an empty list.
                    val refundRefusedRequestBean = GoodsRefundRefusedRequestBean(content, ArrayList(nodes))
                    val requestContainer = GoodsRefundRefusedRequestContainerBean(refundRefusedRequestBean)
                    // TYPE_NEGO_REFUND goes to refuseNegotiateReturn, RT_APPLY to refuseReturn,
                    // and RF_APPLY and every other value, including an unexpected one, to
                    // refuseRefund.
                    mRootView.type.let {
                        when (it) {
                            "TYPE_NEGO_REFUND" -> mShopRepository.refuseNegotiateReturn(
                                id,
                                requestContainer
                            )
                            "RT_APPLY" -> mShopRepository.refuseReturn(
                                id,
                                requestContainer
                            )
                            "RF_APPLY" -> mShopRepository.refuseRefund(
                                id,
                                requestContainer
                            )
                            else -> mShopRepository.refuseRefund(
                                id,
                                requestContainer
                            )
                        }
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<Any>() {
                    override fun onSuccess(data: Any?) {
                        // Success shows the message first and then notifies the view through
                        // submitSuccessed.
                        mRootView.showSnackSuccessMessage(mApplication.getString(R.string.submit_success))
                        mRootView.submitSuccessed()
                    }

                    override fun onFailure(message: String?, code: Int) {
                        super.onFailure(message, code)
                        // After the base handling, the message returned by the server is shown as
                        // an error snack; a null message is passed on as is.
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onError(throwable: Throwable?) {
                        super.onError(throwable)
                        // An error thrown by any upload or by the refusal request ends the whole
                        // chain and reaches this point.
                        handleError(throwable)
                    }
                }))
    }

    /**
     * Images with a null imgUrl are dropped, so the list can be shorter than the selection: for
     * example, three images where one has no URL give two uploads. Every upload is made with the
     * same fixed extra arguments.
     */
    private fun upload(selectedGoodsImages: java.util.ArrayList<ImageBean>): List<Observable<UploadTaskResult>> {
        return selectedGoodsImages.map {
            val url = it.imgUrl
            if (url != null) {
                mUpLoadRepository.doUpLoadImageTaskWithCompress(mApplication, url, "public", false, null)
            } else {
                null
            }
        }.filterNotNull()
    }

    /**
     * Observable.zip over no sources completes without emitting, which would skip the request, so
     * an empty input becomes a single empty list; otherwise the zipped array is cast back to
     * UploadTaskResult in source order.
     */
    private fun zip(sources: List<Observable<UploadTaskResult>>) = when {
        sources.isEmpty() -> Observable.just<List<UploadTaskResult>>(ArrayList<UploadTaskResult>())
        else -> Observable.zip(sources) { args -> args.map { item -> item as UploadTaskResult } }
    }
}
