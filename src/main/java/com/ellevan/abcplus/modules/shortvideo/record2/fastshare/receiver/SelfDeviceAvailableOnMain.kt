/*
 * Stores this device's P2P name and address on the activity, logs the raw values and refreshes the
 * address view.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.net.wifi.p2p.WifiP2pDevice

private class SelfDeviceAvailableOnMain(
    private val activity: FileReceiverActivity,
    private val device: WifiP2pDevice
) : Runnable {
    override fun run() {
        // A null name or address is stored as an empty string, but the log below prints the raw
        // values, including null.
        activity.deviceName = device.deviceName.orEmpty()
        activity.deviceAddress = device.deviceAddress.orEmpty()
        activity.appendLog("系统原始 P2P 名称：${device.deviceName} / ${device.deviceAddress}")
        activity.updateAddressTextView()
        // The create-connection hint appears only before any group exists, so it never replaces a
        // waiting or connected hint.
        if (!activity.groupFormed && !activity.groupOwner) {
            activity.updateHintText("创建连接后，让安卓发送端搜索：${activity.getLocalDeviceName()}。")
        }
    }
}
