/*
 * Backs IBreakIterator with the android.icu character-boundary iterator, moving through
 * user-perceived characters such as whole emoji rather than single UTF-16 units. Every method
 * forwards to one instance that is created on first use and kept. Its position and text are shared
 * between calls, so setText must come before first, next or the other navigation methods.
 */
package com.evratix.baseproject.utils

import android.os.Build
import androidx.annotation.RequiresApi

/**
 * The android.icu package is only present from API 24, hence the annotation.
 */
@RequiresApi(Build.VERSION_CODES.N)
class AndroidIcuBreakIterator : IBreakIterator {

    private val characterBreakIterator by lazy {
        android
                .icu
                .text
                .BreakIterator
                .getCharacterInstance()
    }

    override fun first(): Int {
        return characterBreakIterator.first()
    }

    override fun following(offset: Int): Int {
        return characterBreakIterator.following(offset)
    }

    override fun isBoundary(offset: Int): Boolean {
        return characterBreakIterator.isBoundary(offset)
    }

    override fun last(): Int {
        return characterBreakIterator.last()
    }

    override fun next(): Int {
        return characterBreakIterator.next()
    }

    override fun preceding(offset: Int): Int {
        return characterBreakIterator.preceding(offset)
    }

    override fun previous(): Int {
        return characterBreakIterator.previous()
    }

    override fun setText(srcStr: CharSequence) {
        // The android.icu setText overload taking a CharSequence exists only from API 29; older
        // versions get a String copy instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            characterBreakIterator.setText(srcStr)
        } else {
            characterBreakIterator.setText(srcStr.toString())
        }
    }
}
