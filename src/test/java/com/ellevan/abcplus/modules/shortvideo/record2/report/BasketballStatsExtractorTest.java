/*
 * Feeds Chinese commentary sentences and a roster to
 * BasketballStatsExtractor.extractStatsFromText, then checks which players get which stats. Each
 * result is flattened to a string of score, two-pointers made and rebounds, keyed by player name.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import static org.junit.Assert.assertEquals;

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BasketballStatsExtractorTest {

    /**
     * Each player has an id, a name and a jersey number, here 7 and 9.
     */
    private static final List<PlayerManager.Player> roster = Arrays.asList(
            new PlayerManager.Player("p1", "王强", "7"), new PlayerManager.Player("p2", "刘洋", "9"));

    /**
     * Collectors.toMap throws on a duplicate key, so this also requires each player to appear at
     * most once in the result.
     */
    private static Map<String, String> read(String sentence) {
        return BasketballStatsExtractor.extractStatsFromText(sentence, roster).stream().collect(Collectors.toMap(
                p -> p.playerName, p -> p.score + "分" + p.pt2Made + "两分" + p.rebounds + "板"));
    }

    @Test
    public void eachClauseGivesItsOwnPlayerTheStat() {
        // A three-pointer gives its own clause's player 3 points and no two-pointer, while a
        // rebound in the next clause goes only to the player named there.
        assertEquals(Map.of("王强", "3分0两分0板", "刘洋", "0分0两分1板"), read("王强三分命中，刘洋篮板"));
        // A made layup counts the same as a made two-pointer: 2 points and one two-pointer made.
        assertEquals(Map.of("刘洋", "2分1两分0板", "王强", "2分1两分0板"), read("刘洋上篮命中，王强两分命中"));
    }

    @Test
    public void aNumberGoesToThePlayerWithThatWholeNumber() {
        List<PlayerManager.Player> players = Arrays.asList(
                new PlayerManager.Player("p1", "王强", "3"), new PlayerManager.Player("p2", "刘洋", "23"));
        // The number 23 goes to the player wearing 23, not the one wearing 3, even though "3"
        // appears inside "23".
        assertEquals(List.of("刘洋"), BasketballStatsExtractor.extractStatsFromText("看到23篮板", players).stream()
                .map(p -> p.playerName).collect(Collectors.toList()));
    }
}
