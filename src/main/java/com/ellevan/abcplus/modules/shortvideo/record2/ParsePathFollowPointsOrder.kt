/*
 * Sorts PathFollowPoint values by ascending progress, and equal progress values compare as zero.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object ParsePathFollowPointsOrder : Comparator<FFBuildUtil.PathFollowPoint> {
        override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
    }
