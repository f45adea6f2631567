/*
 * Passes each batch of discovered peer devices straight to the service's directActionListener, so
 * client discovery takes the same peer handling path.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.wifi.p2p.WifiP2pDevice

internal class ClientPeersCallback(private val service: WifiDirectService) : (Collection<WifiP2pDevice>) -> Unit {
    override fun invoke(devices: Collection<WifiP2pDevice>) {
        service.directActionListener.onPeersAvailable(devices)
    }
}
