package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import com.ellevan.abcplus.data.beans.CircleListBean;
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

    public CircleClient circleClient;

    @Inject
    public BaseCircleRepository(ServiceManager serviceManager) {
        circleClient = serviceManager.getCircleClient();
    }

    public Observable<List<CircleListBean>> getCircleList(String type, String keyword, int offset) {
        return circleClient.getCircleList(type, keyword, offset, TSListFragment.DEFAULT_PAGE_SIZE).subscribeOn(Schedulers.io());
    }

    public Observable<CircleListBean> getCircleDetail(Long circleId) {
        return circleClient.getCircleDetail(circleId).subscribeOn(Schedulers.io());
    }

    public Observable<CircleListBean> createCircle(String name, String desc, String city) {
        Map<String, Object> body = new HashMap<>();
        body.put("name", name);
        body.put("desc", desc == null ? "" : desc);
        body.put("city", city == null ? "" : city);
        return circleClient.createCircle(body).subscribeOn(Schedulers.io());
    }

    /** Joins the circle, or leaves it when join is false. */
    public Observable<Object> followCircle(Long circleId, boolean join) {
        return (join ? circleClient.joinCircle(circleId) : circleClient.exitCircle(circleId)).subscribeOn(Schedulers.io());
    }
}
