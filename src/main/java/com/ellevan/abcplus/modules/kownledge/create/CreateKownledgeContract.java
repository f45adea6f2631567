package com.ellevan.abcplus.modules.kownledge.create;

import com.ellevan.abcplus.data.beans.knowledge.KownCategorysBean;
import com.ellevan.abcplus.data.beans.knowledge.KownledgeBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

public interface CreateKownledgeContract {

    interface View extends IBaseView<Presenter> {
        void showCategoriesView(List<KownCategorysBean> categories);

        void createOrEditSuccess(boolean isModify, KownledgeBean serviceKownledge);

        KownledgeBean getModifyKownledge();

        long getKownledgeId();

        void setKownledgeId(Long id);
    }

    interface Presenter extends IBasePresenter {
        void getCategories();

        String getGoldName();

        /**
         * Creates the item, or saves the one being modified; type is TYPE_SAVE (kept as a draft,
         * status 0) or TYPE_PUBLISH (status 1). A newly picked cover is uploaded first.
         */
        void createOrModifyKownledge(String title, String subtitle, String intro, String price, String gold,
                                     int categoryId, String cover, boolean newCover, int type);
    }
}
