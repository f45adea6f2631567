/*
 * Declares the view and presenter types for the appeal-refusal screen; neither adds members to its
 * base interface.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform.look_appeal_refused

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface LookAppealRefusedContract {
    interface View : IBaseView<Presenter?> {
    }

    interface Presenter : IBaseTouristPresenter {
    }
}
