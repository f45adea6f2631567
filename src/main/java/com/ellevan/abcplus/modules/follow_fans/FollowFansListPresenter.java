/*
 * List presenter for FollowFansListFragment: requestNetData picks one of four server lists from
 * the view's page type and id, turns activity logs into plain users with usersOf, and reports each
 * page or error back to the view. Its three public members are set after construction by the
 * component's injector, so they are null inside the constructor.
 */
package com.ellevan.abcplus.modules.follow_fans;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.activities.ActivitiesUserBean;
import com.ellevan.abcplus.data.source.local.FlushMessageBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.FollowFansBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ActivitiesRepository;
import com.evratix.baseproject.base.TSListFragment;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.Observable;

/**
 * Loads the pages of the fans or followings of a user (by offset: the number of rows already
 * shown) and of an activity's interested or joining users, and turns a row's follow state.
 */
public class FollowFansListPresenter extends AppBasePresenter<FollowFansListContract.View>
        implements FollowFansListContract.Presenter {

    public FollowFansBeanGreenDaoImpl mFollowFansBeanGreenDao;
    public FlushMessageBeanGreenDaoImpl mFlushMessageBeanGreenDao;
    public ActivitiesRepository mActivitiesRepository;

    @Inject
    public FollowFansListPresenter(FollowFansListContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // Load-more starts at the number of rows already shown, e.g. 20 rows gives offset 20; a
        // refresh starts at 0. maxId is not used.
        int offset = isLoadMore ? mRootView.getListDatas().size() : 0;
        long id = mRootView.getPageDataId();
        Observable<List<UserInfoBean>> request;
        // Type 0 loads the user's followers and 1 the followings; 3 loads the activity's
        // interested logs; any other type, 4 and also 2, falls to the join logs.
        switch (mRootView.getPageType()) {
            case FollowFansListFragment.TYPE_FANS:
                request = getUserInfoRepository().getUserFollowers(id, offset, TSListFragment.DEFAULT_PAGE_SIZE);
                break;
            case FollowFansListFragment.TYPE_FOLLOW:
                request = getUserInfoRepository().getUserFollowings(id, offset, TSListFragment.DEFAULT_PAGE_SIZE);
                break;
            case FollowFansListFragment.TYPE_ACTIVITIES_INTERESTED:
                request = mActivitiesRepository.getInterestedLogs(null, id, offset, TSListFragment.DEFAULT_PAGE_SIZE, "user")
                        .map(FollowFansListPresenter::usersOf);
                break;
            default:
                request = mActivitiesRepository.getWangJoinLogs(null, id, offset, TSListFragment.DEFAULT_PAGE_SIZE, "user")
                        .map(FollowFansListPresenter::usersOf);
                break;
        }
        addSubscrebe(request.subscribe(users -> mRootView.onNetResponseSuccess(users, isLoadMore),
                throwable -> mRootView.onResponseError(throwable, isLoadMore)));
    }

    /**
     * Keeps the logs' order and yields one entry per log, that log's user.
     */
    static List<UserInfoBean> usersOf(List<ActivitiesUserBean> logs) {
        List<UserInfoBean> users = new ArrayList<>();
        for (ActivitiesUserBean log : logs) users.add(log.getUser());
        return users;
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        // Always an empty cache, so the list is filled from the network only.
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        // Nothing is stored; true is returned whatever the data.
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void handleFollow(int position, UserInfoBean userInfoBean) {
        // When handleTouristControl reports true no request is sent and the row stays as it was.
        if (handleTouristControl()) {
            return;
        }
        addSubscrebe(getUserInfoRepository().handleUserFollow(userInfoBean)
                .subscribe(user -> mRootView.upDateFollowFansState(position),
                        throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
