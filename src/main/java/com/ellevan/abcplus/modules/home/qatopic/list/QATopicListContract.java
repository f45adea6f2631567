/*
 * Pairs the topic list presenter and view. The presenter adds head adverts to the generic list
 * presenter, and the view supplies advert ids and names, a page key and a search keyword.
 */
package com.ellevan.abcplus.modules.home.qatopic.list;

import com.ellevan.abcplus.data.beans.RealAdvertListBean;
import com.ellevan.abcplus.data.beans.qatopic.QATopicListBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

import java.util.List;

public interface QATopicListContract {
    interface Presenter extends ITSListPresenter<QATopicListBean> {
        List<RealAdvertListBean> getQATopicHeadAdvert();
    }

    interface View extends ITSListView<QATopicListBean, Presenter> {
        List<Long> getAdvertIds();
        List<String> getAdvertNames();
        String getPageKey();

        String getKeyWord();

        void hideRefreshState(boolean isLoadMore, boolean success);
    }
}
