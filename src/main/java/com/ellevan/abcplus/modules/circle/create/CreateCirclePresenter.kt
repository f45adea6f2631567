/*
 * Sends a new circle, or changes to an existing one, through BaseCircleRepository. Both paths
 * reject a blank name locally, trim the name and description, and answer on the main thread.
 * Success goes to the view's create or edit callback. A server refusal or an exception becomes a
 * snack message.
 */
package com.ellevan.abcplus.modules.circle.create

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.CircleListBean
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository
import rx.android.schedulers.AndroidSchedulers

class CreateCirclePresenter(rootView: CreateCircleContract.View) : AppBasePresenter<CreateCircleContract.View>(rootView),
        CreateCircleContract.Presenter {

    /**
     * Built when the presenter is constructed, from the service manager of the app-wide component.
     */
    private val circleRepository = BaseCircleRepository(AppApplication.AppComponentHolder.getComponent().serviceManager())

    /**
     * A circle needs a name; the server refuses one whose name is taken.
     */
    override fun createCircle(name: String, desc: String) {
        // Blank covers both empty and all-space names, so "   " stops here without a request.
        if (name.isBlank()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.create_circle_name_empty))
            return
        }
        // Trimming here stores " Club " as "Club"; an empty description is still sent.
        addSubscribe(circleRepository.createCircle(name.trim(), desc.trim(), null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<CircleListBean>() {
                    override fun onSuccess(data: CircleListBean) {
                        mRootView.createCircleSuccess(data)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        // The server's message is shown as given, even when it is null.
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onException(throwable: Throwable?) {
                        // An exception shows its own message, which may be null.
                        mRootView.showSnackErrorMessage(throwable?.message)
                    }
                }))
    }

    override fun editCircle(circleId: Long, name: String, desc: String) {
        if (name.isBlank()) {
            // Same rule as createCircle: an edit cannot clear the name.
            mRootView.showSnackErrorMessage(mContext.getString(R.string.create_circle_name_empty))
            return
        }
        addSubscribe(circleRepository.editCircle(circleId, name.trim(), desc.trim())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseSubscribeForV2<CircleListBean>() {
                    override fun onSuccess(data: CircleListBean) {
                        mRootView.editCircleSuccess(data)
                    }

                    override fun onFailure(message: String?, code: Int) {
                        mRootView.showSnackErrorMessage(message)
                    }

                    override fun onException(throwable: Throwable?) {
                        mRootView.showSnackErrorMessage(throwable?.message)
                    }
                }))
    }
}
