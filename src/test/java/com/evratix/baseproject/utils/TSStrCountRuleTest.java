package com.evratix.baseproject.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import kotlin.Pair;

/** Text length rules: an emoji is one word, a user name counts wide characters twice, cuts never split an emoji. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TSStrCountRuleTest {

    private static final String TEXT = "a中👍🏽b";

    @Test
    public void eachRuleCountsTheTextAndCutsAtWholeCharacters() {
        assertEquals(7, StringExKt.countOfTS(TEXT, StringExKt.RULE_DEFAULT));          // UTF-16 units
        assertEquals(4, StringExKt.countOfTS(TEXT, StringExKt.RULE_EMOJI_ONE_WORD));   // a, 中, 👍🏽, b
        assertEquals(1 + 2 + 2 + 1, StringExKt.countOfTS(TEXT, StringExKt.RULE_USER_NAME));
        assertEquals(0, StringExKt.countOfTS(null, StringExKt.RULE_USER_NAME));

        // Three words fit the limit: "a中👍🏽", six chars.
        Pair<Integer, Integer> cut = StringExKt.getLimitIndexByCustomRule(TEXT, 3, StringExKt.RULE_EMOJI_ONE_WORD);
        assertEquals(4, (int) cut.getFirst());
        assertEquals(6, (int) cut.getSecond());

        // An end inside the emoji steps back before it.
        assertEquals("a中", StringExKt.subEmojiSequence(TEXT, 0, 4).toString());
        assertEquals("a中👍🏽", StringExKt.subEmojiSequence(TEXT, 0, 6).toString());
        assertNull(StringExKt.subEmojiSequence("", 0, 0));

        assertTrue(StringExKt.isUsernameLength("张三", 2, 16));
        assertFalse(StringExKt.isUsernameLength("a", 2, 16));
        assertFalse(StringExKt.isUsernameLength("很长很长很长很长很长", 2, 16));
    }
}
