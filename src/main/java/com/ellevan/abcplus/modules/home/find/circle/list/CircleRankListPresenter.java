/*
 * Fetches one ranking from the reward repository, with the view's page type choosing which ranking
 * it is. The "city" page also sends the current user's stored city. Results arrive on the main
 * thread: the topics go to the view, with null becoming an empty list, and my_topics go to the
 * scroller. For "24hours" only, the parent's listener is told first. Nothing is cached:
 * requestCacheData hands back null and insertOrUpdateData stores nothing.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankContainerBean;
import com.ellevan.abcplus.data.beans.circle_rank.CircleRankListBean;
import com.ellevan.abcplus.data.source.repository.BaseRewardRepository;
import com.evratix.common.dagger.scope.FragmentScoped;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@FragmentScoped
public class CircleRankListPresenter extends AppBasePresenter<CircleRankListContract.View>
        implements CircleRankListContract.Presenter {

    @Inject
    public BaseRewardRepository baseRewardRepository;

    @Inject
    public CircleRankListPresenter(CircleRankListContract.View view) {
        super(view);
    }

    @Override
    public boolean insertOrUpdateData(@NotNull List<CircleRankListBean> data, boolean forceInsert) {
        return true;
    }

    @Override
    public void requestCacheData(Long maxId, boolean isLoadMore) {
        //无缓存
        mRootView.onCacheResponseSuccess(null, isLoadMore);
    }

    @Override
    public void requestNetData(Long maxId, boolean isLoadMore) {
        // city stays null for every page but "city", and also for "city" when no stored user info
        // is found for the current user id.
        String city = null;
        if ("city".equals(mRootView.getPageType())) {

            UserInfoBean userinfoBean = getUserInfoRepository().getUserInfoById(String.valueOf(AppApplication.getCurrentUserId()));
            if (userinfoBean != null) {
                city = userinfoBean.getCity();
            } else {
                city = null;
            }
        }

        // Sends the page type, the city (possibly null) and null as the third argument. The work
        // runs on the io scheduler and the callbacks run on the Android main thread.
        Subscription subscription = baseRewardRepository.getCircleRank(mRootView.getPageType(), city, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscribeForV2<CircleRankContainerBean>() {
                    @Override
                    public void onFailure(String message, int code) {
                        // The listener is told before the view's error handling, so the parent
                        // learns of the failure first.
                        super.onFailure(message, code);
                        if ("24hours".equals(mRootView.getPageType())
                                && mRootView.getOnloadListener() != null) {
                            mRootView.getOnloadListener().onDataLoadedFail(message, code);
                        }
                        // Passes a null throwable because a failure carries only a message and a
                        // code.
                        mRootView.onResponseError(null, isLoadMore);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        if ("24hours".equals(mRootView.getPageType())
                                && mRootView.getOnloadListener() != null) {
                            mRootView.getOnloadListener().onDataLoadedException(throwable);
                        }
                        mRootView.onResponseError(throwable, isLoadMore);
                    }

                    @Override
                    public void onSuccess(CircleRankContainerBean data) {
                        if ("24hours".equals(mRootView.getPageType())
                                && mRootView.getOnloadListener() != null) {
                            mRootView.getOnloadListener().onDataLoaded();
                        }
                        // Null topics become an empty list, so the fragment's size check and
                        // subList still work. The main list is filled before my_topics goes to the
                        // scroller.
                        mRootView.onNetResponseSuccess(data.getTopics() == null ? new ArrayList<>() : data.getTopics(), isLoadMore);
                        mRootView.updateMyCatList(data.getMy_topics());
                    }
                });

        // Registers the subscription with the base presenter through addSubscrebe.
        addSubscrebe(subscription);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }
}
