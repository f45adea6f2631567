package com.ellevan.abcplus.modules.chat.edit.owner;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * Handing a group to another member: the view lists the members, the presenter makes the chosen
 * one the owner.
 */
public interface EditGroupOwnerContract {

    interface View extends IBaseView<Presenter> {

        /** The group came back with its new owner. */
        void updateGroupOwnerSuccess(ChatGroupBean chatGroupBean);
    }

    interface Presenter extends IBasePresenter {

        void updateGroupOwner(ChatGroupBean chatGroupBean, UserInfoBean newOwner);
    }
}
