/*
 * Holds one player's counters for a single game, with basketball and football fields side by side
 * plus a roster group number. The constructor sets only the name, so every count starts at zero.
 * @Keep stops code shrinking from removing or renaming the class and its fields.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import androidx.annotation.Keep;

/** 单个球员的比赛统计数据。 */
@Keep
public class BasketballPlayerStats {

    public String playerName;
    public String playerId;
    public String number;
    public int score;

    // 篮球基础统计
    public int fouls;
    public int blocks;
    public int rebounds;
    public int steals;
    public int assists;
    public int turnovers;
    public int dribbles;

    // 投篮
    public int shotAttempts;
    /**
     * BasketballStatColumn reads shotMade and shotAttempts both as the "made/attempts" pair and as
     * the divisor for field-goal percentage.
     */
    public int shotMade;

    // 三分、两分、罚球
    public int pt3Attempts;
    public int pt3Made;
    public int pt2Attempts;
    public int pt2Made;
    /**
     * Free throws keep only a made count, with no matching attempt counter.
     */
    public int pt1Made;

    // 足球数据
    public int footballShots;
    public int footballShotsOnTarget;
    public int corners;
    public int freeKicks;
    public int yellowCards;
    public int redCards;
    public int penalties;

    // 名单分组
    public int rosterGroup;

    public BasketballPlayerStats(String playerName) {
        this.playerName = playerName;
    }
}
