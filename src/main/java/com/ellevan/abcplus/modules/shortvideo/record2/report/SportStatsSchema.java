package com.ellevan.abcplus.modules.shortvideo.record2.report;

import com.ellevan.abcplus.modules.shortvideo.record2.SportSceneUtil;

/**
 * Sport-aware player stat schema.
 */
public final class SportStatsSchema {

    /**
     * Returns the ordered stat columns for the given sport scene.
     * Returns an empty array for unsupported scenes.
     */
    public static PlayerStatColumn[] getColumnsForSport(String sportScene) {
        String scene = SportSceneUtil.normalizeSportScene(sportScene);
        // Only exact normalized matches get columns; enum values() returns a fresh array each
        // call, so callers may modify it.
        if ("basketball".equals(scene)) {
            return BasketballStatColumn.values();
        }
        if ("football".equals(scene)) {
            return FootballStatColumn.values();
        }
        return new PlayerStatColumn[0];
    }
}
