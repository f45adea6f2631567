/*
 * Runnable that puts the sender page into the connected state once the shared data channel reports
 * a connection, then rebuilds the device list and action buttons so the UI reflects the new flags.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper

/** 全局数据通道已连接类任务，直接在页面内维护发送页状态并触发刷新。 */
internal class WifiDirectDataChannelConnectedTask(
    private val activity: FileSenderActivity
) : Runnable {
    override fun run() {
        RecordTimeHelper.setCameraRoleFlag(activity, false)
        activity.cancelWifiDirectDiscovery()
        // The mode is filled in only when none is set, so an earlier ANDROID_DIRECT choice made
        // from P2P info is kept and selects the hint below.
        if (activity.connectionMode == FileSenderActivity.ConnectionMode.NONE) {
            activity.connectionMode = FileSenderActivity.ConnectionMode.CROSS_PLATFORM
        }
        activity.connected = true
        activity.connecting = false
        activity.qrPayload = null
        activity.qrPayloadAddressIndex = 0
        activity.dismissLoadingDialog()
        activity.appendLog("全局数据通道已连接，录像页可复用")
        if (activity.connectionMode == FileSenderActivity.ConnectionMode.ANDROID_DIRECT) {
            activity.updateScanHint("连接成功。文件快传使用安卓直连高速通道，录像页可复用当前连接。")
        } else {
            activity.updateScanHint("连接成功。可以发送文件。")
        }
        activity.rebuildDeviceList()
        activity.refreshActionButtons()
    }
}
