/*
 * Pairs the list view and presenter for location picking: the presenter fills the view with
 * LocationBean lists from a text search, the province list or the cities under one parent id.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location.search;

import com.ellevan.abcplus.data.beans.LocationBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

public interface LocationSearchContract {

    interface View extends ITSListView<LocationBean, Presenter> {
    }

    interface Presenter extends ITSListPresenter<LocationBean> {
        /**
         * 搜索位置
         * @param key
         */
        void searchLocation(String key);

        /**
         * 加载省份列表
         */
        void loadProvinces();

        /**
         * 加载下属城市列表
         * @param parentId
         */
        void loadCities(int parentId);

    }
}
