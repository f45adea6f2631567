/*
 * Forwards each peer device and name it receives to the service listener's onPeerNamed, doing
 * nothing when no listener is set.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.wifi.p2p.WifiP2pDevice

internal class ClientPeerNameCallback(private val service: WifiDirectService) : (WifiP2pDevice, String) -> Unit {
    override fun invoke(device: WifiP2pDevice, name: String) {
        service.listener?.onPeerNamed(device, name)
    }
}
