/*
 * Loads location lists from local city data and passes them to the search view. All three queries
 * go through subscribeLocations, which first cancels the query still running, then runs the new
 * one on the IO scheduler and delivers the list or the error on the main thread. Only the latest
 * subscription is kept, so only the latest query can reach the view. Every result is passed on
 * with isLoadMore false. Cache requests answer with an empty list.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocalCityDataSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class LocationSearchPresenter extends AppBasePresenter<LocationSearchContract.View> implements LocationSearchContract.Presenter {

    /**
     * Latest query started; replaced on each subscribeLocations call and also registered through
     * addSubscribe.
     */
    public Subscription subscription;

    @Override
    public boolean insertOrUpdateData(@NotNull List<LocationBean> list, boolean isLoadMore) {
        return false;
    }

    @Inject
    public LocationSearchPresenter(LocationSearchContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // Responds synchronously with an empty list instead of reading any cache.
        mRootView.onCacheResponseSuccess(new ArrayList<LocationBean>(), isLoadMore);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    @Override
    public void searchLocation(String key) {
        // The key is captured by the lambda and only used when the query runs on the IO thread.
        subscribeLocations(() -> queryLocations(key));
    }

    @Override
    public void loadProvinces() {
        subscribeLocations(() -> queryProvinces());
    }

    @Override
    public void loadCities(int parentId) {
        subscribeLocations(() -> queryCities(parentId));
    }

    /**
     * Cancels the running query, then loads the locations off the main thread.
     */
    public final void subscribeLocations(Func0<List<LocationBean>> action) {
        // Cancels the earlier query so that a slow earlier search cannot deliver its list after a
        // newer one has started.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = Observable
                .fromCallable(action::call)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onCitiesLoaded, this::onLoadError);
        addSubscribe(subscription);
    }

    public final List<LocationBean> queryLocations(String key) {
        return LocalCityDataSource.searchLocations(mContext, key);
    }

    public final List<LocationBean> queryProvinces() {
        return LocalCityDataSource.getProvinces(mContext);
    }

    public final List<LocationBean> queryCities(int parentId) {
        return LocalCityDataSource.getLocationsByParentId(mContext, parentId);
    }

    /**
     * Runs on the main thread and passes isLoadMore as false for every list, including an empty
     * one.
     */
    public final void onCitiesLoaded(List<LocationBean> list) {
        mRootView.onNetResponseSuccess(list, false);
    }

    /**
     * Because an error handler is supplied, a failure in the data source ends up here on the main
     * thread instead of being thrown from the stream.
     */
    public final void onLoadError(Throwable throwable) {
        mRootView.onResponseError(throwable, false);
    }
}
