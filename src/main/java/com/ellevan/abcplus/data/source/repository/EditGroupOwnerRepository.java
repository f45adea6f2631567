/*
 * Transfers a chat group's ownership. changeGroupOwner sends the request through userInfoClient,
 * which it inherits from BaseFriendsRepository, runs it on Schedulers.io() and delivers the
 * resulting ChatGroupBean on the Android main thread.
 */
package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditGroupOwnerRepository extends BaseFriendsRepository {

    @Inject
    public EditGroupOwnerRepository(ServiceManager serviceManager) {
        // The ServiceManager is passed to BaseFriendsRepository, which supplies the userInfoClient
        // that changeGroupOwner calls.
        super(serviceManager);
    }

    /** Hands the group to the member newOwner; only the owner may. */
    public Observable<ChatGroupBean> changeGroupOwner(String groupId, long newOwner) {
        return userInfoClient.changeGroupOwner(groupId, newOwner)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
