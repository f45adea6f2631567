/*
 * Orders PathFollowPoint values by ascending progress, so the earliest progress sorts first.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object SampleBallFollowPointsOrder : Comparator<FFBuildUtil.PathFollowPoint> {
        override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
    }
