/*
 * Maps an input index to its audio label, so 1 gives "[1:a]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilterNoFadeAudioInputLabel : (Int) -> CharSequence {
                override fun invoke(index: Int): CharSequence = "[$index:a]"
            }
