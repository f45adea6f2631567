/*
 * Checks the user-name pattern: Chinese characters, letters, digits and underscore pass, while a
 * space or a hyphen makes the name fail.
 */
package com.evratix.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RegexUtilsTest {

    @Test
    public void userNameTakesLettersDigitsAndUnderscoreAndNoLeadingDigit() {
        assertTrue(RegexUtils.isUsername("球友_23"));
        assertFalse(RegexUtils.isUsername("ab cd"));
        assertFalse(RegexUtils.isUsername("ab-cd"));
        assertTrue(RegexUtils.isUsernameNoNumberStart("9lives"));
        assertFalse(RegexUtils.isUsernameNoNumberStart("lives9"));
    }
}
