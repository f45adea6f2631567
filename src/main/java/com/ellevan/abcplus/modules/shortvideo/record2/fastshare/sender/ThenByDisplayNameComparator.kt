/*
 * Adds a name tie-break to another comparator, and the wrapped result wins unless it is 0. For
 * example, equal primary keys with names A and B give a negative result.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.FastShareDeviceItem

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class ThenByDisplayNameComparator(private val comparator: Comparator<FastShareDeviceItem>) :
    Comparator<FastShareDeviceItem> {
    override fun compare(o1: FastShareDeviceItem, o2: FastShareDeviceItem): Int {
        val cmp = comparator.compare(o1, o2)
        return if ((cmp == 0)) compareValues(o1.name, o2.name) else cmp
    }
}
