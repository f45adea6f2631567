package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.graphics.RectF

/**
 * One ball sample of the analysed video: time in seconds, centre and hoop box in normalised frame
 * coordinates (the box is null when no hoop was seen in that frame).
 */
data class BallPoint(
    val time: Double,
    val x: Float,
    val y: Float,
    val confidence: Float,
    val bounds: RectF?
)
