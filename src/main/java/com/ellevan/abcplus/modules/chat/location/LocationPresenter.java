/*
 * Searches the bundled area list off the main thread for the text the fragment passes in, and
 * hands back the matches as one list with no pages. searchLocation stores the trimmed text, then
 * requestNetData reads it. Empty text is answered at once with an empty list and no query. The
 * cache and storage hooks of the list base keep nothing.
 */
package com.ellevan.abcplus.modules.chat.location;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.LocationBean;
import com.ellevan.abcplus.modules.edit_userinfo.location.LocalCityDataSource;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The places whose name holds the typed text, from the bundled area list (no map search runs
 * here).
 */
public class LocationPresenter extends AppBasePresenter<LocationContract.View> implements LocationContract.Presenter {

    /**
     * The trimmed search text; when it is empty, no search runs and the list is cleared.
     */
    public String mSearchContent = "";

    @Inject
    public LocationPresenter(LocationContract.View rootView) {
        super(rootView);
    }

    @Override
    public void searchLocation(String content) {
        // Null and all-space input both end up empty, so they clear the list instead of searching;
        // "  abc " is searched as "abc".
        mSearchContent = content == null ? "" : content.trim();
        requestNetData(0L, false);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        if (mSearchContent.isEmpty()) {
            mRootView.onNetResponseSuccess(new ArrayList<>(), false);
            return;
        }
        // Copied so that a later searchLocation, which overwrites mSearchContent, does not change
        // what this query looks for.
        String key = mSearchContent;
        // Results replace the list (isLoadMore false), since the area search has no pages.
        addSubscrebe(Observable.fromCallable(() -> LocalCityDataSource.searchLocations(mContext, key))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> mRootView.onNetResponseSuccess(list, false),
                        throwable -> mRootView.onResponseError(throwable, false)));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<LocationBean> data, boolean isLoadMore) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
