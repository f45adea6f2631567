/*
 * Binds one address bean to each row of the item layout, showing name, phone, a joined address
 * line and a default tag, and passes taps on the edit view to whatever listener the owner sets in
 * onEditClickListener, along with the row's position.
 */
package com.ellevan.abcplus.modules.shop.goods.address.list

import android.content.Context
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsAddressBean
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import rx.android.schedulers.AndroidSchedulers
import android.view.View

class GoodsAddressListAdapter(context: Context, datas: List<GoodsAddressBean>) :
        CommonAdapter<GoodsAddressBean>(context, R.layout.item_goods_address, datas) {


    /**
     * When null, taps on the edit view are still observed but do nothing.
     */
    var onEditClickListener:OnEditClickLisener? = null


    override fun convert(holder: ViewHolder, data: GoodsAddressBean, position: Int) {
        holder.setText(cn.goodball.cut.R.id.tv_name,data.name)
        holder.setText(R.id.tv_phone,data.phone)
        // Province, city and county are joined with no separator and only when non-empty, and
        // detail is always added; for example "A", null, "C", "D" gives "ACD".
        var addressStr  =""
        if(!data.province.isNullOrEmpty()){
            addressStr =addressStr+data.province
        }
        if(!data.city.isNullOrEmpty()){
            addressStr =addressStr+data.city
        }
        if(!data.county.isNullOrEmpty()){
            addressStr =addressStr+ data.county
        }
        addressStr=addressStr+data.detail
        holder.setText(R.id.tv_detail,addressStr.trim())
        // GONE rather than INVISIBLE, so a non-default row keeps no empty space for the tag.
        if(data.isIs_default){
            holder.setVisible(R.id.tv_default_tag,View.VISIBLE)
        }else{
            holder.setVisible(R.id.tv_default_tag,View.GONE)
        }
        RxView.clicks(holder.getView(R.id.tv_edit)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onEditClickListener?.onEditClick(position)
                }


    }
    /**
     * Put into practice by the fragment, which opens the edit screen for the given position.
     */
    interface OnEditClickLisener {
        fun onEditClick(position: Int)
    }
}
