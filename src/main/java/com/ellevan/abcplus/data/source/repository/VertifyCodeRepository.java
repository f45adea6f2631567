package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

import rx.Observable;

/**
 * Verification codes sent by text message. The caller picks the schedulers.
 */
public class VertifyCodeRepository {

    public CommonClient commonClient;

    @Inject
    public VertifyCodeRepository(ServiceManager manager) {
        commonClient = manager.getCommonClient();
    }

    /** A code for a phone number or email that has no account yet. */
    public Observable<Object> getNonMemberVertifyCode(String phone, String email) {
        return commonClient.getNonMemberVertifyCode(phone, email);
    }

    /** A code for the phone number or email of an account. */
    public Observable<Object> getMemberVertifyCode(String phone, String email) {
        return commonClient.getMemberVertifyCode(phone, email);
    }
}
