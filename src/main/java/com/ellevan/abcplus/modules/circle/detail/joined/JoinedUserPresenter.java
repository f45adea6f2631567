/*
 * Loads a circle's members page by page, using the circle id from the view. On a first load by the
 * creator it also loads the pending join requests. Members go to the list base through
 * onNetResponseSuccess, and requests go to updateReviewLogs. Passing or rejecting a request, and
 * following a member, each make one repository call, and on success tell the view which row to
 * update. The cache and storage hooks of the list base keep nothing.
 */
package com.ellevan.abcplus.modules.circle.detail.joined;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.CircleApplyLogBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.source.repository.BaseCircleRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.android.schedulers.AndroidSchedulers;

/**
 * The members of a circle, and for its creator the requests to join it.
 */
public class JoinedUserPresenter extends AppBasePresenter<JoinedUserContract.View> implements JoinedUserContract.Presenter {

    /**
     * Filled by field injection after construction, so it cannot be used inside the constructor.
     */
    @Inject
    public BaseCircleRepository mBaseCircleRepository;

    @Inject
    public JoinedUserPresenter(JoinedUserContract.View rootView) {
        super(rootView);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // Sends the number of members already shown on load more and 0 on refresh: with 20 loaded,
        // the next request starts from 20.
        getParticipants(mRootView.getTopicId(), isLoadMore ? mRootView.getListDatas().size() : 0, isLoadMore);
        // Requests are fetched only on refresh and only for the creator; load more never reloads
        // them.
        if (!isLoadMore && mRootView.isCircleCreator()) {
            addSubscrebe(mBaseCircleRepository.getCircleApplyLogs(mRootView.getTopicId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(logs -> mRootView.updateReviewLogs(logs), this::handleError));
        }
    }

    @Override
    public void getParticipants(Long topicId, Integer page, boolean isLoadMore) {
        addSubscrebe(mBaseCircleRepository.getCircleFollowers(topicId, page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(users -> mRootView.onNetResponseSuccess(users, isLoadMore),
                        throwable -> mRootView.onResponseError(throwable, isLoadMore)));
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        mRootView.onCacheResponseSuccess(new ArrayList<>(), isLoadMore);
    }

    @Override
    public boolean insertOrUpdateData(List<UserInfoBean> data, boolean isLoadMore) {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    @Override
    public void handleUserFollowState(int position, UserInfoBean dataBean) {
        // When handleTouristControl answers true, no follow request is sent.
        if (handleTouristControl()) {
            return;
        }
        // Success refreshes only the tapped row, by its position.
        addSubscrebe(getUserInfoRepository().handleUserFollow(dataBean)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(user -> mRootView.refreshData(position), this::handleError));
    }

    @Override
    public void passedJoinCircle(int position, CircleApplyLogBean item) {
        // true passes the request, and the same call with false rejects it. On success the
        // position goes back so the fragment removes that row.
        addSubscrebe(mBaseCircleRepository.handleCircleApply(mRootView.getTopicId(), item.getId(), true)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mRootView.passedJoinCircleSuccess(position), this::handleError));
    }

    @Override
    public void rejectJoinCircle(int position, CircleApplyLogBean item) {
        // Same call as passedJoinCircle, but with false to reject.
        addSubscrebe(mBaseCircleRepository.handleCircleApply(mRootView.getTopicId(), item.getId(), false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> mRootView.rejectJoinCircleSuccess(position), this::handleError));
    }
}
