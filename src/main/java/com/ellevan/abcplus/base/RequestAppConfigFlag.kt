package com.ellevan.abcplus.base

/**
 * app 配置请求 标志位
 *
 */
data class RequestAppConfigFlag(
        val requestBootConfig: Boolean = true,
        val requestCircle: Boolean = true,
        val requestTheme: Boolean = true,
        val requestGift: Boolean = true,
        val requestFeedType: Boolean = true,
        val requestVip: Boolean = true
)
