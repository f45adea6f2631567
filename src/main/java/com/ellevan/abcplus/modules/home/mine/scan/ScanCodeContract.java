/*
 * Pairs the scan screen's view and presenter types; neither adds members beyond its base
 * interface.
 */
package com.ellevan.abcplus.modules.home.mine.scan;

import com.evratix.baseproject.base.IBaseTouristPresenter;
import com.evratix.common.mvp.i.IBaseView;

public interface ScanCodeContract {
    interface View extends IBaseView<Presenter> {

    }

    interface Presenter extends IBaseTouristPresenter {

    }
}
