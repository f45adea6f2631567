/*
 * Pairs the rank list view and presenter. The view adds a load listener, the page type that picks
 * which ranking is fetched, and a way to receive the user's own topics. The presenter adds nothing
 * to its base list presenter.
 */
package com.ellevan.abcplus.modules.home.find.circle.list;

import com.ellevan.abcplus.data.beans.circle_rank.CircleRankListBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

import java.util.List;

public interface CircleRankListContract {
    interface View extends ITSListView<CircleRankListBean, Presenter> {
        CircleRankListFragment.onDataLoadedListener getOnloadListener();

        String getPageType();

        void updateMyCatList(List<CircleRankListBean> myTopics);
    }

    interface Presenter extends ITSListPresenter<CircleRankListBean> {
    }
}
