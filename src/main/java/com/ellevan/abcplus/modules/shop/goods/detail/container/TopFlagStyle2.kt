/*
 * Styles a TextImageSpan for a top flag. It sets the given text color, then reads the text size,
 * the horizontal and vertical padding and the right margin from the fragment's dimension
 * resources. TopFlagStyle4 and TopFlagStyle6 apply the same values.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import com.ellevan.abcplus.R
import com.ellevan.abcplus.widget.TextImageSpan

internal class TopFlagStyle2(private val textColor: Int, private val fragment: GoodsDetailContainerFragment) : (TextImageSpan) -> Unit {

            override fun invoke(item: TextImageSpan) {
                item.apply {
                    item.apply {
                        // The qualified this is needed because a bare textColor inside apply would
                        // refer to the span's own property.
                        textColor = this@TopFlagStyle2.textColor
                        // The fragment must be attached when this runs, because its resources are
                        // read on every invoke.
                        textSize = fragment.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
                        horizontalPadding = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_small_3dp)
                        verticalPadding = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_tiny)
                        rightMargin = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_small_4dp)
                    }
                }
            }
        }
