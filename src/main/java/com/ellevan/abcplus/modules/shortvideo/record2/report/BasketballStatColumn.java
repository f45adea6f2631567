/*
 * Enumerates the columns of a basketball player stats table, each carrying a Chinese label, an
 * English abbreviation and a width in dp. Through PlayerStatColumn, a table can ask each column
 * for its label, its width and the cell text for a BasketballPlayerStats. The shot columns show
 * made/attempts counts, and the percentage columns are derived from those same counts.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import java.util.Locale;

/** 篮球数据列，构造参数 = 中文标签 / 英文缩写 / 列宽 dp。 */
public enum BasketballStatColumn implements PlayerStatColumn {
    POINTS("得分", "PTS", 56),
    FIELD_GOALS("投篮", "FGM/A", 92),
    FIELD_GOAL_PERCENT("命中率", "FG%", 64),
    THREE_POINTERS("三分", "3PM/A", 92),
    THREE_POINT_PERCENT("三分率", "3P%", 64),
    REBOUNDS("篮板", "REB", 56),
    BLOCKS("盖帽", "BLK", 56),
    STEALS("抢断", "STL", 56),
    FOULS("犯规", "PF", 56),
    TURNOVERS("失误", "TO", 56);

    public final String cnLabel;
    public final String abbr;
    public final int width;

    BasketballStatColumn(String cnLabel, String abbr, int width) {
        this.cnLabel = cnLabel;
        this.abbr = abbr;
        this.width = width;
    }

    @Override public String label() { return cnLabel; }

    @Override public int widthDp() { return width; }

    /**
     * Only the two made/attempts columns get a second header line that spells out the
     * made-then-attempts order.
     */
    public String headerText() {
        return (this == FIELD_GOALS || this == THREE_POINTERS)
                ? cnLabel + "\n命中/出手" : cnLabel;
    }

    @Override
    public String format(BasketballPlayerStats stats) {
        switch (this) {
            case POINTS: return String.valueOf(stats.score);
            // Made comes before attempts, so 3 makes on 7 shots shows as "3/7".
            case FIELD_GOALS: return stats.shotMade + "/" + stats.shotAttempts;
            case FIELD_GOAL_PERCENT: return formatPercent(stats.shotMade, stats.shotAttempts);
            case THREE_POINTERS: return stats.pt3Made + "/" + stats.pt3Attempts;
            case THREE_POINT_PERCENT: return formatPercent(stats.pt3Made, stats.pt3Attempts);
            case REBOUNDS: return String.valueOf(stats.rebounds);
            case BLOCKS: return String.valueOf(stats.blocks);
            case STEALS: return String.valueOf(stats.steals);
            case FOULS: return String.valueOf(stats.fouls);
            case TURNOVERS: return String.valueOf(stats.turnovers);
            // Every constant has a case above, so this branch is reached only if a constant is
            // added without a matching case.
            default: throw new IllegalStateException(name());
        }
    }

    /** 百分比格式化：分母为 0 时返回"—"，否则 "%.1f%%"。 */
    public static String formatPercent(int made, int attempts) {
        // Zero attempts returns a dash instead of dividing by zero. Otherwise 100.0 forces
        // floating-point division, so 3 of 7 gives 42.857…, shown as "42.9%". Locale.CHINA keeps
        // "." as the decimal separator.
        return attempts == 0 ? "—" : String.format(Locale.CHINA, "%.1f%%", made * 100.0 / attempts);
    }
}
