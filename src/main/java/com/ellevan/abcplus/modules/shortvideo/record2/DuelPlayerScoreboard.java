/*
 * Maps saved players to score keys and display labels for a scoreboard, either per player or per
 * team. A player key is the player prefix plus a uid, and a team key is the group prefix plus rank
 * 1 or 2. Team keys are only expanded or resolved while isGrouped reports the active roster as
 * grouped; otherwise lookups fall back to per-player behaviour. Each method reloads the roster
 * through getActivePlayers, so results always follow the current saved players.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.Context;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;
import com.evratix.common.utils.SharePreferenceUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.ToIntFunction;

public final class DuelPlayerScoreboard {

    public static final String PLAYER_KEY_PREFIX = "roster_score_";

    /**
     * This prefix itself begins with PLAYER_KEY_PREFIX, so a group key also passes isPlayerKey.
     * Test isGroupKey first to tell the two apart.
     */
    public static final String GROUP_KEY_PREFIX = "roster_score_group:";

    public static String getScore(Context context, String key) {
        // Returns null when the key is absent, for example a team key while the roster is not
        // grouped.
        LinkedHashMap<String, String> keys = isGroupKey(key)
                ? buildGroupScoreMap(context)
                : buildPlayerNameMap(context);
        return keys.get(key);
    }

    public static LinkedHashMap<String, String> buildPlayerNameMap(Context context) {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        for (PlayerManager.Player player : getActivePlayers(context)) {
            names.put(playerKey(player), player.name.trim());
        }
        return names;
    }

    /**
     * 返回名字不为空的球员
     */
    public static List<PlayerManager.Player> getActivePlayers(Context context) {
        List<PlayerManager.Player> players = new ArrayList<>();
        if (context != null) {
            for (PlayerManager.Player player : PlayerManager.loadPlayers(context)) {
                if (player != null) {
                    String name = player.name;
                    if (name != null && !name.trim().isEmpty()) {
                        players.add(player);
                    }
                }
            }
        }
        return players;
    }

    public static LinkedHashMap<String, String> buildGroupScoreMap(Context context) {
        if (!isGrouped(context)) {
            return buildPlayerNameMap(context);
        }
        LinkedHashMap<String, String> groups = new LinkedHashMap<>();
        List<PlayerManager.Player> players = getActivePlayers(context);
        // 队名后依次拼接该队球员名字
        for (int rank = 1; rank <= 2; rank++) {
            // Example: home team "Lions" with rank-1 players " Ann " and "Bo" gives "Lions Ann
            // Bo". An empty team name leaves no leading space, because the separator is only added
            // after existing text.
            StringBuilder builder = new StringBuilder(getGroupName(context, rank));
            for (PlayerManager.Player player : players) {
                // Players whose rank is neither 1 nor 2 appear in no team label.
                if (player.rank != rank) {
                    continue;
                }
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(player.name.trim());
            }
            groups.put(groupKey(rank), builder.toString());
        }
        return groups;
    }

    public static String groupKey(int rank) {
        return GROUP_KEY_PREFIX + rank;
    }

    public static String getGroupName(Context context, int rank) {
        if (context == null) {
            // Without a context, fixed home and away labels are used instead of the saved team
            // names.
            return rank == 1 ? "主队" : "客队";
        }
        return rank == 1
                ? RecordTimeHelper.getHomeTeamName(context)
                : RecordTimeHelper.getAwayTeamName(context);
    }

    public static boolean isGrouped(Context context) {
        List<Integer> ranks = new ArrayList<>();
        for (PlayerManager.Player player : getActivePlayers(context)) {
            ranks.add(player.rank);
        }
        return RosterGrouping.isBalancedRoster(ranks);
    }

    public static boolean isDuelStyle(Context context) {
        return context != null
                && SharePreferenceUtils.getInterger(context, "sp_ble_scoreboard_style")
                == BleScoreboardRenderer.Style.DUEL.code
                && isGrouped(context);
    }

    public static boolean isGroupKey(String key) {
        return key != null && key.startsWith(GROUP_KEY_PREFIX);
    }

    public static boolean isPlayerKey(String key) {
        return key != null && key.startsWith(PLAYER_KEY_PREFIX);
    }

    /**
     * A team key in a grouped roster becomes the keys of each active player with that rank, and
     * this list is empty if no player has that rank. Any other key comes back as a one-item list.
     */
    public static List<String> expandKey(Context context, String key) {
        List<String> keys = new ArrayList<>();
        if (!isGroupKey(key) || !isGrouped(context)) {
            keys.add(key);
            return keys;
        }
        for (PlayerManager.Player player : getActivePlayers(context)) {
            if ((GROUP_KEY_PREFIX + player.rank).equals(key)) {
                keys.add(playerKey(player));
            }
        }
        return keys;
    }

    public static int sumScores(Context context, String key, ToIntFunction<String> scoreResolver) {
        int total = 0;
        for (String playerKey : expandKey(context, key)) {
            // Negative scores count as 0, so per-player scores of 3, -1 and 4 sum to 7.
            total += Math.max(0, scoreResolver.applyAsInt(playerKey));
        }
        return total;
    }

    public static String playerKey(PlayerManager.Player player) {
        return buildPlayerKey(player.uid);
    }

    public static String buildPlayerKey(String uid) {
        return PLAYER_KEY_PREFIX + uid;
    }

    /**
     * Unknown keys, and every key in an ungrouped roster, are returned unchanged.
     */
    public static String toGroupKey(Context context, String key) {
        if (isGrouped(context)) {
            for (PlayerManager.Player player : getActivePlayers(context)) {
                if (playerKey(player).equals(key)) {
                    return GROUP_KEY_PREFIX + player.rank;
                }
            }
        }
        return key;
    }
}
