/*
 * Friend-selection repository whose behaviour all comes from BaseFriendsRepository; it only adds
 * the SelectFriendsContract.Repository type and forwards the ServiceManager to the parent
 * constructor.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;
import com.ellevan.abcplus.modules.chat.select.SelectFriendsContract;

import javax.inject.Inject;

public class SelectFriendsRepository extends BaseFriendsRepository implements SelectFriendsContract.Repository {

    @Inject
    public SelectFriendsRepository(ServiceManager serviceManager) {
        super(serviceManager);
    }

}
