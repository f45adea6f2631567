/*
 * Loads or creates a group through the repository and saves each group it receives in the local
 * group table before handing it to the view; a failure shows its message instead.
 */
package com.ellevan.abcplus.modules.chat.info;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.source.local.ChatGroupBeanGreenDaoImpl;
import com.ellevan.abcplus.data.source.repository.ChatInfoRepository;

import javax.inject.Inject;

public class ChatInfoPresenter extends AppBasePresenter<ChatInfoContract.View> implements ChatInfoContract.Presenter {

    public ChatInfoRepository mChatInfoRepository;
    public ChatGroupBeanGreenDaoImpl mChatGroupBeanGreenDao;

    @Inject
    public ChatInfoPresenter(ChatInfoContract.View rootView) {
        super(rootView);
    }

    @Override
    public void getGroupInfo(String groupId) {
        addSubscrebe(mChatInfoRepository.getGroupInfo(groupId)
                .subscribe(group -> {
                    // insertOrReplace keeps one row per group key, so the reload on every resume
                    // overwrites the stored group rather than adding another.
                    mChatGroupBeanGreenDao.insertOrReplace(group);
                    mRootView.setGroupInfo(group);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }

    @Override
    public void createGroup(String groupName, String memberId) {
        addSubscrebe(mChatInfoRepository.createGroup(groupName, memberId)
                .subscribe(group -> {
                    mChatGroupBeanGreenDao.insertOrReplace(group);
                    mRootView.createGroupSuccess(group);
                }, throwable -> mRootView.showSnackErrorMessage(throwable.getMessage())));
    }
}
