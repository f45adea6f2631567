package com.ellevan.abcplus.modules.home.mine.friends.search;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;

/**
 * 搜索好友：its presenter feeds the same friend rows as the friend list.
 */
public interface SearchFriendsContract {

    interface Presenter extends ITSListPresenter<UserInfoBean> {
    }
}
