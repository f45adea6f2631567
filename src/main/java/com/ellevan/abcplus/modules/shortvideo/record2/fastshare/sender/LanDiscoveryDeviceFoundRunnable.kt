/*
 * Runnable that adds a device found by the UDP LAN search, always passing true and the source tag
 * UDP.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class LanDiscoveryDeviceFoundRunnable(private val activity: FileSenderActivity, private val name: String, private val address: String, private val port: Int) :
    Runnable {
    override fun run() {
        activity.addDiscoveredDevice(name, address, port, true, "UDP")
    }
}
