/*
 * Submits an order feedback or appeal by first uploading each selected image that has a local path
 * and then sending the text plus the uploaded image nodes to the shop repository. The whole chain
 * is one Rx pipeline registered through addSubscrebe, and its result is observed on the main
 * thread by a subscriber that drives the view's snack messages. The view's type selects the
 * endpoint, so it must hold the intended value when submit is called.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.UploadTaskResult
import com.ellevan.abcplus.data.beans.shop.request.GoodsOrderFeedbackRequestBean
import com.ellevan.abcplus.data.source.repository.ShopRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.dagger.scope.FragmentScoped
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import javax.inject.Inject

@FragmentScoped
class ContactPlatformPresenter @Inject constructor(rootView: ContactPlatformContract.View) :
    AppBasePresenter<ContactPlatformContract.View>(rootView), ContactPlatformContract.Presenter {

    @Inject
    lateinit var mShopRepository: ShopRepository

    @Inject
    lateinit var mUpLoadRepository: UpLoadRepository

    override fun submit(id: Long, content: String, seletedGoodsImages: ArrayList<ImageBean>) {
        // The loading snack is shown before any work starts; the subscriber's success or failure
        // callbacks replace it.
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.loading_state))
        val subscriber = object : BaseSubscribeForV2<Any?>() {
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                handleError(throwable)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onSuccess(data: Any?) {
                // The success message is shown first, then the view is told through
                // submitSuccessed.
                mRootView.showSnackSuccessMessage(mContext.getString(R.string.submit_success))
                mRootView.submitSuccessed()
            }
        }

        addSubscrebe(Observable.just(seletedGoodsImages)
            // 1. 列表 -> 上传 Observable 列表
            .map { imageBeans ->
                val tasks = mutableListOf<Observable<UploadTaskResult>>()
                // Images whose imgUrl is null are skipped, so three selected images with one null
                // path produce two upload tasks.
                seletedGoodsImages.forEach {
                    val imageUrl = it.imgUrl
                    imageUrl?.let { _ ->
                        tasks.add(
                            mUpLoadRepository.doUpLoadImageTaskWithCompress(
                                mContext,
                                imageUrl,
                                "public",
                                false,
                                null
                            )
                        )
                    }
                }
                tasks
            }
            // 2. 处理空 List Observable<List<UploadTaskResult>>
            .flatMap { tasks ->
                if (tasks.isEmpty()) {
                    // Zip over no sources completes without emitting, so an empty list is emitted
                    // directly to let a text-only submission still reach the API.
                    Observable.just(emptyList())
                } else {
                    // Zip waits for every upload, and results come back in task order, which
                    // matches the image order. If any upload fails, the chain errors into
                    // onException and no API call is made.
                    Observable.zip(tasks) { results ->
                        results.map { it as UploadTaskResult }
                    }
                }
            }
            .flatMap { results ->
                // 3. 使用结果调用 API
                val imagePaths = results.map { it.node }
                val bean = GoodsOrderFeedbackRequestBean(content, ArrayList(imagePaths))
                // Type 0 sends feedback and 1 sends an appeal; any other value falls back to
                // feedback.
                when (mRootView.type) {
                    // 普通反馈
                    0 -> mShopRepository.sendOrderFeedback(id, bean)
                    // 申诉
                    1 -> mShopRepository.appealOrder(id, bean)
                    else -> mShopRepository.sendOrderFeedback(id, bean)
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
        )
    }
}
