/*
 * Breaks ties left by a Wi-Fi Direct device comparator by comparing device addresses.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pDevice

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class WifiDirectAddressComparator(private val comparator: Comparator<WifiP2pDevice>) :
    Comparator<WifiP2pDevice> {
    override fun compare(o1: WifiP2pDevice, o2: WifiP2pDevice): Int {
        var cmp = comparator.compare(o1, o2)
        if (cmp == 0) {
            val left = o1.deviceAddress
            val right = o2.deviceAddress
            // A null or blank address is treated as the empty string, so such devices tie with
            // each other and sort before any non-blank address.
            cmp = compareValues(
                if ((left == null || left.isBlank())) "" else left,
                if ((right == null || right.isBlank())) "" else right
            )
        }
        return cmp
    }
}
