/*
 * Orders triples by their first value with the largest first, because b is compared against a.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object SampleBallFollowPointsDescendingOrder : Comparator<Triple<Float, Float, Float>> {
        override fun compare(a: Triple<Float, Float, Float>, b: Triple<Float, Float, Float>): Int =
            compareValues(b.first, a.first)
    }
