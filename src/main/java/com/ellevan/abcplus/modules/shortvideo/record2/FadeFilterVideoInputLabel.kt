/*
 * Returns the video label for an index, so 0 gives "[v0]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilterVideoInputLabel : (Int) -> CharSequence {
        override fun invoke(index: Int): CharSequence = "[v$index]"
    }
