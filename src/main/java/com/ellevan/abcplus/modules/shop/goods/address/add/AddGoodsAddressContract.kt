/*
 * Declares the two sides of the add-or-edit address screen. The view is told when a create or
 * update succeeds and receives the saved address. The presenter deletes an address or submits it,
 * creating or updating it.
 */
package com.ellevan.abcplus.modules.shop.goods.address.add

import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.evratix.baseproject.base.IBaseTouristPresenter
import com.evratix.common.mvp.i.IBaseView

interface AddGoodsAddressContract {

    interface View: IBaseView<Presenter> {

        /**
         * 创建和更新收货地址成功
         *
         * @param data   新的收货地址
         */
        fun creatOrupdateSuccess(data: GoodsAddressBean)
    }

    interface Presenter: IBaseTouristPresenter {

        /**
         * 删除收货地址
         *
         * @param mGoodsAddressBean 收货地址实体类
         */
        fun deleteAddress(mGoodsAddressBean: GoodsAddressBean)

        /**
         * 新增或修改收货地址
         *
         * @param mGoodsAddressBean 收货地址实体类
         */
        fun submitAddress(mGoodsAddressBean: GoodsAddressBean)
    }
}
