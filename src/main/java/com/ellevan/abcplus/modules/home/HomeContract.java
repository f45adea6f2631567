/*
 * Pairs the home screen's view, which selects bottom items and toggles message and mine tips, with
 * a presenter for login, initIM and chat group member counts.
 */
package com.ellevan.abcplus.modules.home;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface HomeContract {
    interface View extends IBaseView<Presenter> {
        void checkBottomItem(int position);

        void setMessageTipVisable();

        void setMineTipVisable(int visibility);

        boolean needShowChatNotofication();
    }


    interface Presenter extends IBaseTouristPresenter {
        void loginTask();

        void initIM();

        boolean updateChatGroupMemberCount(String groupId, int total, boolean isNeedRefresh);
    }

}
