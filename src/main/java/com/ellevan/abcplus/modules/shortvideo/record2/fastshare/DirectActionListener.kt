/*
 * Callback contract for Wi-Fi P2P events, covering peers, connection info, disconnection, the
 * device's own details and the enabled state, plus channel loss inherited from ChannelListener.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager

interface DirectActionListener : WifiP2pManager.ChannelListener {
    fun onPeersAvailable(wifiP2pDeviceList: Collection<WifiP2pDevice>)

    fun onConnectionInfoAvailable(wifiP2pInfo: WifiP2pInfo)

    fun onDisconnection()

    fun onSelfDeviceAvailable(wifiP2pDevice: WifiP2pDevice)

    fun wifiP2pEnabled(enabled: Boolean)
}
