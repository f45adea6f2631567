/*
 * Holds a merchant's user id and optional QR-code image, WeChat and phone, each null by default.
 */
package com.ellevan.abcplus.data.beans.shop

import com.evratix.baseproject.base.ImageBean

data class MerchantInfoBean(
        var user_id: Int = 0,
        var qrCode: ImageBean? = null,
        var weChat: String? = null,
        var phone: String? = null
)
