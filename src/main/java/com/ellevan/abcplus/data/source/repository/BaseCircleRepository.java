/*
 * Wraps the circle calls of the network client: each method passes its arguments on, building a
 * small body map for create, edit and invite, and returns the client's Observable with
 * subscription moved to Schedulers.io(). Nothing here sets observeOn, so callers choose the thread
 * they observe on. The two paged lists fix the page size to TSListFragment.DEFAULT_PAGE_SIZE and
 * take only the offset from the caller. The one piece of state is the client read from the
 * ServiceManager when the repository is built.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import com.ellevan.abcplus.data.beans.CircleApplyLogBean;
import com.ellevan.abcplus.data.beans.CircleListBean;
import com.ellevan.abcplus.data.beans.RewardLogBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.TSListFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Circles over the CircleClient, for the screens that show a user's circles.
 */
public class BaseCircleRepository {

    /**
     * Every method goes through this client; it is public and not final, so code outside can swap
     * it after construction.
     */
    public CircleClient circleClient;

    @Inject
    public BaseCircleRepository(ServiceManager serviceManager) {
        circleClient = serviceManager.getCircleClient();
    }

    public Observable<List<CircleListBean>> getCircleList(String type, String keyword, int offset) {
        // type and keyword are passed on as given, null included; only the page size is filled in
        // here.
        return circleClient.getCircleList(type, keyword, offset, TSListFragment.DEFAULT_PAGE_SIZE).subscribeOn(Schedulers.io());
    }

    public Observable<CircleListBean> getCircleDetail(Long circleId) {
        return circleClient.getCircleDetail(circleId).subscribeOn(Schedulers.io());
    }

    public Observable<CircleListBean> createCircle(String name, String desc, String city) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        // A null desc or city becomes an empty string, so the body always carries all three keys;
        // name is put as given, even when null.
        body.put("desc", desc == null ? "" : desc);
        body.put("city", city == null ? "" : city);
        return circleClient.createCircle(body).subscribeOn(Schedulers.io());
    }

    /** Joins the circle, or leaves it when join is false. */
    public Observable<Object> followCircle(Long circleId, boolean join) {
        // The request is chosen before subscribing, so a single subscribeOn covers both cases:
        // true calls joinCircle, false calls exitCircle.
        return (join ? circleClient.joinCircle(circleId) : circleClient.exitCircle(circleId)).subscribeOn(Schedulers.io());
    }

    /** A page of the circle's members. */
    public Observable<List<UserInfoBean>> getCircleFollowers(Long circleId, int offset) {
        return circleClient.getCircleFollowers(circleId, offset, TSListFragment.DEFAULT_PAGE_SIZE).subscribeOn(Schedulers.io());
    }

    public Observable<List<CircleApplyLogBean>> getCircleApplyLogs(Long circleId) {
        return circleClient.getCircleApplyLogs(circleId).subscribeOn(Schedulers.io());
    }

    /** Lets the user in (passed true) or turns the request down. */
    public Observable<Object> handleCircleApply(Long circleId, Long logId, boolean passed) {
        // The boolean becomes the status string the client sends: true gives "passed" and false
        // gives "rejected".
        return circleClient.handleCircleApply(circleId, logId, passed ? "passed" : "rejected").subscribeOn(Schedulers.io());
    }

    public Observable<CircleListBean> editCircle(Long circleId, String name, String desc) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        // As in createCircle, a null desc becomes an empty string, but this body has no city key.
        body.put("desc", desc == null ? "" : desc);
        return circleClient.editCircle(circleId, body).subscribeOn(Schedulers.io());
    }

    public Observable<Object> inviteUser(Long circleId, Long userId) {
        Map<String, Object> body = new HashMap<>();
        // The body holds only user_id, with the id as given, even when null.
        body.put("user_id", userId);
        return circleClient.inviteUser(circleId, body).subscribeOn(Schedulers.io());
    }

    public Observable<List<RewardLogBean>> getCircleRewardRank(Long circleId, Integer limit) {
        // Unlike the other lists, no page size is filled in here: limit, which may be null, is
        // passed on unchanged.
        return circleClient.getCircleRewardRank(circleId, limit).subscribeOn(Schedulers.io());
    }
}
