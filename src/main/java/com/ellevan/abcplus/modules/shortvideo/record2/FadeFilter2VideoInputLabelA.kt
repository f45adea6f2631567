/*
 * Maps an index to a video label, so 3 gives "[v3]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter2VideoInputLabelA : (Int) -> CharSequence {
            override fun invoke(index: Int): CharSequence = "[v$index]"
        }
