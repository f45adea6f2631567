/*
 * Pairs the chapter detail view and presenter. The view exposes the current chapter, author status
 * and request extras, and receives the results. The presenter runs the delete, publish,
 * read-progress, order lookup, refresh and share requests.
 */
package com.ellevan.abcplus.modules.kownledge.chapter.detail

import com.ellevan.abcplus.data.beans.knowledge.ChapterBean
import com.ellevan.abcplus.data.beans.knowledge.KownledgeOrderBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.impl.share.UmengSharePolicyImpl
import com.evratix.common.mvp.i.IBaseView
import java.util.ArrayList

interface ChapterDetailContract {
    interface View : IBaseView<Presenter> {

        fun chapterHasBeDeleted();

        fun deleteChapter();

        fun updateCurrentChapterData(chapterBean: ChapterBean)

        /**
         * Null means no order was found, the user is a tourist, or the lookup failed.
         */
        fun getKownledgeOrderSuccess(kownledgeOrderBean: KownledgeOrderBean? = null)

        fun editChapter()

        fun reportChapter()

        /**
         * When true, the presenter skips the order lookup entirely and calls no callback.
         */
        val isAuthor: Boolean

        val chapterBean: ChapterBean

        fun onResponseError(throwable: Throwable)

        /**
         * Sent as the "with" argument of the order list and chapter fetch requests.
         */
        val withExtras: String

        val kownledgeId: Long

        fun setQueryChapterStatus(): Int?
    }

    interface Presenter : IBaseTouristPresenter {
        fun deleteChapter(chapterBean: ChapterBean, mallAdmin: Boolean)

        fun publishChapter(mChapterBean: ChapterBean)

        fun updOrderChapterRead(kownledgeOrderBean: KownledgeOrderBean)

        fun getKownOrder(chapterBean: ChapterBean)

        fun updateCurrentChapter(data: ChapterBean)

        fun share(mChapterBean: ChapterBean, list: ArrayList<UmengSharePolicyImpl.ShareBean>)
    }
}
