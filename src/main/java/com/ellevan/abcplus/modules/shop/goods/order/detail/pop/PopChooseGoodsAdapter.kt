/*
 * Binds each GoodsOrderBean row in the choose-goods popup: a check icon for isChoosed, a thumbnail
 * of the commodity's first photo, the title, and the option text. A null item skips binding,
 * leaving whatever the recycled row last showed.
 */
package com.ellevan.abcplus.modules.shop.goods.order.detail.pop

import android.content.Context
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.utils.ImageUtils
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class PopChooseGoodsAdapter(context: Context, datas: List<GoodsOrderBean>) : CommonAdapter<GoodsOrderBean>(context, R.layout.item_pop_choose_goods, datas) {
    override fun convert(holder: ViewHolder, t: GoodsOrderBean?, position: Int) {
        if (t != null) {



            // Set on every bind, so a toggle plus notifyItemChanged is enough to swap the icon.
            holder.setImageResource(R.id.pop_item_iv_choose, if(t.isChoosed) R.mipmap.msg_box_choose_now else  R.mipmap.ico_choose_stroke)

            //商品图片
            try {
                val size = holder.getConvertView().getResources().getDimensionPixelOffset(R.dimen.order_lsit_goods_image_size)
                // Asks for the first photo resized to a square of the dimension's pixel size. An
                // empty photos list throws IndexOutOfBoundsException and lands in the catch below.
                val imageZipUrl = ImageUtils.getImageResizeUrl(t.commodity.photos[0].image, size, size, 100)
                ImageUtils.loadImageDefault(holder.getImageViwe(R.id.pop_item_iv_goods_pic), imageZipUrl)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure while loading the image still resets the view by loading with a null
                // url, so a recycled row does not keep another item's picture.
                ImageUtils.loadImageDefault(holder.getImageViwe(R.id.pop_item_iv_goods_pic), null)
            }

            //标题
            holder.setText(R.id.pop_item_tv_goods_name, t.commodity.title)

            //规格
            if (t.commodity_option.isNullOrEmpty()) {
                // Collapsed with GONE when the option is null or empty; the else branch sets
                // VISIBLE again because a recycled row may still be GONE from an earlier item.
                holder.setVisible(R.id.pop_item_tv_goods_option, View.GONE);
            } else {
                holder.setText(R.id.pop_item_tv_goods_option,  t.commodity_option)
                holder.setVisible(R.id.pop_item_tv_goods_option, View.VISIBLE)
            }
        }
    }
}
