/*
 * Defines the view and presenter roles for creating or editing goods. The presenter loads goods
 * categories, checks merchant info and checks the member configuration. The view receives the
 * category list, the member configuration and the merchant check result through its callbacks.
 */
package com.ellevan.abcplus.modules.shop.goods.send

import com.ellevan.abcplus.data.beans.shop.GoodsCategoriesBean
import com.ellevan.abcplus.data.beans.shop.MerchantInfoCheckBean
import com.ellevan.abcplus.data.beans.vip.VipConfigBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

/**
 * desc:   创建或编辑商品
 */
interface SendGoodsContract  {

    interface View: IBaseView<Presenter>{
        /**
         * 更新商品分类数据
         */
        fun updateGoodsCategories(multiDataFromCache: List<GoodsCategoriesBean>)
        /**
         * 获取到会员配置
         */
        fun getVipConfigSuccess(data: VipConfigBean)

        /**
         * 检测商家信息成功
         */
        fun checkMerchantSuccess(data: MerchantInfoCheckBean,needGoNextPage: Boolean)

        }

    interface Presenter: IBaseTouristPresenter {

        fun getGoodsCategory()

        /**
         * Callers that omit the flag check with needGoNextPage set to false.
         */
        fun checkMerchantInfo(needGoNextPage: Boolean = false)

        fun checkVipConfig()

      }
}
