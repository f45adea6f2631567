/*
 * Compares PathFollowPoint values by progress in ascending order, so lower progress comes first.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object MergePathFollowPointsOrder : Comparator<FFBuildUtil.PathFollowPoint> {
        override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
    }
