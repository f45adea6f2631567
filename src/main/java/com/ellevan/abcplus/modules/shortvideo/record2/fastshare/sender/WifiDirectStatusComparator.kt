/*
 * Orders Wi-Fi Direct devices by the rank that the activity's statusRank gives each device status,
 * with the lower rank first.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.net.wifi.p2p.WifiP2pDevice

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class WifiDirectStatusComparator(private val activity: FileSenderActivity) :
    Comparator<WifiP2pDevice> {
    override fun compare(o1: WifiP2pDevice, o2: WifiP2pDevice): Int {
        return compareValues(
            activity.statusRank(o1.status),
            activity.statusRank(o2.status)
        )
    }
}
