/*
 * Sorts PathFollowPoint values by progress from low to high, and treats equal progress as a tie.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

object StabilizeBallFollowMotionPointsOrder : Comparator<FFBuildUtil.PathFollowPoint> {
    override fun compare(a: FFBuildUtil.PathFollowPoint, b: FFBuildUtil.PathFollowPoint): Int = compareValues(a.progress, b.progress)
}
