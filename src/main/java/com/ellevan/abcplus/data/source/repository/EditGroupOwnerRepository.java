package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

/**
 * Adds nothing to BaseFriendsRepository; its injected fields are declared there.
 */
public class EditGroupOwnerRepository extends BaseFriendsRepository {

    @Inject
    public EditGroupOwnerRepository(ServiceManager serviceManager) {
        super(serviceManager);
    }
}
