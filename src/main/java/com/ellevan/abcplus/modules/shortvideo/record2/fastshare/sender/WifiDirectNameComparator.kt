/*
 * Breaks ties left by a Wi-Fi Direct device comparator by comparing device names.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pDevice

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class WifiDirectNameComparator(private val comparator: Comparator<WifiP2pDevice>) :
    Comparator<WifiP2pDevice> {
    override fun compare(o1: WifiP2pDevice, o2: WifiP2pDevice): Int {
        var cmp = comparator.compare(o1, o2)
        if (cmp == 0) {
            val left = o1.deviceName
            val right = o2.deviceName
            // A null or blank name is replaced by the fixed unnamed-device label, so such devices
            // tie with each other and sort where that label falls among real names.
            cmp = compareValues(
                if ((left == null || left.isBlank())) "未命名设备" else left,
                if ((right == null || right.isBlank())) "未命名设备" else right
            )
        }
        return cmp
    }
}
