/*
 * Pairs the QA list view and presenter. The view adds search keywords, a creator id and a type
 * code to the generic QABean list view.
 */
package com.ellevan.abcplus.modules.qa.list

import com.ellevan.abcplus.data.beans.qa.QABean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

interface QAListContract {

    interface View : ITSListView<QABean, Presenter> {

        fun getCurrenKeyWords(): String?

        fun creatorId(): Long?

        fun getCurrenType(): Int
    }

    interface Presenter : ITSListPresenter<QABean>
}
