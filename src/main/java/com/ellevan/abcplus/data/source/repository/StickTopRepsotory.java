package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Paying to stick content to the top of its list.
 */
public class StickTopRepsotory {

    public DynamicClient dynamicClient;

    @Inject
    public StickTopRepsotory(ServiceManager serviceManager) {
        dynamicClient = serviceManager.getDynamicClient();
    }

    /**
     * Pins a dynamic (commentId null) or one of its comments on top, paying amount coins a day
     * for days days.
     */
    public Observable<Object> stickTop(long feedId, Long commentId, long amount, int days) {
        Map<String, Object> body = new HashMap<>();
        body.put("amount", amount);
        body.put("day", days);
        Observable<Object> request = commentId == null ? dynamicClient.stickTopDynamic(feedId, body)
                : dynamicClient.stickTopComment(feedId, commentId, body);
        return request.subscribeOn(Schedulers.io());
    }
}
