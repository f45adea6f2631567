/*
 * Adds an address tie-break to another device comparator. A nonzero primary result is returned
 * unchanged; otherwise the addresses decide, and a null address sorts first.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.FastShareDeviceItem

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class ThenByAddressTextSecondComparator(private val comparator: Comparator<FastShareDeviceItem>) :
    Comparator<FastShareDeviceItem> {
    override fun compare(o1: FastShareDeviceItem, o2: FastShareDeviceItem): Int {
        val cmp = comparator.compare(o1, o2)
        return if ((cmp == 0)) compareValues(o1.address, o2.address) else cmp
    }
}
