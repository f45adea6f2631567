/*
 * Defines the location screen's view and presenter roles: the view takes a list of hot-city
 * LocationBean entries through updateHotCity, the presenter exposes getHotCity, and Repository
 * declares no methods.
 */
package com.ellevan.abcplus.modules.edit_userinfo.location;

import com.ellevan.abcplus.data.beans.LocationBean;
import com.evratix.common.mvp.i.IBasePresenter;
import com.evratix.common.mvp.i.IBaseView;

import java.util.List;

public interface LocationRecommentContract {
    interface View extends IBaseView<Presenter> {
        void updateHotCity(List<LocationBean> list);
    }

    interface Presenter extends IBasePresenter {
        void getHotCity();
    }

    interface Repository {
    }
}
