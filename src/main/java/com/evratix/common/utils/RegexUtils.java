package com.evratix.common.utils;

import java.util.regex.Pattern;

/**
 * Rules of a user name.
 */
public class RegexUtils {

    /**
     * Letters (any script), digits and underscores only.
     */
    private static final Pattern USERNAME = Pattern.compile("^[\\p{L}\\p{N}_]+$");

    public static boolean isUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    /**
     * True when the name starts with a digit, which a user name may not.
     */
    public static boolean isUsernameNoNumberStart(String username) {
        return username != null && !username.isEmpty() && Character.isDigit(username.charAt(0));
    }
}
