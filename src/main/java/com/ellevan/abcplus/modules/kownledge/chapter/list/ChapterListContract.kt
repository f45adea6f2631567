/*
 * Contract for a paged chapter list: the View supplies the knowledge item id, and the Presenter
 * loads that item's chapters.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.list

import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.evratix.baseproject.base.ITSListPresenter
import com.evratix.baseproject.base.ITSListView

/**
 * The chapters of one knowledge item, in order.
 */
interface ChapterListContract {

    interface View : ITSListView<ChapterBean, Presenter> {
        /**
         * Null when no knowledge item is known.
         */
        fun getKownledgeId(): Long?
    }

    interface Presenter : ITSListPresenter<ChapterBean>
}
