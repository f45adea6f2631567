/*
 * Sends content reports to the backend, with one method per kind of reported item, each forwarding
 * an id and a reason to the matching remote client. Eight clients are taken from ServiceManager in
 * the constructor, while qaClient is filled in afterwards by field injection. Every method returns
 * the client's Observable with its work subscribed on the IO scheduler and its results observed on
 * the Android main thread, so callers can subscribe from UI code without switching threads
 * themselves.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.ReportResultBean;
import com.ellevan.abcplus.data.source.remote.ActivitiesClient;
import com.ellevan.abcplus.data.source.remote.CircleClient;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.InfoClient;
import com.ellevan.abcplus.data.source.remote.KownledgeClient;
import com.ellevan.abcplus.data.source.remote.QAClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.ShopClient;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;
import com.ellevan.abcplus.data.source.repository.i.IReportRepository;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportRepository implements IReportRepository {

    /**
     * Each report method uses one of these clients. dynamicClient serves both reportTheme and
     * reportDynamic, and knowledgeClient serves both reportChapter and reportKownledge.
     */
    public DynamicClient dynamicClient;
    public UserInfoClient userInfoClient;
    public CommonClient commonClient;
    public CircleClient circleClient;
    public ShopClient shopClient;
    public KownledgeClient knowledgeClient;
    public InfoClient infoClient;
    public ActivitiesClient activitiesClient;
    /**
     * Set by field injection after the constructor returns, not from ServiceManager. reportQA
     * dereferences it, so an instance built with new and never injected fails there with
     * NullPointerException.
     */
    @Inject
    public QAClient qaClient;

    @Inject
    public ReportRepository(ServiceManager manager) {
        dynamicClient = manager.getDynamicClient();
        userInfoClient = manager.getUserInfoClient();
        commonClient = manager.getCommonClient();
        circleClient = manager.getCircleClient();
        shopClient = manager.getShopClient();
        knowledgeClient = manager.getKownledgeClient();
        infoClient = manager.getInfoClient();
        activitiesClient = manager.getActivitiesClient();
    }

    /**
     * subscribeOn puts the client call on the IO scheduler, and observeOn makes subscribers
     * receive the result and any error on the Android main thread.
     */
    public Observable<ReportResultBean> reportTheme(String themeId, String reason) {
        return dynamicClient.reportTheme(themeId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportActivity(String activityId, String reason) {
        return activitiesClient.reportActivity(activityId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportChapter(String chapterId, String reason) {
        return knowledgeClient.reportChapter(chapterId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportComment(String commentId, String reason) {
        return commonClient.reportComment(commentId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportDynamic(String dynamicId, String reason) {
        return dynamicClient.reportDynamic(dynamicId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportGoods(String goodsId, String reason) {
        return shopClient.reportGoods(goodsId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportInfo(String infoId, String reason) {
        return infoClient.reportInfo(infoId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportKownledge(String kownledgeId, String reason) {
        return knowledgeClient.reportKownledge(kownledgeId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportQA(String qaId, String reason) {
        return qaClient.report(qaId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReportResultBean> reportTopic(String topicId, String reason) {
        // The circle client takes a map body rather than a plain reason string, so the reason is
        // wrapped under the key "message"; a capacity of 1 fits the single entry. For example,
        // reportTopic("42", "spam") sends topic id "42" with {message=spam}.
        Map<String, String> params = new HashMap<>(1);
        params.put("message", reason);
        return circleClient.reportCircle(topicId, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Observable<ReportResultBean> reportUser(String userId, String reason) {
        // Reports a user through UserInfoClient with the same threading as the other methods.
        return userInfoClient.reportUser(userId, reason)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
