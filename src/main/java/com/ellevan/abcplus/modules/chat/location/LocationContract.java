/*
 * Pairs a list presenter and a list view over LocationBean items; the presenter adds
 * searchLocation, a text search entry point, on top of the list contract.
 */
package com.ellevan.abcplus.modules.chat.location;

import com.ellevan.abcplus.data.beans.LocationBean;
import com.evratix.baseproject.base.ITSListPresenter;
import com.evratix.baseproject.base.ITSListView;

public interface LocationContract {
    interface Presenter extends ITSListPresenter<LocationBean> {

        void searchLocation(String content);
    }

    interface View extends ITSListView<LocationBean, Presenter> {
    }
}
