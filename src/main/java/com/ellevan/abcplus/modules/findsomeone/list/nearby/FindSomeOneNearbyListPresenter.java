/*
 * requestNetData first looks up the phone's newest last-known position, and without one it shows
 * an error and ends the request. Otherwise the position is sent through updateLocation, and only
 * after that succeeds is getNearbyUsers asked for the next page; the page or the error then goes
 * back to the list view. Nothing is cached: the cache request answers with an empty list, and
 * storing a page reports success without writing anything. Follow and unfollow both go through the
 * same repository call and refresh the row at the given position.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.NearbyBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.UserInfoRepository;
import com.evratix.baseproject.base.TSListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The people near the phone: the phone's last known position is sent as the user's, then the
 * users within reach are read page by page (offset: the rows already shown), nearest first.
 */
public class FindSomeOneNearbyListPresenter extends AppBasePresenter<FindSomeOneNearbyListContract.View>
        implements FindSomeOneNearbyListContract.Presenter {

    public final UserInfoRepository mUserInfoRepository;
    public final FollowFansBeanGreenDaoImpl mFollowFansBeanGreenDao;

    @Inject
    public FindSomeOneNearbyListPresenter(FindSomeOneNearbyListContract.View rootView, UserInfoRepository userInfoRepository,
                                          FollowFansBeanGreenDaoImpl followFansBeanGreenDao) {
        super(rootView);
        mUserInfoRepository = userInfoRepository;
        mFollowFansBeanGreenDao = followFansBeanGreenDao;
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        Location location = lastKnownLocation(mContext);
        if (location == null) {
            mRootView.showSnackErrorMessage(mContext.getString(R.string.location_unknown));
            // Passes a null error so the list view still sees the request end.
            mRootView.onResponseError(null, isLoadMore);
            return;
        }
        // The offset counts rows already listed: with 20 rows shown, load-more asks from offset
        // 20, while a refresh starts at 0.
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        // flatMap sends the position first and requests the page only once updateLocation emits;
        // if the update fails, the page request is skipped and the error handler runs.
        addSubscrebe(mUserInfoRepository.updateLocation(location.getLatitude(), location.getLongitude())
                .flatMap(o -> mUserInfoRepository.getNearbyUsers(location.getLatitude(), location.getLongitude(), offset,
                        TSListFragment.DEFAULT_PAGE_SIZE))
                .subscribe(data -> mRootView.onNetResponseSuccess(data, isLoadMore),
                        throwable -> mRootView.onResponseError(throwable, isLoadMore)));
    }

    /** The newest position any provider knows, or null without one or without the permission. */
    @SuppressLint("MissingPermission")
    static Location lastKnownLocation(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            // getProviders(true) lists only enabled providers; with none enabled, the method
            // returns null.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                // The newest fix wins: gps at time 1000 and network at 2000 gives network; on
                // equal times the provider listed first stays.
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<NearbyBean> data, boolean isLoadMore) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void followUser(int position, UserInfoBean userInfoBean) {
        handleFollow(position, userInfoBean);
    }

    @Override
    public void cancleFollowUser(int position, UserInfoBean userInfoBean) {
        handleFollow(position, userInfoBean);
    }

    private void handleFollow(int position, UserInfoBean userInfoBean) {
        // The same repository call serves both directions. On success only the row at position is
        // refreshed; on failure the error message is shown.
        addSubscrebe(mUserInfoRepository.handleUserFollow(userInfoBean)
                .subscribe(user -> mRootView.upDateFollowFansState(position),
                        throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
