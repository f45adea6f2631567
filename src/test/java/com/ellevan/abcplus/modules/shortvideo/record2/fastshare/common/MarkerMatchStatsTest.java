package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common;

import static org.junit.Assert.assertEquals;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.report.BasketballPlayerStats;

import org.junit.Test;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class MarkerMatchStatsTest {

    private static RecordBean press(long time, String mac, int score) {
        RecordBean bean = new RecordBean(time, mac, 10, 1, 0, 0);
        bean.score = score;
        return bean;
    }

    @Test
    public void teamsTakeTheLatestScoreAndPlayersSumTheirPresses() {
        LinkedHashMap<String, List<RecordBean>> records = new LinkedHashMap<>();
        // Team totals come from the latest press by time, whatever the list order.
        records.put("p1", Arrays.asList(press(3000, "p1", 5), press(1000, "p1", 2)));
        records.put("p2", Arrays.asList(press(2000, "p2", 3)));
        // A roster player: the first press counts its whole score, later ones the rise, a stored
        // delta wins, and a marker-only press adds nothing.
        RecordBean first = press(1000, "roster_score_u1", 2);
        first.rosterGroup = 1;
        RecordBean three = press(2000, "roster_score_u1", 5);
        RecordBean delta = press(3000, "roster_score_u1", 9);
        delta.setScoreDelta(1);
        RecordBean marker = press(4000, "roster_score_u1", 9);
        marker.setMarkerOnly(true);
        records.put("roster_score_u1", Arrays.asList(delta, first, marker, three));

        MarkerMatchStats stats = MarkerMatchStats.Companion.fromRecords(records, "basketball");

        // 5 from p1's latest press, plus the player's latest score 9 on side 1.
        assertEquals(14, stats.getHomeScore());
        assertEquals(3, stats.getAwayScore());
        BasketballPlayerStats player = stats.getPlayers().get(0);
        assertEquals("u1", player.playerId);
        assertEquals(2 + 3 + 1, player.score);
        assertEquals(1, player.pt2Made);
        assertEquals(1, player.pt3Made);
        assertEquals(1, player.pt1Made);
    }
}
