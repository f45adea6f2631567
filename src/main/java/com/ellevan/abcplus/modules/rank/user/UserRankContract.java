package com.ellevan.abcplus.modules.rank.user;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * The user ranking: the presenter loads the users with the most followers, the view shows the
 * first three in its header and the rest in the list.
 */
public interface UserRankContract {

    interface View extends ITSListView<UserInfoBean, Presenter> {
    }

    interface Presenter extends ITSListPresenter<UserInfoBean> {
    }
}
