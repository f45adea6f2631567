/*
 * Callback that calls AIShotActivity.applyPreviewRange with dy = 1.0, forwarding the shared range,
 * shot, time labels and player it captured; applyPreviewRange decides how the range changes.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

internal class PreviewMoveDown(
    private val range: Ref.ObjectRef<Pair<Double, Double>>,
    private val activity: AIShotActivity,
    private val shot: AIShot,
    private val startView: TextView,
    private val endView: TextView,
    private val timeView: TextView,
    private val player: ExoPlayer
) : () -> Unit {
    override fun invoke() = AIShotActivity.applyPreviewRange(range, activity, shot, startView, endView, timeView, player, dy = 1.0)
}
