/*
 * Declares the boundary operations StringEx needs, backed by android.icu or java.text iterators.
 */
package com.evratix.baseproject.utils

interface IBreakIterator{
    fun first(): Int

    fun following(offset: Int): Int

    fun isBoundary(offset: Int): Boolean

    fun last(): Int

    fun next(): Int

    fun preceding(offset: Int): Int

    fun previous(): Int

    fun setText(srcStr: CharSequence) ;
}
