/*
 * Sets a TextImageSpan's text color to the one passed in, then sets its text size, padding and
 * right margin from the fragment's dimension resources. It uses the same values as TopFlagStyle2
 * and TopFlagStyle6.
 */
package com.ellevan.abcplus.modules.shop.goods.detail.container

import com.ellevan.abcplus.R
import com.ellevan.abcplus.widget.TextImageSpan

internal class TopFlagStyle4(private val textColor: Int, private val fragment: GoodsDetailContainerFragment) : (TextImageSpan) -> Unit {

            override fun invoke(item: TextImageSpan) {
                item.apply {
                    item.apply {
                        textColor = this@TopFlagStyle4.textColor
                        // getDimensionPixelOffset truncates to whole pixels, so the text size is
                        // an integer number of pixels turned into a Float.
                        textSize = fragment.resources.getDimensionPixelOffset(R.dimen.size_note_assist).toFloat()
                        horizontalPadding = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_small_3dp)
                        verticalPadding = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_tiny)
                        rightMargin = fragment.resources.getDimensionPixelOffset(R.dimen.spacing_small_4dp)
                    }
                }
            }
        }
