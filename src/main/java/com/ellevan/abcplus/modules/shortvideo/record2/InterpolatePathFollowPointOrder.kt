/*
 * Sorts PathFollowPoint entries from lowest to highest progress, and treats equal progress as a
 * tie.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object InterpolatePathFollowPointOrder : Comparator<FFBuildUtil.PathFollowPoint> {
        override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
    }
