/*
 * Pairs the question editor view, which reports edit mode and receives the saved QABean, with a
 * presenter that publishes a new question or updates an existing one.
 */
package com.ellevan.abcplus.modules.qa.create

import com.ellevan.abcplus.data.beans.qa.QABean
import com.ellevan.abcplus.data.beans.qa.QACreatReqeustBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface CreateQAContract {

    interface View : IBaseView<Presenter> {
        fun isEdit() : Boolean

        fun creatQASuccessed(quaBean: QABean)

        fun editQASuccessed(quaBean: QABean)
    }

    interface Presenter : IBaseTouristPresenter {

        fun editQA(mQADynamicReqeust: QACreatReqeustBean, qA: QABean)
        fun publishQA(mQADynamicReqeust: QACreatReqeustBean)
    }
}
