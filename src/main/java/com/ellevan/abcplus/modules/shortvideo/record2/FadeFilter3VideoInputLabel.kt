/*
 * Wraps a label string in square brackets, so "out" gives "[out]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter3VideoInputLabel : (String) -> CharSequence {
                override fun invoke(label: String): CharSequence = "[$label]"
            }
