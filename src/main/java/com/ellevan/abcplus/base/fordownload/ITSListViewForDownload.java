package com.ellevan.abcplus.base.fordownload;

import com.evratix.baseproject.base.ITSListView;

/**
 * The view of a paged list whose items can be downloaded: an ITSListView.
 */
public interface ITSListViewForDownload<T, P extends ITSListPresenterForDownload<T>> extends ITSListView<T, P> {
}
