/*
 * Holds optional QR code, WeChat and phone values, each null by default.
 */
package com.ellevan.abcplus.data.beans.shop.request

data class MerchantInfoRequestBean (
    var qrCode : String? = null,
    var weChat : String? = null,
    var phone : String? = null
)
