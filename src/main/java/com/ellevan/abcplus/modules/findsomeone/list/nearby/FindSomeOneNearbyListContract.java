/*
 * Defines the contract between the nearby-people list fragment and its presenter. The presenter
 * loads pages by maxId and follows or unfollows a user at a row position, and the view can refresh
 * the follow state of all rows or of one.
 */
package com.ellevan.abcplus.modules.findsomeone.list.nearby;

import com.ellevan.abcplus.data.beans.NearbyBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

public interface FindSomeOneNearbyListContract {
    interface View extends ITSListView<NearbyBean, Presenter> {

        /**
         * Refreshes the follow state of every row.
         */
        void upDateFollowFansState();

        /**
         * Refreshes only the row at pos, the same position the adapter passes to followUser and
         * cancleFollowUser.
         */
        void upDateFollowFansState(int pos);
    }

    interface Presenter extends ITSListPresenter<NearbyBean> {

        /**
         * 请求网络获取数据
         *
         * @param maxId     分页数据的最大 id
         * @param isLoadMore 是否是加载更多数据
         */
        @Override
        void requestNetData(Long maxId, boolean isLoadMore);

        /**
         * follow to someone
         *
         * @param userInfoBean
         */
        void followUser(int position, UserInfoBean userInfoBean);

        /**
         * cancle follow someone
         *
         * @param userInfoBean
         */
        void cancleFollowUser(int position, UserInfoBean userInfoBean);
    }
}
