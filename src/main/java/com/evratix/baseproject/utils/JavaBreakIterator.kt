/*
 * Backs IBreakIterator with java.text's character-boundary iterator, which is available on any API
 * level. The instance is created on first call and reused, so its text and position carry over
 * between calls. Each method forwards unchanged.
 */
package com.evratix.baseproject.utils

class JavaBreakIterator : IBreakIterator{

    private val characterBreakIterator by lazy {
        java.text.BreakIterator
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

        // java.text's setText accepts only a String, so every CharSequence is copied to one.
        characterBreakIterator.setText(srcStr.toString())

    }

}
