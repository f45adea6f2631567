/*
 * Checks the form data for a new or edited activity, uploads a local cover image first when one is
 * set, and then sends the create or edit request. When a local image path is present, the upload
 * result's node replaces avatar and the path is cleared before the request is chained with
 * flatMap; otherwise the request goes out directly. Categories are loaded separately for the view.
 * Every request is subscribed through addSubscrebe, and errors surface as snack messages on
 * mRootView.
 */
package com.ellevan.abcplus.modules.activities.create

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.activities.ActivitiesBean
import com.ellevan.abcplus.data.beans.activities.ActivitiesCategoryBean
import com.ellevan.abcplus.data.beans.activities.PublishActivityRequestBean
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository
import com.ellevan.abcplus.data.source.repository.UpLoadRepository

import javax.inject.Inject

import rx.Observable

class CreateActivitiesPresenter @Inject
constructor(rootView: CreateActivitiesContract.View) : AppBasePresenter<CreateActivitiesContract.View>(rootView), CreateActivitiesContract.Presenter {

    // Dagger injects this field after the constructor runs, so it cannot be used inside the
    // constructor.
    @Inject
    lateinit var mUpLoadRepository: UpLoadRepository

    @Inject
    lateinit var mActivitiesRepository: ActivitiesRepository

    /**
     * 编辑活动
     *
     * @param mActivitiesBean
     */
    override fun editActivity(
        mPublishActivityRequestBean: PublishActivityRequestBean,
        mActivitiesBean: ActivitiesBean
    ) {
        // Editing checks only title and content; cover, date, area, address and category are not
        // checked again here.
        if (mPublishActivityRequestBean.title.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_title_tip))
            return
        }

        if (mPublishActivityRequestBean.content.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_detail_tip))
            return
        }

        mRootView.showSnackLoadingMessage(mContext.getString(R.string.updating))

        val observable: Observable<ActivitiesBean>

        // A non-empty localAvatar is uploaded before the edit; otherwise the bean's current avatar
        // is sent as it is.
        observable = if (!mPublishActivityRequestBean.localAvatar.isNullOrEmpty()) {
            mUpLoadRepository.doUpLoadImageTaskWithCompress(
                mContext,
                mPublishActivityRequestBean.localAvatar,
                "public",
                false,
                null
            )
                .flatMap { result ->
                    mPublishActivityRequestBean.localAvatar = null
                    // The request bean is changed in place as soon as the upload returns, so even
                    // if the edit then fails, a later call with the same bean skips uploading
                    // again.
                    mPublishActivityRequestBean.avatar = result.node
                    mActivitiesRepository.editActivity(mActivitiesBean.id, mPublishActivityRequestBean)
                }
        } else {
            mActivitiesRepository.editActivity(mActivitiesBean.id, mPublishActivityRequestBean)
        }

        addSubscrebe(observable.subscribe(object : BaseSubscribeForV2<ActivitiesBean>() {

            // An exception goes to handleException, which always shows the generic network
            // message; onFailure instead shows the message returned with the failure.
            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                handleException(throwable)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onSuccess(data: ActivitiesBean) {
                mRootView.editActivitySuccessed(data)
            }
        }))
    }

    /**
     * An exception (no network, an unreadable answer) shows the network error.
     */
    private fun handleException(@Suppress("UNUSED_PARAMETER") throwable: Throwable?) {
        mRootView.showSnackErrorMessage(mContext.getString(R.string.err_net_not_work_base))
    }

    override fun getCategories() {
        // Only one request for up to 100 categories is made; any beyond that are not fetched.
        addSubscrebe(mActivitiesRepository.getActivitiesCategories(
            limit = 100
        ).subscribe(object : BaseSubscribeForV2<List<ActivitiesCategoryBean>>() {
            override fun onException(throwable: Throwable) {
                super.onException(throwable)
                // Unlike the publish and edit paths, the raw exception message is shown here, and
                // it may be null.
                mRootView.showSnackErrorMessage(throwable.message)
            }

            override fun onFailure(message: String, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onSuccess(data: List<ActivitiesCategoryBean>) {
                mRootView.updateCategory(data)
            }
        }))
    }

    /**
     * 发布活动
     *
     * @param mPublishActivityRequestBean
     */
    override fun publishActivity(mPublishActivityRequestBean: PublishActivityRequestBean) {
        // 检查参数
        if (mPublishActivityRequestBean.localAvatar.isNullOrEmpty() && mPublishActivityRequestBean.avatar.isNullOrEmpty()) {
            // The cover check passes if either localAvatar or avatar is non-empty. Each check
            // shows one tip and returns, so only the first missing field is reported: a form
            // without title and date shows just the title tip.
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_cover_tip))
            return
        }

        if (mPublishActivityRequestBean.title.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_title_tip))
            return
        }

        if (mPublishActivityRequestBean.content.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_detail_tip))
            return
        }

        if (mPublishActivityRequestBean.date.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_time_tip))
            return
        }

        if (mPublishActivityRequestBean.area.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_address_area_tip))
            return
        }

        if (mPublishActivityRequestBean.address.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_address_des_tip))
            return
        }

        // The Elvis operator binds tighter than <=, so this reads (category_id ?: 0) <= 0. A null
        // id becomes 0 and is rejected, as is any negative id, while 3 passes.
        if (mPublishActivityRequestBean.category_id ?: 0 <= 0) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_activity_category_tip))
            return
        }

        // 正在发布动态
        mRootView.showSnackLoadingMessage(mContext.getString(R.string.publishing))

        val observable: Observable<ActivitiesBean>
        // This is the same upload-then-request chain as in editActivity, ending in createActivity
        // instead.
        observable = if (!mPublishActivityRequestBean.localAvatar.isNullOrEmpty()) {
            mUpLoadRepository.doUpLoadImageTaskWithCompress(
                mContext,
                mPublishActivityRequestBean.localAvatar,
                "public",
                false,
                null
            )
                .flatMap { result ->
                    mPublishActivityRequestBean.localAvatar = null
                    mPublishActivityRequestBean.avatar = result.node
                    mActivitiesRepository.createActivity(mPublishActivityRequestBean)
                }
        } else {
            mActivitiesRepository.createActivity(mPublishActivityRequestBean)
        }

        addSubscrebe(observable.subscribe(object : BaseSubscribeForV2<ActivitiesBean>() {

            override fun onException(throwable: Throwable?) {
                super.onException(throwable)
                handleException(throwable)
            }

            override fun onFailure(message: String?, code: Int) {
                super.onFailure(message, code)
                mRootView.showSnackErrorMessage(message)
            }

            override fun onSuccess(data: ActivitiesBean) {
                // The view receives the bean returned by the server, not the request bean.
                mRootView.creatActivitySuccessed(data)
            }
        }))

    }
}
