/*
 * Decides how voice-requested score changes and related checks apply per sport scene, comparing
 * scene names only after SportSceneUtil normalizes them.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import androidx.annotation.Nullable;

public final class VoiceScoreScenePolicy {

    // Basketball keeps deltas up to 3; other scenes clamp to a single point
    public static int adjustScore(@Nullable String sportScene, int requestedDelta) {
        // A zero delta or one beyond ±3 is rejected as 0; otherwise +2 stays 2 in basketball but
        // becomes 1 elsewhere, and -3 becomes -1 outside basketball.
        if (requestedDelta == 0 || Math.abs(requestedDelta) > 3) {
            return 0;
        }
        if ("basketball".equals(SportSceneUtil.normalizeSportScene(sportScene))) {
            return requestedDelta;
        }
        return requestedDelta > 0 ? 1 : -1;
    }

    public static boolean isBasketball(@Nullable String sportScene) {
        return "basketball".equals(SportSceneUtil.normalizeSportScene(sportScene));
    }

    public static boolean isBasketballEnabled(@Nullable String sportScene, boolean tableTennisHandEnabled) {
        // True only when the flag is set and the scene normalizes to basketball.
        return tableTennisHandEnabled && isBasketball(sportScene);
    }

    public static boolean isBallSport(@Nullable String sportScene) {
        // Only basketball and football count here.
        String normalized = SportSceneUtil.normalizeSportScene(sportScene);
        return "basketball".equals(normalized)
                || "football".equals(normalized);
    }
}
