/*
 * Orders PathFollowPoint values by ascending progress, so points with equal progress compare as
 * zero.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object DescribePathFollowMotionOrder : Comparator<FFBuildUtil.PathFollowPoint> {
        override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
    }
