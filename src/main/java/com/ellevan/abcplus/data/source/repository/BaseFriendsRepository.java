package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.UserInfoBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.data.source.remote.UserInfoClient;

import javax.inject.Inject;

/**
 * Friends and chat groups: the base of the chat screens' repositories. The upload repository and
 * the two caches are set by field injection after construction.
 */
public class BaseFriendsRepository {

    public UserInfoClient userInfoClient;

    @Inject
    public UpLoadRepository upLoadRepository;
    @Inject
    public UserInfoBeanGreenDaoImpl userInfoBeanGreenDao;
    @Inject
    public ChatGroupBeanGreenDaoImpl chatGroupBeanGreenDao;

    @Inject
    public BaseFriendsRepository(ServiceManager serviceManager) {
        userInfoClient = serviceManager.getUserInfoClient();
    }
}
