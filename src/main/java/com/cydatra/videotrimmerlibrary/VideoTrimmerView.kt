package com.cydatra.videotrimmerlibrary

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The trim screen's area for the video and its range bar, found by its id. */
class VideoTrimmerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
