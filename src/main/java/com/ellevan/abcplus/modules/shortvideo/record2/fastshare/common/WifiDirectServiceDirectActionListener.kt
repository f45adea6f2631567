/*
 * Turns Wi-Fi P2P framework events into updates of the shared WifiDirectService state and forwards
 * them to the service's optional listener. Each callback sets flags such as p2pConnecting,
 * dataChannelConnecting and dataChannelConnected, and cancels pending Handler tasks. It then hands
 * off to service methods by role: a client goes on with discovery and connection, while a host
 * finishes group formation. Disconnections caused by a reset or by host group creation only clear
 * state. A client still connecting waits 8 seconds through p2pDisconnectTask, and every other
 * disconnection goes to handleP2pDisconnected.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.util.Log
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.DirectActionListener
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService.Role

internal class WifiDirectServiceDirectActionListener(
    private val service: WifiDirectService
) : DirectActionListener {

    override fun wifiP2pEnabled(enabled: Boolean) {
        service.wifiP2pEnabled = enabled
        service.listener?.onEnabledChanged(enabled)
        Log.i(service.tag, "wifiP2pEnabled enabled=$enabled")
        // Disabling P2P drops all connection state and pending timeouts, then reports the session
        // finished so the UI can offer a new search.
        if (!enabled) {
            service.p2pConnecting = false
            service.dataChannelConnecting = false
            service.dataChannelConnected = false
            service.groupInfo = null
            service.handler.removeCallbacks(service.p2pDisconnectTask)
            service.handler.removeCallbacks(service.connectTimeoutTask)
            service.handler.removeCallbacks(service.dataChannelTimeoutTask)
            service.listener?.onStatus("Wi-Fi Direct：直连暂不可用，请重新搜索或使用局域网连接", false)
            service.listener?.onFinished()
        }
    }

    override fun onSelfDeviceAvailable(wifiP2pDevice: WifiP2pDevice) {
        service.listener?.onSelfDevice(wifiP2pDevice)
        Log.i(
            service.tag,
            "self device name=${wifiP2pDevice.deviceName}, address=${wifiP2pDevice.deviceAddress}, status=${wifiP2pDevice.status}"
        )
    }

    override fun onPeersAvailable(wifiP2pDeviceList: Collection<WifiP2pDevice>) {
        service.listener?.onPeersFound(wifiP2pDeviceList)
        Log.i(service.tag, "onPeersAvailable count=${wifiP2pDeviceList.size}")
        // Only a non-empty result resets the retry counter; empty scans keep counting toward the
        // retry limit.
        if (wifiP2pDeviceList.isNotEmpty()) {
            service.discoveryRetryCount = 0
        }
        // The `!= true` check also passes when there is no host session. Auto-connect is skipped
        // while a host group is being created.
        if (service.role == Role.CLIENT && service.autoConnect && service.hostSession?.groupCreating != true) {
            service.onPeersDiscovered(wifiP2pDeviceList)
        }
    }

    override fun onConnectionInfoAvailable(wifiP2pInfo: WifiP2pInfo) {
        service.groupInfo = wifiP2pInfo
        service.p2pConnecting = false
        // Connection info ends the connecting phase, so pending disconnect, timeout, restart and
        // discovery tasks are cancelled to keep them from tearing down the new group.
        service.handler.removeCallbacks(service.p2pDisconnectTask)
        service.handler.removeCallbacks(service.connectTimeoutTask)
        service.handler.removeCallbacks(service.clientRestartTask)
        service.handler.removeCallbacks(service.discoveryTask)
        service.listener?.onConnectionInfo(wifiP2pInfo)
        Log.i(service.tag, "onConnectionInfoAvailable formed=${wifiP2pInfo.groupFormed}, owner=${wifiP2pInfo.isGroupOwner}, ip=${wifiP2pInfo.groupOwnerAddress?.hostAddress}")
        service.logGroupFrequency()
        // A host proceeds only if it was waiting for group formation and the info shows a formed
        // group with this device as owner.
        if (service.role == Role.CLIENT) {
            service.handleConnectionInfo(wifiP2pInfo)
        } else if (service.role == Role.HOST && service.groupFormationPending && wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
            service.onHostGroupFormed()
        }
    }

    override fun onDisconnection() {
        Log.i(service.tag, "onDisconnection")
        // Disconnections caused by a reset or by host group creation are expected: only clear state
        if (service.p2pResetPending || service.hostSession?.groupCreating == true) {
            Log.i(
                service.tag,
                "ignore expected onDisconnection suppress=${service.p2pResetPending}, groupCreating=${service.hostSession?.groupCreating}"
            )
            // Clearing the reset flag here means only one disconnection is swallowed for each
            // reset.
            service.p2pResetPending = false
            service.p2pConnecting = false
            service.dataChannelConnecting = false
            service.dataChannelConnected = false
            service.groupInfo = null
            service.handler.removeCallbacks(service.connectTimeoutTask)
            service.handler.removeCallbacks(service.dataChannelTimeoutTask)
        } else {
            // A client mid-connect with no data channel yet treats the drop as transient. Removing
            // the task first restarts the 8000 ms delay on repeated drops instead of stacking
            // them.
            if (service.role == Role.CLIENT && service.p2pConnecting && !service.dataChannelConnected) {
                Log.i(service.tag, "delay transient P2P disconnection while connecting peer=${service.peerAddress}")
                service.listener?.onStatus("Wi-Fi Direct：正在等待系统完成连接", true)
                service.handler.removeCallbacks(service.p2pDisconnectTask)
                service.handler.postDelayed(service.p2pDisconnectTask, 8000L)
            } else {
                service.handleP2pDisconnected()
            }
        }
    }

    override fun onChannelDisconnected() {
        Log.i(service.tag, "onChannelDisconnected")
        // A channel loss during a group rebuild is consumed once by clearing the flag, and the
        // connection state is kept.
        if (service.groupRebuildPending) {
            service.groupRebuildPending = false
        } else {
            service.hostSession?.channel = null
            service.p2pConnecting = false
            service.dataChannelConnecting = false
            service.dataChannelConnected = false
            service.handler.removeCallbacks(service.p2pDisconnectTask)
            service.handler.removeCallbacks(service.connectTimeoutTask)
            service.listener?.onStatus("Wi-Fi Direct：通道断开", false)
            service.listener?.onFinished()
            // Only clients outside directHostMode schedule an automatic retry after the channel is
            // lost.
            if (service.role == Role.CLIENT && !service.directHostMode) {
                service.scheduleClientRetry()
            }
        }
    }
}
