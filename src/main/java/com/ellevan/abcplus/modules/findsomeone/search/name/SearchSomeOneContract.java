/*
 * Defines what the search-someone view and presenter offer each other, on top of the shared list
 * view and find-someone presenter contracts.
 */
package com.ellevan.abcplus.modules.findsomeone.search.name;

import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.findsomeone.list.FindSomeOneListContract;
import com.evratix.baseproject.base.ITSListView;

public interface SearchSomeOneContract {
    interface View extends ITSListView<UserInfoBean, Presenter> {
        /**
         * Refreshes the follow state shown for the list item at the given position.
         */
        void upDateFollowFansState(int position);
    }

    interface Presenter extends FindSomeOneListContract.Presenter {
        /**
         * 搜索用户
         */
        void searchUser(String searchKey);

        /**
         * 获取推荐用户
         */
        void getRecommentUser();
    }
}
