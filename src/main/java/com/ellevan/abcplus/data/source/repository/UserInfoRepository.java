package com.ellevan.abcplus.data.source.repository;

import android.text.TextUtils;

import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.InviteCodeResultBean;
import com.ellevan.abcplus.data.beans.InvitedBean;
import com.ellevan.abcplus.data.beans.NearbyBean;
import com.ellevan.abcplus.data.beans.UpdateUserInfoTaskParams;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.UserPermissions;
import com.ellevan.abcplus.data.beans.UserTagBean;
import com.ellevan.abcplus.data.beans.VerifiedBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The signed-in user and other users over the UserInfoClient. Requests run on Schedulers.io()
 * and deliver on the Android main thread.
 */
public class UserInfoRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public AuthRepository authRepository;

    @Inject
    public UserInfoRepository(ServiceManager serviceManager) {
        userInfoClient = serviceManager.getUserInfoClient();
    }

    public AuthRepository getAuthRepository() {
        return authRepository;
    }

    public Observable<AuthBean> register(String name, String phone, String password) {
        return userInfoClient.register(name, phone, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** One of phone and email is given; the caller picks the schedulers. */
    public Observable<Object> bindPhoneOrEmail(String phone, String email, String verifiableCode) {
        return userInfoClient.bindPhoneOrEmail(phone, email, verifiableCode);
    }

    /** verifiableCode is null for a password login. */
    public Observable<AuthBean> loginV2(String login, String password, String verifiableCode) {
        return userInfoClient.login(login, password, verifiableCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<AuthBean> bindWithInput(String provider, String accessToken, String login, String password) {
        return userInfoClient.bindWithInput(provider, accessToken, login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Signs up with the third-party account of provider, under name. */
    public Observable<AuthBean> checkUserOrRegisterUser(String provider, String accessToken, String name) {
        return userInfoClient.checkUserOrRegisterUser(provider, accessToken, name)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The signed-in user's profile from the server; it replaces the user of the stored session
     * and the cached copy.
     */
    public Observable<UserInfoBean> getCurrentLoginUserInfo() {
        return userInfoClient.getCurrentLoginUserInfo()
                .subscribeOn(Schedulers.io())
                .map(this::saveCurrentLoginUserInfo)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public final UserInfoBean saveCurrentLoginUserInfo(UserInfoBean userInfoBean) {
        AuthBean authBean = authRepository.getAuthBean();
        if (authBean != null) {
            authBean.setUser(userInfoBean);
            authRepository.saveAuthBean(authBean, false);
        }
        authRepository.getUserInfoBeanGreenDao().insertOrReplace(userInfoBean);
        return userInfoBean;
    }

    public Observable<Object> changeUserInfo(UpdateUserInfoTaskParams params) {
        return userInfoClient.updateUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserPermissions>> getCurrentLoginUserPermissions() {
        return userInfoClient.getCurrentLoginUserPermissions()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserTagBean>> getCurrentUserTags() {
        return userInfoClient.getCurrentUserTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<UserTagBean>> getAllTags() {
        return userInfoClient.getAllTags()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Object> setCurrentUserTags(String tagIds) {
        return userInfoClient.setCurrentUserTags(tagIds)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** From the local cache; null when the user is not cached or the id is not a number. */
    public UserInfoBean getUserInfoById(String userId) {
        if (TextUtils.isEmpty(userId) || !TextUtils.isDigitsOnly(userId)) {
            return null;
        }
        return authRepository.getUserInfoBeanGreenDao().getSingleDataFromCache(Long.valueOf(userId));
    }

    /**
     * Follows the user, or unfollows when isFollower says the current user already follows, and
     * emits the user with the flag turned.
     */
    public Observable<UserInfoBean> handleUserFollow(UserInfoBean userInfoBean) {
        boolean following = userInfoBean.isFollower();
        Observable<Object> request = following
                ? userInfoClient.cancelFollowUser(userInfoBean.getUser_id())
                : userInfoClient.followUser(userInfoBean.getUser_id());
        return request.subscribeOn(Schedulers.io())
                .map(result -> {
                    userInfoBean.setFollower(!following);
                    authRepository.getUserInfoBeanGreenDao().insertOrReplace(userInfoBean);
                    return userInfoBean;
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<InviteCodeResultBean> setUserInviteCode(String inviteCode) {
        return userInfoClient.setUserInviteCode(inviteCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Resets one of the user's unread counters on the server. */
    public Observable<Object> clearUserMessageCount(String type) {
        return userInfoClient.clearUserMessageCount(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users who follow the user id, a page of limit from offset. */
    public Observable<List<UserInfoBean>> getUserFollowers(long id, int offset, int limit) {
        return userInfoClient.getUserFollowers(id, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users the user id follows, a page of limit from offset. */
    public Observable<List<UserInfoBean>> getUserFollowings(long id, int offset, int limit) {
        return userInfoClient.getUserFollowings(id, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users whose name holds the key. */
    public Observable<List<UserInfoBean>> searchUsers(String name, int offset, int limit) {
        return userInfoClient.searchUsers(name, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users with the most followers, most first; limit null takes the server's default. */
    public Observable<List<UserInfoBean>> getUserRank(Integer limit) {
        return userInfoClient.getUserRank(limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Tells the server where the signed-in user is. */
    public Observable<Object> updateLocation(double latitude, double longitude) {
        return userInfoClient.updateLocation(latitude, longitude)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users near the point, the nearest first. */
    public Observable<List<NearbyBean>> getNearbyUsers(double latitude, double longitude, int offset, int limit) {
        return userInfoClient.getNearbyUsers(latitude, longitude, offset, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The signed-in user's certification request. */
    public Observable<VerifiedBean> getCertificationInfo() {
        return userInfoClient.getCertificationInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** The users this user invited, the coins earned by it and the invite code. */
    public Observable<InvitedBean> getInvitedUsers() {
        return userInfoClient.getInvitedUsers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
