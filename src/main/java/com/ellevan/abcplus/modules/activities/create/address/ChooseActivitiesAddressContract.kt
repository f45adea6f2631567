/*
 * Declares the view and presenter roles of this screen; neither adds members beyond its base
 * interface.
 */
package com.ellevan.abcplus.modules.activities.create.address

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface ChooseActivitiesAddressContract {
    interface View : IBaseView<Presenter> {

    }

    interface Presenter : IBaseTouristPresenter {

    }
}
