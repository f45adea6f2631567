package com.evratix.baseproject.config;

/**
 * Whether a visitor who has not signed in (a tourist) may use the app's features.
 */
public class TouristConfig {

    /**
     * The setting: tourists may use the features that do not need an account. Off: every feature
     * first sends a tourist to sign in.
     */
    public static boolean TOURIST_ENABLE = false;

    /**
     * @param needLogin the feature always needs an account
     * @return true when a tourist may use the feature without signing in
     */
    public static boolean checkTouristCanUse(boolean needLogin) {
        return !needLogin && TOURIST_ENABLE;
    }
}
