package com.ellevan.abcplus.modules.kownledge.list;

import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.ellevan.abcplus.data.source.repository.i.IKownledgeRepository;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

/**
 * A page of knowledge items: the view names the filters (author, category, status, keyword,
 * favorites) that the presenter sends with each request.
 */
public interface KownledgeListContract {

    interface View extends ITSListView<KownledgeBean, Presenter> {
        String getStatus();

        String getKeyWords();

        Long getUserId();

        int getType();

        Long getCurrenCategoryId();

        /** The liked filter sent with the list; the repository's default, "check", unless a page narrows it. */
        default String getCollect() {
            return IKownledgeRepository.GOODS_LIKE_TYPE_CHECK;
        }

        void doSearch(String searchWords);
    }

    interface Presenter extends ITSListPresenter<KownledgeBean> {
    }
}
