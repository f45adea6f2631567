package com.ellevan.abcplus.data.source.repository;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.source.remote.ServiceManager;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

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

    public Observable<ChatGroupBean> getGroupInfo(String groupId) {
        return userInfoClient.getGroupInfo(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** A group named groupName of the signed-in user and the members (ids joined by commas). */
    public Observable<ChatGroupBean> createGroup(String groupName, String memberId) {
        return userInfoClient.createGroup(groupName, memberId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
