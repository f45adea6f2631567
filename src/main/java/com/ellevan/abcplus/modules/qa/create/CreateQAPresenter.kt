/*
 * Validates and submits a question request for the create screen. Both entry points run the same
 * checks in order, title first and then content, and stop at the first missing field with a
 * snackbar message. They then add a question mark when none is present, subscribe to the
 * repository call through addSubscribe, and route the returned QABean to the matching success
 * callback on the view.
 */
package com.ellevan.abcplus.modules.qa.create

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppBasePresenter
import com.ellevan.abcplus.base.BaseSubscribeForV2
import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean
import com.ellevan.abcplus.data.source.repository.QARepository
import javax.inject.Inject

class CreateQAPresenter @Inject constructor(rootView: CreateQAContract.View) : AppBasePresenter<CreateQAContract.View>(rootView), CreateQAContract.Presenter {
    @Inject
    lateinit var mQARepository: QARepository

    override fun editQA(mQACreatReqeustBean: QACreatReqeustBean, qA: QABean) {
        if (mQACreatReqeustBean.title.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_qa_title_tip))
            return
        }
        if (mQACreatReqeustBean.content.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_qa_detail_tip))
            return
        }
        // Either an ASCII or a full-width question mark is accepted; otherwise a full-width one is
        // appended, so "How to apply" is sent as "How to apply？". The title changes on the
        // caller's own bean, so submitting that bean again does not add a second mark.
        if (!mQACreatReqeustBean.title!!.contains("?") && !mQACreatReqeustBean.title!!.contains("？")) {
            mQACreatReqeustBean.title = mQACreatReqeustBean.title + "？"
        }
        // The existing question is addressed by qA.id converted to Int, while the request bean
        // carries the new title and content.
        addSubscribe(mQARepository.updateQA(qA.id.toInt(), mQACreatReqeustBean)
            .subscribe(object : BaseSubscribeForV2<QABean>() {
                override fun onSuccess(data: QABean) {
                    mRootView.editQASuccessed(data)
                }

                override fun onFailure(msg: String?, code: Int) {
                    super.onFailure(msg, code)
                    mRootView.showSnackErrorMessage(msg)
                }

                override fun onException(throwable: Throwable?) {
                    super.onException(throwable)
                    handleError(throwable)
                }
            })
        )
    }

    override fun publishQA(mQACreatReqeustBean: QACreatReqeustBean) {
        if (mQACreatReqeustBean.title.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_qa_title_tip))
            return
        }
        if (mQACreatReqeustBean.content.isNullOrEmpty()) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.choose_qa_detail_tip))
            return
        }
        if (!mQACreatReqeustBean.title!!.contains("?") && !mQACreatReqeustBean.title!!.contains("？")) {
            mQACreatReqeustBean.title = mQACreatReqeustBean.title + "？"
        }
        addSubscribe(mQARepository.publishQA(mQACreatReqeustBean)
                .subscribe(object : BaseSubscribeForV2<QABean>() {
                    override fun onSuccess(data: QABean) {
                        mRootView.creatQASuccessed(data)
                    }

                    // These handlers do not call the superclass versions, unlike those in editQA.
                    // The message goes straight to the view, and the throwable goes straight to
                    // handleError.
                    override fun onFailure(msg: String?, code: Int) {
                        mRootView.showSnackErrorMessage(msg)
                    }

                    override fun onException(throwable: Throwable?) {
                        handleError(throwable)
                    }
                })
        )
    }
}
