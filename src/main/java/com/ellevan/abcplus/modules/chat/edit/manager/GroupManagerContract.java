/*
 * MVP contract for the group manager screen: the presenter receives group updates, and the view
 * can both show an updated group and close its activity.
 */
package com.ellevan.abcplus.modules.chat.edit.manager;

import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.modules.home.mine.friends.IBaseFriendsRepository;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface GroupManagerContract {
    interface View extends IBaseView<Presenter> {
        /**
         * Called with the ChatGroupBean to display.
         */
        void updateGroup(ChatGroupBean chatGroupBean);

        void closeCurrentActivity();
    }

    interface Presenter extends IBasePresenter {
        void updateGroup(ChatGroupBean chatGroupBean);
    }

    /**
     * Adds nothing to IBaseFriendsRepository; it exists only as the repository type for this
     * screen.
     */
    interface Repository extends IBaseFriendsRepository {

    }
}
