/*
 * Orders AIShot values by ascending time using compareValues.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

internal class ShotTimeComparator : Comparator<AIShot> {
    override fun compare(o1: AIShot, o2: AIShot): Int = compareValues(o1.time, o2.time)
}
