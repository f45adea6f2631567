/*
 * Checks how a scored key spreads to the other keys of the same team. The key is either a button's
 * address or a team placeholder such as p1 or p2, and the team is found from the two team names
 * and a map of button names kept in insertion order.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MixedScoreboardPolicyTest {

    /**
     * "Team A" and "TeamA" both count as team A, so the space is ignored; "红队" is team B.
     */
    private static Map<String, String> buttons() {
        Map<String, String> names = new LinkedHashMap<>();
        names.put("AA:01", "Team A");
        names.put("AA:02", "红队");
        names.put("AA:03", "TeamA");
        return names;
    }

    @Test
    public void aButtonPressReachesItsTeamPlaceholderAndEveryButtonOfThatTeam() {
        // The pressed key comes first, then the team's placeholder, then the team's other buttons
        // in map order.
        assertEquals(Arrays.asList("AA:01", "p1", "AA:03"),
                Arrays.asList(MixedScoreboardPolicy.collectMatchingKeys("AA:01", "TeamA", "红队", buttons()).toArray()));
        assertEquals(Arrays.asList("p2", "AA:02"),
                Arrays.asList(MixedScoreboardPolicy.collectMatchingKeys("p2", "TeamA", "红队", buttons()).toArray()));
        // A button whose name matches neither team only scores for itself.
        assertEquals(Arrays.asList("AA:02"),
                Arrays.asList(MixedScoreboardPolicy.collectMatchingKeys("AA:02", "TeamA", "", buttons()).toArray()));
    }

    @Test
    public void aPlaceholderResolvesToTheFirstButtonOfItsTeam() {
        // p1 resolves to AA:01, the first team-A button in map order; p2 stays itself when no
        // button is named 蓝队.
        assertEquals("AA:01", MixedScoreboardPolicy.resolveMatchedKey("p1", "TeamA", "红队", buttons()));
        assertEquals("p2", MixedScoreboardPolicy.resolveMatchedKey("p2", "TeamA", "蓝队", buttons()));
        assertEquals("AA:02", MixedScoreboardPolicy.resolveMatchedKey("AA:02", "TeamA", "蓝队", buttons()));
    }
}
