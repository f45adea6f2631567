/*
 * Orders fast-share device items by name using compareValues, which places a null name before any
 * non-null one.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.FastShareDeviceItem

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class DeviceDisplayNameComparator : Comparator<FastShareDeviceItem> {
    override fun compare(o1: FastShareDeviceItem, o2: FastShareDeviceItem): Int {
        return compareValues(o1.name, o2.name)
    }
}
