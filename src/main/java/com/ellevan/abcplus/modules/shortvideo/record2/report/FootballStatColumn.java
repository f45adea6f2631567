/*
 * Table columns for football player stats. Each pairs a Chinese header with the
 * BasketballPlayerStats field it prints, since that shared stats type carries the football
 * counters too.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

public enum FootballStatColumn implements PlayerStatColumn {
    POINTS("得分"),
    SHOTS("射门"),
    ASSISTS("助攻"),
    STEALS("抢断"),
    FOULS("犯规"),
    TURNOVERS("失误"),
    SHOTS_ON_TARGET("射正"),
    PENALTIES("点球"),
    CORNERS("角球"),
    DRIBBLES("过人"),
    RED_CARDS("红牌"),
    YELLOW_CARDS("黄牌"),
    FREE_KICKS("任意球");

    public final String displayName;

    FootballStatColumn(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String label() {
        return displayName;
    }

    @Override
    public int widthDp() {
        // Every football column has the same fixed width.
        return 64;
    }

    @Override
    public String format(BasketballPlayerStats stats) {
        // POINTS reads the shared score field, and every other constant reads its own counter.
        // Each constant has a case, so the default throws only for a constant added without one.
        switch (this) {
            case POINTS: return String.valueOf(stats.score);
            case SHOTS: return String.valueOf(stats.footballShots);
            case ASSISTS: return String.valueOf(stats.assists);
            case STEALS: return String.valueOf(stats.steals);
            case FOULS: return String.valueOf(stats.fouls);
            case TURNOVERS: return String.valueOf(stats.turnovers);
            case SHOTS_ON_TARGET: return String.valueOf(stats.footballShotsOnTarget);
            case PENALTIES: return String.valueOf(stats.penalties);
            case CORNERS: return String.valueOf(stats.corners);
            case DRIBBLES: return String.valueOf(stats.dribbles);
            case RED_CARDS: return String.valueOf(stats.redCards);
            case YELLOW_CARDS: return String.valueOf(stats.yellowCards);
            case FREE_KICKS: return String.valueOf(stats.freeKicks);
            default: throw new IllegalStateException(name());
        }
    }
}
