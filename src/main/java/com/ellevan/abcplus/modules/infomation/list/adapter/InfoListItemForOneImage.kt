/*
 * Extends the text row with a single cover image. It handles items with one or two media entries
 * whose first entry has no video. The parent binds the text fields, and this class adds a square,
 * resized thumbnail.
 */
package com.ellevan.abcplus.modules.infomation.list.adapter

import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.data.beans.infomation.InfoBean
import com.ellevan.abcplus.data.beans.shop.GoodsBean
import com.ellevan.abcplus.utils.ImageUtils
import com.zhy.adapter.recyclerview.base.ViewHolder

class InfoListItemForOneImage(mIsShowContent: Boolean) : InfoListItemForText(mIsShowContent) {

    /**
     * Edge length in pixels of the square thumbnail, read once per delegate from a dimen resource
     * and used for both width and height.
     */
    val itemHeight = AppApplication.getAppInstance().resources.getDimensionPixelOffset(R.dimen.info_list_item_height)

    override fun isForViewType(item: InfoBean, position: Int): Boolean {
        // isNullOrEmpty is checked first, so medias[0] is read only when present; two plain images
        // match, while none, three or more, or a video first entry do not.
        return !(item.medias.isNullOrEmpty()
                || item.medias.size >= 3
                || (item.medias[0] as GoodsBean.MediaBean).video != null)
    }

    override fun getItemViewLayoutId(): Int {
        return R.layout.item_info_one_image
    }
    override fun convert(
        holder: ViewHolder,
        data: InfoBean,
        lastData: InfoBean?,
        position: Int,
        itemCounts: Int
    ) {
        // Text fields are bound before the image, so they stay filled even if the image step
        // throws.
        super.convert(holder, data, lastData, position, itemCounts)
        // 子类只需要关注图片的显示就行了
        try {
            val image = (data.medias[0] as GoodsBean.MediaBean).image
            val coverImage = ImageUtils.getImageResizeUrl(image, itemHeight, itemHeight, 100)
            loadImage(holder.getImageViwe(R.id.item_info_imag), coverImage)

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
