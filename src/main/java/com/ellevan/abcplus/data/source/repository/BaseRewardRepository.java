package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.circle_rank.CircleRankContainerBean;
import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Rewards and the rankings they make.
 */
public class BaseRewardRepository {

    public CircleClient circleClient;
    public UserInfoRepository userInfoRepository;

    @Inject
    public BaseRewardRepository(ServiceManager serviceManager, UserInfoRepository userInfoRepository) {
        circleClient = serviceManager.getCircleClient();
        this.userInfoRepository = userInfoRepository;
    }

    /**
     * The circle ranking of type ("24hours", "city", "week" or "month"), for city when it is
     * given. The caller picks the schedulers.
     */
    public Observable<CircleRankContainerBean> getCircleRank(String type, String city, Integer limit) {
        return circleClient.getCircleRank(type, city, limit);
    }

    /** Pays amount coins for the target; the server refuses past the balance. */
    public Observable<Object> reward(String type, long targetId, long amount, String remark) {
        return userInfoRepository.userInfoClient.reward(type, targetId, amount, remark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
