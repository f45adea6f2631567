/*
 * Declares the view and presenter pair for the video feed list; the presenter adds handleLike,
 * which takes the liked state, the feed id and the row position.
 */
package com.ellevan.abcplus.modules.dynamic.list.video

import com.ellevan.abcplus.base.fordownload.ITSListPresenterForDownload
import com.ellevan.abcplus.base.fordownload.ITSListViewForDownload
import com.ellevan.abcplus.data.beans.DynamicDetailBean

interface DynamicVideoListContract {
    interface View : ITSListViewForDownload<DynamicDetailBean, Presenter>

    interface Presenter : ITSListPresenterForDownload<DynamicDetailBean> {
        fun handleLike(isLiked: Boolean, feed_id: Long, position: Int)
    }
}
