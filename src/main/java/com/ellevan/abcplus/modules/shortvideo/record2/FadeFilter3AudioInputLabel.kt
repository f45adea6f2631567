/*
 * Gives the audio label for an input index, so 4 gives "[4:a]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter3AudioInputLabel : (Int) -> CharSequence {
                override fun invoke(index: Int): CharSequence = "[$index:a]"
            }
