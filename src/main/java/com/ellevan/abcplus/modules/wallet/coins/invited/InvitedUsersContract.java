/*
 * Contract pairing the invited users list view and its presenter: the presenter loads invited
 * users through getInvitedUsers and the view receives the summary in showInvitedUsers.
 */
package com.ellevan.abcplus.modules.wallet.coins.invited;

import com.ellevan.abcplus.data.beans.InvitedBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * 邀请朋友合同类
 */
public interface InvitedUsersContract {
    interface View extends ITSListView<UserInfoBean, Presenter>{
        void showInvitedUsers(InvitedBean invitedBean);
    }
    interface Presenter extends ITSListPresenter<UserInfoBean>{
        void getInvitedUsers();
    }
}
