/*
 * Binds one brand row with its icon and name. A check mark appears when the row's id matches the
 * selection held by the contract view.
 */
package com.ellevan.abcplus.modules.shop.goods.send.brand_list

import android.content.Context
import android.view.View
import android.widget.ImageView

import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.BrandBean
import com.ellevan.abcplus.utils.ImageUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GoodsBrandListAdapter(context: Context,
                            datas: List<BrandBean>,
                            view: GoodsBrandListContract.View
) : CommonAdapter<BrandBean>(context, R.layout.item_goods_brand_list, datas) {
    var contractView = view

    /**
     * chooseData is read from contractView on every bind. After the selection changes, refreshing
     * the list is enough to move the check mark. INVISIBLE keeps the mark's space, so rows stay
     * aligned.
     */
    override fun convert(holder: ViewHolder, data: BrandBean, position: Int) {
        ImageUtils.loadImageDefault(holder.getView<ImageView>(R.id.iv_item_icon), data.avatar?.url)
        holder.setText(R.id.tv_item_name, data.name)
        holder.setVisible(R.id.iv_item_choose,
            if (contractView.chooseData != null && contractView.chooseData!!.id == data.id) View.VISIBLE else View.INVISIBLE)
    }

}
