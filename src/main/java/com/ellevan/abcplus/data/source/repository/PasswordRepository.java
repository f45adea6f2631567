package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Changing the signed-in user's password, and setting a new one for a forgotten password.
 */
public class PasswordRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public PasswordRepository(ServiceManager manager) {
        userInfoClient = manager.getUserInfoClient();
    }

    public Observable<Object> changePasswordV2(String oldPassword, String newPassword) {
        return userInfoClient.changePassword(oldPassword, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** One of phone and email is given; the caller picks the schedulers. */
    public Observable<Object> findPasswordV2(String phone, String email, String verifiableCode, String password) {
        return userInfoClient.findPassword(phone, email, verifiableCode, password);
    }
}
