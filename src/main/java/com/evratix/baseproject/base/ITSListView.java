package com.evratix.baseproject.base;

import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

/**
 * The view of a paged list, answered by its ITSListPresenter.
 */
public interface ITSListView<T, P extends ITSListPresenter<T>> extends IBaseView<P> {

    void onNetResponseSuccess(List<T> data, boolean isLoadMore);

    void onCacheResponseSuccess(List<T> data, boolean isLoadMore);

    void onResponseError(Throwable throwable, boolean isLoadMore);

    List<T> getListDatas();

    void refreshData();

    void refreshData(int index);

    Long getMaxId(List<T> data);

    /**
     * Shows the pull-down and reloads the first page.
     */
    void startRefrsh();
}
