/*
 * Turns an input index into an audio stream label, so 0 gives "[0:a]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter2AudioInputLabelB : (Int) -> CharSequence {
        override fun invoke(index: Int): CharSequence = "[$index:a]"
    }
