/*
 * Logs how many nearby P2P devices were found.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.net.wifi.p2p.WifiP2pDevice

private class PeersAvailableOnMain(
    private val peers: Collection<WifiP2pDevice>,
    private val activity: FileReceiverActivity
) : Runnable {
    override fun run() {
        // An empty peer list logs nothing. For example, 3 peers produce one log line that states
        // 3.
        if (peers.isNotEmpty()) {
            activity.appendLog("附近已有 ${peers.size} 台设备可互连")
        }
    }
}
