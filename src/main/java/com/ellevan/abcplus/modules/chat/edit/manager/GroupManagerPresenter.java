/*
 * Saves a changed group in the local group table, hands it to the view, and closes the screen once
 * the current user no longer owns it.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import com.ellevan.abcplus.base.AppBasePresenter;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.source.repository.GroupManagerRepository;

import javax.inject.Inject;

public class GroupManagerPresenter extends AppBasePresenter<GroupManagerContract.View>
        implements GroupManagerContract.Presenter {

    public GroupManagerRepository mGroupManagerRepository;

    @Inject
    public GroupManagerPresenter(GroupManagerContract.View rootView) {
        super(rootView);
    }

    /** The group came back from a change (its owner handed on): it is kept and shown. */
    @Override
    public void updateGroup(ChatGroupBean chatGroupBean) {
        mGroupManagerRepository.chatGroupBeanGreenDao.insertOrReplace(chatGroupBean);
        mRootView.updateGroup(chatGroupBean);
        // The screen closes only when the owner differs from the current user; the group is stored
        // and shown first in either case.
        if (chatGroupBean.getOwner() != com.ellevan.abcplus.base.AppApplication.getCurrentUserId()) {
            mRootView.closeCurrentActivity();
        }
    }
}
