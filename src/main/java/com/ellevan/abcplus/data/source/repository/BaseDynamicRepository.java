package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.base.BaseSubscribeForV2;
import com.ellevan.abcplus.data.beans.AllAdverListBean;
import com.ellevan.abcplus.data.beans.CheckInBean;
import com.ellevan.abcplus.data.beans.CydatraTaskBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBean;
import com.ellevan.abcplus.data.beans.DynamicCommentBeanV2;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.DynamicCommentToll;
import com.ellevan.abcplus.data.beans.NotifationConfigBean;
import com.ellevan.abcplus.data.beans.ProtrolBean;
import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicCreatRequestBean;
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.ellevan.abcplus.data.beans.vip.VipAlipayPayOrderBean;
import com.ellevan.abcplus.data.beans.vip.VipConfigBean;
import com.ellevan.abcplus.data.beans.vip.VipCouponBean;
import com.ellevan.abcplus.data.beans.vip.VipWechatPayOrderBean;
import com.ellevan.abcplus.data.source.local.AllAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.RealAdvertListBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.DynamicClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import com.evratix.baseproject.base.TSListFragment;
import com.evratix.common.base.BaseApplication;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The repository every AppBasePresenter holds: dynamics and their comments and topics, the daily
 * check-in and tasks that earn coins, the membership and the user's settings. Requests run on
 * Schedulers.io() and, unless said otherwise, deliver on the Android main thread.
 */
public class BaseDynamicRepository {

    /** The tag under which a sent comment's outcome is posted. */
    public static final String EVENT_SEND_COMMENT = "event_send_dynamic_comment_to_List";
    /** A comment's state: 1 while it is being sent (the presenters set it), then one of these. */
    public static final int COMMENT_STATE_SEND_FAIL = 0;
    public static final int COMMENT_STATE_SEND_SUCCESS = 2;
    /** The advert spaces: the start screen's and the mall's banner. */
    public static final String ADVERT_SPACE_BOOT = "boot";
    public static final String ADVERT_SPACE_MALL = "mall";

    public DynamicClient dynamicClient;
    public UserInfoClient userInfoClient;
    public CommonClient commonClient;

    @Inject
    public BaseDynamicRepository(ServiceManager serviceManager) {
        dynamicClient = serviceManager.getDynamicClient();
        userInfoClient = serviceManager.getUserInfoClient();
        commonClient = serviceManager.getCommonClient();
    }

    /**
     * A page of comments of the dynamic feedId after maxId (0 for the first page), delivered on
     * the io thread. feedMark is the local key of the dynamic, set on each comment so that the
     * local ones can be matched to it.
     */
    public Observable<DynamicCommentBeanV2> getDynamicCommentListV2(Long feedMark, Long feedId, Long maxId) {
        return dynamicClient.getDynamicCommentListV2(feedId, maxId, TSListFragment.DEFAULT_PAGE_SIZE)
                .map(page -> {
                    if (page.getPinneds() != null) {
                        for (DynamicCommentBean comment : page.getPinneds()) {
                            comment.setFeed_mark(feedMark);
                        }
                    }
                    return page;
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * A page of feeds of the type after the feed id maxId (0 for the first page); keyword, userId,
     * onlyVideo, circleId, questionId (its answers) and the item (repostable type and id) narrow it when set. Each feed's feed_mark is its id when the server gives none.
     */
    public Observable<List<DynamicDetailBean>> getDynamicListV2(String type, Long maxId, String keyword, Long userId, Integer onlyVideo, Long circleId, Long questionId,
                                                                String repostableType, Long repostableId) {
        return dynamicClient.getDynamicListV2(type, maxId, TSListFragment.DEFAULT_PAGE_SIZE, keyword, userId, onlyVideo, circleId, questionId, repostableType, repostableId)
                .map(list -> {
                    for (DynamicDetailBean feed : list) {
                        if (feed.getFeed_mark() == null) {
                            feed.setFeed_mark(feed.getId());
                        }
                        // A feed from the server is a sent one (state 2), which the video list's
                        // actions and the circle detail require.
                        feed.setState(2);
                    }
                    return list;
                })
                .subscribeOn(Schedulers.io());
    }

    /** Sends a post of the text and the nodes of its uploaded pictures (or video: its node, cover node and size), into the circle or as an answer to the question when given, with the item it shares and a review's order. */
    public Observable<Object> sendDynamicV2(String content, List<String> imageNodes, Long circleId, Long questionId, Map<String, Object> video,
                                            String repostableType, Long repostableId, Long orderId) {
        Map<String, Object> body = new HashMap<>();
        body.put("feed_content", content == null ? "" : content);
        body.put("images", imageNodes);
        if (circleId != null) {
            body.put("circle_id", circleId);
        }
        if (questionId != null) {
            body.put("question_id", questionId);
        }
        if (video != null) {
            body.put("video", video);
        }
        if (repostableType != null && repostableId != null) {
            body.put("repostable_type", repostableType);
            body.put("repostable_id", repostableId);
        }
        if (orderId != null) {
            body.put("order_id", orderId);
        }
        return dynamicClient.sendDynamicV2(body).subscribeOn(Schedulers.io());
    }

    /** Likes the feed, or takes the like back when isLiked is false. */
    public Observable<Object> handleLike(boolean isLiked, Long feedId) {
        return (isLiked ? dynamicClient.likeDynamic(feedId) : dynamicClient.cancelLikeDynamic(feedId))
                .subscribeOn(Schedulers.io());
    }

    public Observable<Object> deleteDynamic(Long feedId) {
        return dynamicClient.deleteDynamic(feedId).subscribeOn(Schedulers.io());
    }

    /**
     * Sends a comment and posts its outcome under EVENT_SEND_COMMENT: the comment, found again by
     * commentMark, with its server id and COMMENT_STATE_SEND_SUCCESS, or COMMENT_STATE_SEND_FAIL
     * and the reason.
     */
    public void sendCommentV2(String content, Long feedId, long pid, Long commentMark, long replyId, long replyUserId) {
        DynamicCommentBean outcome = new DynamicCommentBean();
        outcome.setComment_mark(commentMark);
        outcome.setPid(pid);
        dynamicClient.sendDynamicCommentV2(feedId, content, pid, commentMark, replyId, replyUserId)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseSubscribeForV2<DynamicCommentBean>() {
                    @Override
                    public void onSuccess(DynamicCommentBean data) {
                        outcome.setComment_id(data.getComment_id());
                        outcome.setCity(data.getCity());
                        outcome.setState(COMMENT_STATE_SEND_SUCCESS);
                        EventBus.getDefault().post(outcome, EVENT_SEND_COMMENT);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        sendFailed(outcome, message);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        sendFailed(outcome, throwable.getMessage());
                    }
                });
    }

    public static void sendFailed(DynamicCommentBean outcome, String message) {
        outcome.setState(COMMENT_STATE_SEND_FAIL);
        outcome.setErrorMsg(message);
        EventBus.getDefault().post(outcome, EVENT_SEND_COMMENT);
    }

    /** Deletes the comment; the caller has already taken it off its list. */
    public void deleteCommentV2(Long feedId, Long commentId) {
        dynamicClient.deleteDynamicCommentV2(feedId, commentId)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> {
                });
    }

    /**
     * The topics after maxId, without the topics of excludeIds; advertNames names the advert
     * topics and keyword filters by title.
     */
    public Observable<List<QATopicListBean>> getQATopicList(Long maxId, List<Long> excludeIds, List<String> advertNames,
                                                           String keyword) {
        return dynamicClient.getQATopicList(maxId, join(excludeIds), join(advertNames), keyword,
                        TSListFragment.DEFAULT_PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static String join(List<?> values) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder joined = new StringBuilder();
        for (Object value : values) {
            if (joined.length() > 0) {
                joined.append(',');
            }
            joined.append(value);
        }
        return joined.toString();
    }

    /** One topic, by id or by title; subscribe and observe as the caller chooses. */
    public Observable<QATopicListBean> getQATopicDetail(String idOrTitle) {
        return dynamicClient.getQATopicDetail(idOrTitle);
    }

    public Observable<List<QATopicListBean>> getMyThemeList(Long maxId, Integer limit) {
        return dynamicClient.getMyThemeList(maxId, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> creatQATopic(QATopicCreatRequestBean body) {
        return dynamicClient.createQATopic(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> updateQATopic(Long topicId, QATopicCreatRequestBean body) {
        return dynamicClient.updateQATopic(topicId, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The names of the cities most users are in; the caller picks the schedulers. */
    public Observable<List<String>> getHoCity() {
        return commonClient.getHotCities();
    }

    public Observable<NotifationConfigBean> getNotifacationSettings() {
        return userInfoClient.getNotifacationSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> setNotifacationSettings(Boolean reward, Boolean comment, Boolean news, Boolean sound,
                                                      Boolean mallSellingCommodity, Boolean sellingKnowledge,
                                                      Boolean answer, Boolean adoption) {
        return userInfoClient.setNotifacationSettings(reward, comment, news, sound, mallSellingCommodity,
                        sellingKnowledge, answer, adoption)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The VIP settings, kept where SystemRepository.getVipConfigBean reads them. */
    public Observable<VipConfigBean> getVipConfig() {
        return commonClient.getVipConfig()
                .map(vipConfig -> SystemRepository.saveVipConfig(BaseApplication.getBaseApplication(), vipConfig))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The coupons the user can still use. */
    public Observable<List<VipCouponBean>> getVipCoupons() {
        return userInfoClient.getVipCoupons(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<VipAlipayPayOrderBean> getAlipayVipPayOrder(int amount, int costType, String vipType, Long couponId) {
        return userInfoClient.getAlipayVipPayOrder(amount, costType, vipType, couponId)
                .subscribeOn(Schedulers.io());
    }

    public Observable<VipWechatPayOrderBean> getWechatVipPayOrder(int amount, int costType, String vipType, Long couponId) {
        return userInfoClient.getWechatVipPayOrder(amount, costType, vipType, couponId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> vipUpgrade(String vipType) {
        return userInfoClient.vipUpgrade(vipType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<DynamicCommentToll> setDynamicCommentToll(Long dynamicId, int amount) {
        return dynamicClient.setDynamicCommentToll(dynamicId, amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CheckInBean> getCheckInInfo() {
        return userInfoClient.getCheckInInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CheckInBean> checkIsCheckedIn() {
        return userInfoClient.checkIsCheckedIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<CheckInBean> checkIn() {
        return userInfoClient.checkIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<CydatraTaskBean>> getTaskList() {
        return userInfoClient.getTaskList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<GoodsAddressBean>> getGoodsAddress() {
        return userInfoClient.getGoodsAddress()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GoodsAddressBean> createGoodsAddress(String areaId, String name, String phone, String province,
                                                           String city, String county, String detail, String postcode,
                                                           boolean isDefault) {
        return userInfoClient.createGoodsAddress(areaId, name, phone, province, city, county, detail, postcode, isDefault)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<GoodsAddressBean> updateGoodsAddress(String id, String areaId, String name, String phone,
                                                           String province, String city, String county, String detail,
                                                           String postcode, boolean isDefault) {
        return userInfoClient.updateGoodsAddress(id, areaId, name, phone, province, city, county, detail, postcode, isDefault)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> deleteGoodsAddress(String id) {
        return userInfoClient.deleteGoodsAddress(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The start screen's adverts kept from the last fetch; null before one. */
    public AllAdverListBean getAllAdvertList() {
        return findAdvertSpace(ADVERT_SPACE_BOOT);
    }

    /** The mall banner's adverts kept from the last fetch; null before one. */
    public AllAdverListBean getAdvertCache() {
        return findAdvertSpace(ADVERT_SPACE_MALL);
    }

    public static AllAdverListBean findAdvertSpace(String space) {
        for (AllAdverListBean bean : new AllAdvertListBeanGreenDaoImpl(BaseApplication.getBaseApplication()).getMultiDataFromCache()) {
            if (space.equals(bean.getSpace())) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Fetches every advert space and keeps them (as SystemRepository.getAdverts does); emits the
     * start screen's adverts, on the io thread.
     */
    public Observable<List<RealAdvertListBean>> requestBootAdvertList() {
        return commonClient.getAdverts()
                .map(spaces -> {
                    AllAdvertListBeanGreenDaoImpl spaceDao = new AllAdvertListBeanGreenDaoImpl(BaseApplication.getBaseApplication());
                    RealAdvertListBeanGreenDaoImpl advertDao = new RealAdvertListBeanGreenDaoImpl(BaseApplication.getBaseApplication());
                    spaceDao.clearTable();
                    advertDao.clearTable();
                    List<RealAdvertListBean> boot = new ArrayList<>();
                    for (AllAdverListBean space : spaces) {
                        spaceDao.insertOrReplace(space);
                        if (space.getMRealAdvertListBeen() != null) {
                            advertDao.saveMultiData(space.getMRealAdvertListBeen());
                            if (ADVERT_SPACE_BOOT.equals(space.getSpace())) {
                                boot.addAll(space.getMRealAdvertListBeen());
                            }
                        }
                    }
                    return boot;
                })
                .subscribeOn(Schedulers.io());
    }

    public Observable<ProtrolBean> getProtrolByType(String type) {
        return commonClient.getProtrolByType(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> getVipProtrol() {
        return commonClient.getVipProtrol()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
