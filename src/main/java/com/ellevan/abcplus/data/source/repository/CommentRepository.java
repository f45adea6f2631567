package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.CommonClient;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

/**
 * Comments over the CommonClient, for the screens that list a user's comments.
 */
public class CommentRepository {

    public CommonClient commonClient;

    @Inject
    public CommentRepository(ServiceManager serviceManager) {
        commonClient = serviceManager.getCommonClient();
    }
}
