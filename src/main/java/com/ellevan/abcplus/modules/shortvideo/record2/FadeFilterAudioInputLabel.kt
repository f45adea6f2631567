/*
 * Returns the audio stream label for an index, so 5 gives "[5:a]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilterAudioInputLabel : (Int) -> CharSequence {
        override fun invoke(index: Int): CharSequence = "[$index:a]"
    }
