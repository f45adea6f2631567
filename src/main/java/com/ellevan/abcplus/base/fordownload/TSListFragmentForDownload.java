package com.ellevan.abcplus.base.fordownload;

import com.evratix.baseproject.base.TSListFragment;

/**
 * The list fragment of the lists whose items can be downloaded: a TSListFragment over an
 * ITSListPresenterForDownload.
 */
public abstract class TSListFragmentForDownload<P extends ITSListPresenterForDownload<T>, T>
        extends TSListFragment<P, T> implements ITSListViewForDownload<T, P> {
}
