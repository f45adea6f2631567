/*
 * Receives the four Wi-Fi Direct system broadcasts that getIntentFilter lists and forwards each
 * one as a DirectActionListener call. Peer lists and connection details are not carried in the
 * broadcasts. For those two cases the receiver asks the WifiP2pManager over the given channel, and
 * the listener is called from that request's callback. Register the receiver with getIntentFilter
 * so that all four actions arrive.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager

/** Turns the system's Wi-Fi Direct broadcasts into DirectActionListener calls. */
class DirectBroadcastReceiver(
    private val manager: WifiP2pManager,
    private val channel: WifiP2pManager.Channel,
    private val listener: DirectActionListener
) : BroadcastReceiver() {

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION -> {
                // -1 is the fallback when the extra is missing. It never equals the enabled value,
                // so a missing extra reports Wi-Fi Direct as off.
                val state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1)
                listener.wifiP2pEnabled(state == WifiP2pManager.WIFI_P2P_STATE_ENABLED)
            }
            WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION -> {
                // A null peer list is passed on as an empty list, so the listener never receives
                // null.
                manager.requestPeers(channel) { peers -> listener.onPeersAvailable(peers?.deviceList ?: emptyList()) }
            }
            WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION -> {
                @Suppress("DEPRECATION")
                val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiP2pManager.EXTRA_NETWORK_INFO)
                // A missing NetworkInfo counts as not connected and is reported as a
                // disconnection.
                if (networkInfo?.isConnected == true) {
                    // Connection info that comes back null is dropped rather than forwarded.
                    manager.requestConnectionInfo(channel) { info -> if (info != null) listener.onConnectionInfoAvailable(info) }
                } else {
                    listener.onDisconnection()
                }
            }
            WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION -> {
                @Suppress("DEPRECATION")
                val device = intent.getParcelableExtra<WifiP2pDevice>(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE)
                if (device != null) listener.onSelfDeviceAvailable(device)
            }
        }
    }

    companion object {
        fun getIntentFilter(): IntentFilter = IntentFilter().apply {
            addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
            addAction(WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION)
        }
    }
}
