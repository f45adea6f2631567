/*
 * Counts and cuts strings by grapheme cluster, so an emoji built from several code units is
 * handled as one unit. Both entry points reset the shared iterator's text and walk its boundaries.
 * Because that iterator holds position state, overlapping calls from several threads would
 * interfere.
 */
package com.evratix.baseproject.utils

import java.text.BreakIterator

/**
 * One ICU-backed iterator shared by every function here, which needs API 24.
 */
val iterator: IBreakIterator by lazy {
    AndroidIcuBreakIterator()
}

//获取字符串数量 一个表情为一个单位
fun CharSequence?.countOfTS(@TSStrCountRule rule: Int): Int {
    // Only the rule-weighted count is used; with the default limit of 0, any non-empty text pushes
    // the count past the limit, so the length stays 0.
    return getLimitIndexByCustomRule(rule = rule).first
}

// 自定义规则下  获取字符串满足给定数量的字符长度
@JvmOverloads
fun CharSequence?.getLimitIndexByCustomRule(limit: Int = 0, @TSStrCountRule rule: Int = RULE_EMOJI_ONE_WORD,
                                            ruleBlock: (charSequence: CharSequence) -> Int = {
                                                when (rule) {
                                                    // Counts the UTF-16 length of each cluster, so an
                                                    // emoji of two code units adds 2.
                                                    RULE_DEFAULT -> it.length
                                                    RULE_USER_NAME -> {
                                                        when {
                                                            it.isEmpty() -> 0
                                                            // A lone ASCII char counts 1; a non-ASCII char or a
                                                            // multi-unit cluster counts 2, e.g. "a中😀" gives
                                                            // 1+2+2=5.
                                                            it.length > 1 || !it.first().isASCII() -> 2
                                                            else -> 1
                                                        }
                                                    }
                                                    RULE_EMOJI_ONE_WORD -> {
                                                        if (it.isNotEmpty()) 1 else 0
                                                    }
                                                    else -> {
                                                        if (it.isNotEmpty()) 1 else 0
                                                    }
                                                }
                                            }): Pair<Int, Int> {
    var strLength = 0
    var wordCount = 0
    // Null or empty input returns (0, 0) without touching the iterator.
    if (!this.isNullOrEmpty()) {
        val srcStr = toString()

        val breakIterator = iterator
        breakIterator.setText(srcStr)

        var preIndex = breakIterator.first()
        var nextIndex: Int = breakIterator.next()
        while (nextIndex != BreakIterator.DONE) {
            val word = subSequence(preIndex, nextIndex)
            wordCount += ruleBlock.invoke(word)

            // With the default rules the count never falls, so strLength is the char length of the
            // whole leading clusters within limit. Example, emoji rule, "ab😀c", limit 3: counts go
            // 1,2,3,4 and the lengths added are 1+1+2, giving (4, 4).
            if (wordCount <= limit) {
                strLength += word.length
            }
            preIndex = nextIndex
            nextIndex = breakIterator.next()
        }
    }
    return Pair(wordCount, strLength)
}

fun Char.isASCII(): Boolean {
    // True for code points 0 through 127.
    if (this.code in 0..127) {
        return true
    }
    return false
}

const val RULE_DEFAULT = 1

fun Char.isEnglishCharacter(): Boolean {
    // Printable ASCII only, so space (32) and control codes are excluded.
    return this.code in 33..126
}

fun Char.isEnglishLetterOrNumber(): Boolean {
    // Digits 0-9 and the letters A-Z and a-z.
    return (this.code in 65..90) || (this.code in 97..122) || this.code in 48..57
}

const val RULE_USER_NAME = 2

fun CharSequence?.isUsernameLength(minLength: Int, maxLength: Int): Boolean {
    // Null counts as 0. Both bounds are inclusive.
    return this.countOfTS(RULE_USER_NAME) in minLength..maxLength
}

const val RULE_EMOJI_ONE_WORD = 3

/**
 * 按字符边界截取，避免把表情拆开
 */
fun CharSequence?.subEmojiSequence(startIndex: Int, endIndex: Int): CharSequence? {
    var endIndex = endIndex
    // Null or empty input returns null instead of throwing.
    if (this == null || this.isEmpty()) return null
    var srcString = toString()
    if (startIndex < 0) {
        throw StringIndexOutOfBoundsException("length= " + srcString.length + "; index=" + startIndex)
    }
    if (endIndex > srcString.length) {
        throw StringIndexOutOfBoundsException("length= " + srcString.length + "; index=" + endIndex)
    }
    val subLen = endIndex - startIndex
    if (subLen < 0) {
        throw StringIndexOutOfBoundsException("String index out of range: $subLen")
    }

    val breakIterator = iterator
    breakIterator.setText(srcString)
    // If endIndex splits a cluster, for example between surrogate halves, it moves back to the
    // previous boundary. With "a😀" and end 2, the result is "a", shorter than asked.
    val firstEnd = breakIterator.isBoundary(endIndex)
    return if (firstEnd) {
        subSequence(startIndex, endIndex)
    } else {
        endIndex = breakIterator.preceding(endIndex)
        subSequence(startIndex, endIndex)
    }
}
