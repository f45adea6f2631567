/*
 * Maps a WifiP2pDevice status code to a Chinese display label; any code outside the five known
 * constants gets the unknown label.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils

import android.net.wifi.p2p.WifiP2pDevice

object WifiP2pUtils {

    fun describeStatus(deviceStatus: Int): String {
        return when (deviceStatus) {
            WifiP2pDevice.AVAILABLE -> "可用的"
            WifiP2pDevice.CONNECTED -> "已连接"
            WifiP2pDevice.FAILED -> "失败的"
            WifiP2pDevice.INVITED -> "邀请中"
            WifiP2pDevice.UNAVAILABLE -> "不可用的"
            else -> "未知"
        }
    }
}
