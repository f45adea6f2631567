/*
 * Submits a negotiated refund: the chosen images are compressed and uploaded first, then the
 * returned nodes go with the score, price and text into one refund request. Everything runs as one
 * Rx chain built in submit, which is registered through addSubscrebe. On success the view shows a
 * message and is told it succeeded.
 */
package com.ellevan.abcplus.modules.shop.goods.order.apply_refund.negotiate

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.shop.request.GoodsNegotiateRefundRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import java.util.ArrayList
import javax.inject.Inject

@FragmentScoped
class ApplyNegotiatePresenter @Inject constructor(rootView: ApplyNegotiateContract.View) : AppBasePresenter<ApplyNegotiateContract.View>(rootView),
    ApplyNegotiateContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    @Inject
    lateinit var mUpLoadRepository: UpLoadRepository



    override fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>,price:Int,score:Int ) {
//先上传主图:
        val presenter = this
        val uploadTasks = Observable.just(seletedGoodsImages).map {
            val list = mutableListOf<Observable<UploadTaskResult>>()
            seletedGoodsImages.forEach {
                // Images with a null imgUrl are skipped, so fewer uploads than selected images can
                // run.
                it.imgUrl?.let { path ->
                    val generalApplyTasks = presenter.mUpLoadRepository.doUpLoadImageTaskWithCompress(application, path, "public", false, null)
                    list.add(generalApplyTasks)
                }
            }
            list
        }.flatMap { tasks ->
            if (tasks.isEmpty()) {
                // With nothing to upload, an empty list is emitted so the refund request is still
                // sent, with no images.
                Observable.just<List<UploadTaskResult>>(ArrayList())
            } else {
                // zip emits once, after every upload has produced its result, in task order. If
                // any upload fails, the error ends the chain and no refund request is sent.
                Observable.zip(tasks) { results -> results.map { it as UploadTaskResult } }
            }
        }
        val refundObservable= uploadTasks.flatMap {
            // Each upload result adds its node, in upload order, to the image list of the request.
            val smallImages = it.map { it.node }
            presenter.mShopRepository.applyNegotiateRefund(id,GoodsNegotiateRefundRequestBean(score,price,content, ArrayList(smallImages)))
        }
        // Results are delivered on the main thread because the callbacks update the view.
        val subscription = refundObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :BaseSubscribeForV2<Any>() {
                override fun onSuccess(data: Any?) {
                    rootView.showSnackSuccessMessage(application.getString(R.string.submit_success))
                    rootView.submitSuccessed()
                }

                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    this@ApplyNegotiatePresenter.handleError(throwable)
                }

                // Failures reported with a message are shown as an error snackbar, while
                // exceptions go to handleError.
                override fun onFailure(message: String?, code: Int) {
                    super.onFailure(message, code)
                    rootView.showSnackErrorMessage(message)
                }
            })
        addSubscrebe(subscription)
    }
}
