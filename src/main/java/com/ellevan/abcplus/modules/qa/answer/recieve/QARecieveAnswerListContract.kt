package com.ellevan.abcplus.modules.qa.answer.recieve

import com.ellevan.abcplus.data.beans.DynamicDetailBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

/**
 * The answers others gave to the current user's questions.
 */
interface QARecieveAnswerListContract {
    interface View : ITSListView<DynamicDetailBean, Presenter>

    interface Presenter : ITSListPresenter<DynamicDetailBean>
}
