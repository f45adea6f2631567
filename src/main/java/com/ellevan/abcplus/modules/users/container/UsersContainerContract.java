package com.ellevan.abcplus.modules.users.container;

import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

/**
 * The find-people screen: tabs of the people nearby, the users the current user follows and the
 * current user's fans, with the search by name behind the toolbar button.
 */
public interface UsersContainerContract {

    interface View extends IBaseView<Presenter> {
    }

    interface Presenter extends IBasePresenter {

        /** The signed-in user, whose followings and fans the tabs show. */
        long getCurrentUserId();
    }
}
