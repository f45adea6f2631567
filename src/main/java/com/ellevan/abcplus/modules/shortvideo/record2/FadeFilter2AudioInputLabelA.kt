/*
 * Maps an input index to its audio label, so 2 gives "[2:a]".
 */
package com.ellevan.abcplus.modules.shortvideo.record2

private object FadeFilter2AudioInputLabelA : (Int) -> CharSequence {
        override fun invoke(index: Int): CharSequence = "[$index:a]"
    }
