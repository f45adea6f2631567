package com.ellevan.abcplus.modules.infomation.list.adapter

import android.content.Context
import android.view.View
import com.youth.banner.Banner

/**
 * 列表顶部的广告轮播。
 * The banner over a list; a tap on a slide hands its link and title to the click event.
 */
class InfoBannerHeader(context: Context, private val clickEvent: InfoBannerHeadlerClickEvent?) {

    private val banner = Banner(context)

    fun getHeaderView(): View = banner

    fun startBanner() {
        banner.startAutoPlay()
    }

    fun stopBanner() {
        banner.stopAutoPlay()
    }

    interface InfoBannerHeadlerClickEvent {
        fun headClick(link: String, title: String)
    }
}
