package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import javax.inject.Inject;

/**
 * Reviews of the messages the user gets; userInfoRepository is set by field injection.
 */
public class MessageReviewRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public UserInfoRepository userInfoRepository;

    @Inject
    public MessageReviewRepository(ServiceManager manager) {
        userInfoClient = manager.getUserInfoClient();
    }
}
