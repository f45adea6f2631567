/*
 * One stats-table column: its header, width in dp and per-player cell text.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

public interface PlayerStatColumn {
    String label();

    int widthDp();

    String format(BasketballPlayerStats stats);
}
