/*
 * Adds a device found through NSD, tagged NSD; a null address becomes empty, and the flag is true
 * only for names that begin with ABC-Android, ignoring case.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

internal class NsdDeviceFoundRunnable(private val activity: FileSenderActivity, private val name: String, private val address: String?, private val port: Int) :
    Runnable {
    override fun run() {
        activity.addDiscoveredDevice(name, address.orEmpty(), port, name.startsWith("ABC-Android", ignoreCase = true), "NSD")
    }
}
