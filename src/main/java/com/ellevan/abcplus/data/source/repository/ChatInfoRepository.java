package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

/**
 * The chat info screen's repository: BaseFriendsRepository with its own upload repository, for the
 * group avatar.
 */
public class ChatInfoRepository extends BaseFriendsRepository {

    @Inject
    public UpLoadRepository mUpLoadRepository;

    @Inject
    public ChatInfoRepository(ServiceManager serviceManager) {
        super(serviceManager);
    }
}
