/*
 * Contract between the contact-platform view and its presenter. The presenter submits text and
 * chosen images for an id, and the view exposes a type and is told when a submission succeeds.
 */
package com.ellevan.abcplus.modules.shop.goods.order.contact_platform

import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.baseproject.base.ImageBean
import com.evratix.common.mvp.i.IBaseView
import java.util.ArrayList

interface ContactPlatformContract {

    interface Presenter : IBaseTouristPresenter {

        fun submit(id:Long,content:String,seletedGoodsImages:ArrayList<ImageBean>)
    }

    interface View : IBaseView<Presenter> {

        fun submitSuccessed()
        val type:Int
    }
}
