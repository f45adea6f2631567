package com.evratix.baseproject.base;

import java.util.List;

/**
 * The presenter of a paged list: it loads a page from the net or from the cache and answers the
 * list view with it, and stores a page it got from the net.
 */
public interface ITSListPresenter<T> extends IBaseTouristPresenter {

    /**
     * @param maxId      the paging key: TSListFragment.DEFAULT_PAGE_MAX_ID for the first page
     * @param isLoadMore whether the page follows the ones shown
     */
    void requestNetData(Long maxId, boolean isLoadMore);

    void requestCacheData(Long maxId, boolean isLoadMore);

    /**
     * Stores a page got from the net; returns whether it was stored.
     */
    boolean insertOrUpdateData(List<T> data, boolean isLoadMore);

    /**
     * The list was shown (true) or hidden.
     */
    void setUserVisibleHint(boolean isVisibleToUser);
}
