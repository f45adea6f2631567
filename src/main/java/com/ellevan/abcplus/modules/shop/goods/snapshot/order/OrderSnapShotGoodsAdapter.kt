/*
 * Binds each sub-order of a goods order into one item_snapshot_goods row: a square-resized first
 * photo, the title, an optional option line, the quantity, the price text, and a throttled tap
 * that opens GoodsSnapshotActivity with that sub-order's id. OrderSnapshortFragment supplies the
 * list from the order it was given.
 */
package com.ellevan.abcplus.modules.shop.goods.snapshot.order

import android.content.Context
import android.view.View
import com.ellevan.abcplus.R
import com.ellevan.abcplus.data.beans.shop.GoodsOrderBean
import com.ellevan.abcplus.modules.shop.goods.buildFreightText
import com.ellevan.abcplus.modules.shop.goods.getOrderPriceText
import com.ellevan.abcplus.modules.shop.goods.snapshot.goods.GoodsSnapshotActivity
import com.ellevan.abcplus.utils.ImageUtils
import com.jakewharton.rxbinding.view.RxView
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import java.util.concurrent.TimeUnit

class OrderSnapShotGoodsAdapter(context: Context, datas: List<GoodsOrderBean>)
    : CommonAdapter<GoodsOrderBean>(context, R.layout.item_snapshot_goods, datas) {
    override fun convert(holder: ViewHolder, data: GoodsOrderBean?, position: Int) {
        holder.apply {
            // A null item leaves every view in the row unchanged.
            if (data == null) return@apply

            // An empty photos list or any other failure while building the URL lands in the catch,
            // which calls the same loader with null instead of a URL.
            try {
                val size = convertView.resources.getDimensionPixelOffset(R.dimen.order_lsit_goods_image_size)
                // The one dimension is used for both width and height, so the request is always
                // square.
                val url = ImageUtils.getImageResizeUrl(data.commodity.photos[0].image, size, size, 100)
                ImageUtils.loadImageDefault(getImageViwe(R.id.iv_goods_pic), url)
            }catch (e: Exception){
                e.printStackTrace()
                ImageUtils.loadImageDefault(getImageViwe(R.id.iv_goods_pic), null)
            }

            setText(R.id.tv_goods_name, data.commodity.title)

            val skuProp = data.commodity.buildFreightText(convertView.context,data.commodity_option)
            // GONE rather than INVISIBLE, so an empty option line takes no space in the row.
            if (!skuProp.isNullOrEmpty()){
                setText(R.id.tv_goods_option, skuProp)
                setVisible(R.id.tv_goods_option, View.VISIBLE)
            }else setVisible(R.id.tv_goods_option, View.GONE)

            // A quantity of 3 shows as "x 3".
            setText(R.id.tv_goods_num, "x ${data.quantity.toString()}")
            setText(R.id.tv_goods_price, data.getOrderPriceText(convertView.context))
            // throttleFirst lets the first tap in each one-second window through and drops the
            // rest, so a double tap opens the snapshot screen once.
            RxView.clicks(getView(R.id.ll_goods))
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe { GoodsSnapshotActivity.start(mContext, data.id) }
        }
    }
}
