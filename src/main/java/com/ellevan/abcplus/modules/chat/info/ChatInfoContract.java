package com.ellevan.abcplus.modules.chat.info;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * What a conversation is about: for a user, a group can be started with them; for a group, its
 * name, owner and members, and the owner's management.
 */
public interface ChatInfoContract {

    interface View extends IBaseView<Presenter> {

        void setGroupInfo(ChatGroupBean chatGroupBean);

        /** The group was made; its chat opens. */
        void createGroupSuccess(ChatGroupBean chatGroupBean);
    }

    interface Presenter extends IBasePresenter {

        void getGroupInfo(String groupId);

        /** Starts a group of the current user and the user memberId. */
        void createGroup(String groupName, String memberId);
    }
}
