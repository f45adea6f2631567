/*
 * Marks the receiver as having a live data channel. It updates the activity's connection flags,
 * camera role flag, log, status text, hint and iPhone button in a single run.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper

private class DataChannelConnectedOnMain(private val activity: FileReceiverActivity) : Runnable {
    override fun run() {
        // If no group has formed and this device is not the owner, the channel came over the local
        // network. Hotspot mode is therefore switched on and the group is treated as formed before
        // the shared updates below.
        if (!activity.groupFormed && !activity.groupOwner) {
            activity.localHotspotMode = true
            activity.groupFormed = true
            activity.connecting = false
            activity.appendLog("Wi-Fi Direct 尚未就绪，已通过局域网建立数据通道")
        }
        RecordTimeHelper.setCameraRoleFlag(activity, true)
        activity.dataChannelConnected = true
        activity.appendLog("全局数据通道已连接，录像页可复用")
        activity.statusView.text = "连接已建立\n等待文件传输"
        activity.updateHintText("发送端已连接，选择文件后会自动开始接收。")
        activity.updateIphoneButtonVisibility()
    }
}
