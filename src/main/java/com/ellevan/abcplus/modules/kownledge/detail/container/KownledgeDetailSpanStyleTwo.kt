/*
 * A function object that styles a TextImageSpan from the given TextView's context. It sets white
 * text at the note-assist size, tiny horizontal and vertical padding and a small right margin,
 * with every dimension read as a pixel offset.
 */
package com.ellevan.abcplus.modules.kownledge.detail.container

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ellevan.abcplus.R
import com.ellevan.abcplus.widget.TextImageSpan

internal class KownledgeDetailSpanStyleTwo(private val view: TextView) : (TextImageSpan) -> Unit {
    override fun invoke(textImageSpan: TextImageSpan) {
        textImageSpan.textColor = ContextCompat.getColor(view.context, R.color.white)
        // The dimension is truncated to whole pixels by getDimensionPixelOffset, then widened to
        // the float that textSize takes.
        textImageSpan.textSize = view.context.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
        textImageSpan.horizontalPadding = view.context.resources.getDimensionPixelOffset(R.dimen.spacing_tiny)
        textImageSpan.verticalPadding = view.context.resources.getDimensionPixelOffset(R.dimen.spacing_tiny)
        textImageSpan.rightMargin = view.context.resources.getDimensionPixelOffset(R.dimen.spacing_small_4dp)
    }
}
