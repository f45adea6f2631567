package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.circle_rank.CircleRankContainerBean;
import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

import rx.Observable;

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
}
