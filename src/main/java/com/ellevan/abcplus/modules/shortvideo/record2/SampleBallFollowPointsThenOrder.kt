/*
 * Adds a tie-break to a triple comparator. When that comparator returns 0, triples are ordered by
 * ascending second value, so with equal first values (1,5,0) comes before (1,7,0).
 */
package com.ellevan.abcplus.modules.shortvideo.record2

class SampleBallFollowPointsThenOrder(
        private val comparator: Comparator<Triple<Float, Float, Float>>
    ) : Comparator<Triple<Float, Float, Float>> {
        override fun compare(a: Triple<Float, Float, Float>, b: Triple<Float, Float, Float>): Int {
            val result = comparator.compare(a, b)
            return if (result != 0) result else compareValues(a.second, b.second)
        }
    }
