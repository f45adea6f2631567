/*
 * Every 100 ms on the activity's main handler, seeks the player back to the range start once
 * playback reaches the range end. Each run reposts itself, so it keeps looping until removed from
 * that handler.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import androidx.media3.exoplayer.ExoPlayer
import kotlin.jvm.internal.Ref

internal class PreviewLoop(
    private val player: ExoPlayer,
    private val range: Ref.ObjectRef<Pair<Double, Double>>,
    private val activity: AIShotActivity
) : Runnable {
    override fun run() {
        if (player.currentPosition / 1_000.0 >= range.element.second) {
            player.seekTo((range.element.first * 1_000).toLong())
        }
        AIShotActivity.getMainHandler(activity).postDelayed(this, 100L)
    }
}
