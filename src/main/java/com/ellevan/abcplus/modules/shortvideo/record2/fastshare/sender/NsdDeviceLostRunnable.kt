/*
 * Removes every cross-platform device whose name equals the lost service name, then rebuilds the
 * device list and the summary. All entries sharing that name are removed, so two items named Pad
 * under different keys are both dropped.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.FastShareDeviceItem

import java.util.LinkedHashMap

internal class NsdDeviceLostRunnable(private val activity: FileSenderActivity, private val name: String) :
    Runnable {
    override fun run() {
        // Collect every device whose display name matches the lost service
        val removed: MutableMap<String, FastShareDeviceItem> = LinkedHashMap()
        val entryIterator: Iterator<*> = activity.crossPlatformDevices.entries.iterator()

        while(entryIterator.hasNext()) {
            val entry = entryIterator.next() as Map.Entry<*, *>
            val item = entry.value as FastShareDeviceItem
            if (item.name == name) {
                removed[entry.key as String] = item
            }
        }

        // Removal runs in a second pass so the map is not changed while its entry iterator is
        // still walking it; each key is also removed from the receiver-address map.
        val keyIterator: Iterator<*> = removed.keys.iterator()

        while(keyIterator.hasNext()) {
            val key = keyIterator.next() as String
            activity.crossPlatformDevices.remove(key)
            val receiverAddresses = activity.androidReceiverAddresses
            receiverAddresses.remove(key)
        }

        activity.rebuildDeviceList()
        activity.updateDeviceSummary()
    }
}
