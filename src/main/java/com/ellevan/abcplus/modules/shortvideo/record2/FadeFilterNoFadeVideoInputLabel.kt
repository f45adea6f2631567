/*
 * Maps an index to its video label, so 2 gives "[v2]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilterNoFadeVideoInputLabel : (Int) -> CharSequence {
                override fun invoke(index: Int): CharSequence = "[v$index]"
            }
