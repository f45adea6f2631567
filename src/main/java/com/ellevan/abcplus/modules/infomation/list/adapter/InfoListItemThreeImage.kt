/*
 * Binds an information item with three or more media entries. The parent draws the text parts, and
 * this class adds three square thumbnails from the first three media images. Each URL is resized
 * to the same value for width and height, with 100 as the last argument.
 */
package com.ellevan.abcplus.modules.infomation.list.adapter

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.utils.ImageUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

class InfoListItemThreeImage(val showContent: Boolean) : InfoListItemForText(showContent) {
    /**每个image 的 高度*/
    val imageHeight = AppApplication.getAppInstance().resources.getDimensionPixelOffset(R.dimen.info_list_item_height)

    override fun convert(holder: ViewHolder, data: InfoBean, lastData: InfoBean?, position: Int, itemCounts: Int) {
        super.convert(holder, data, lastData, position, itemCounts)
        // An exception here is printed, and any thumbnail loads that already started stay in
        // place.
        try {
            loadImage(holder.getImageViwe(R.id.iv_image_one), ImageUtils.getImageResizeUrl(data.medias[0].image, imageHeight, imageHeight, 100))
            loadImage(holder.getImageViwe(R.id.iv_image_two), ImageUtils.getImageResizeUrl(data.medias[1].image, imageHeight, imageHeight, 100))
            loadImage(holder.getImageViwe(R.id.iv_image_three), ImageUtils.getImageResizeUrl(data.medias[2].image, imageHeight, imageHeight, 100))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_info_three_image
    }

    override fun isForViewType(item: InfoBean, position: Int): Boolean {
        // The size >= 3 check keeps indices 0 to 2 in range. Entries after the third are not
        // shown.
        return item.medias != null && item.medias.isNotEmpty() && item.medias.size >= 3
    }

}
