/*
 * Builds the bracketed video label for an index, so 1 gives "[v1]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter2VideoInputLabelB : (Int) -> CharSequence {
            override fun invoke(index: Int): CharSequence = "[v$index]"
        }
