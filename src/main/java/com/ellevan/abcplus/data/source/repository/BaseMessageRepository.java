/*
 * Holds the user info client taken from the ServiceManager and the chat group DAO. Both are set by
 * the @Inject constructor rather than by field injection, so they are ready as soon as it returns.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import javax.inject.Inject;

/**
 * Messages and the chat groups they come from.
 */
public class BaseMessageRepository {

    public UserInfoClient userInfoClient;
    public ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao;

    @Inject
    public BaseMessageRepository(ServiceManager serviceManager, ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao) {
        userInfoClient = serviceManager.getUserInfoClient();
        this.chatGroupBeanGreenDao = chatGroupBeanGreenDao;
    }
}
