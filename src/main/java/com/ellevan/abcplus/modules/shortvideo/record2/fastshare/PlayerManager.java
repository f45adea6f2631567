/*
 * Keeps a player roster as JSON in an MMKV store and copies older data from the shared-preferences
 * helper once. loadPlayers runs that migration, parses the JSON with Gson and normalizes the
 * result. savePlayers normalizes, may reset ranks, writes the JSON and sets the migration flag, so
 * legacy data can no longer be copied over it. findPlayerByName matches free text against each
 * player's name, number, number plus "号" and aliases, and keeps the player with the longest
 * matching name. Every comparison goes through normalizeName, which strips whitespace and
 * punctuation.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare;

import android.content.Context;
import android.text.TextUtils;

import com.ellevan.abcplus.modules.shortvideo.record2.RosterGrouping;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;
import com.evratix.common.utils.SharePreferenceUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 球员库（MMKV 持久化，首次读取时迁移旧版 SharedPreferences 数据）。
 */
public class PlayerManager {
    public static final String STORE_ID = "record_players";
    public static final String PLAYERS_KEY = "players_v2";
    public static final String LEGACY_PLAYERS_KEY = "stat_players";
    public static final String HIGHLIGHT_PREFIX = "player_highlight_";
    public static final String MIGRATED_FLAG_KEY = "players_migrated_from_common";

    /**
     * Each call opens the store by its id in single-process mode.
     */
    public static MMKV store() {
        return MMKV.mmkvWithID(STORE_ID, MMKV.SINGLE_PROCESS_MODE);
    }

    public static List<Player> loadPlayers(Context context) {
        if (context == null) {
            return new ArrayList<>();
        }
        // Migration runs before the read, so the first load already sees any copied legacy JSON.
        migrateFromLegacy(context);
        String raw = store().decodeString(PLAYERS_KEY, null);
        if (raw == null || raw.isEmpty()) {
            return new ArrayList<>();
        }
        Gson gson = new Gson();
        Type type = new TypeToken<List<Player>>() {}.getType();
        // A null parse result becomes an empty list through normalizePlayers.
        List<Player> list = gson.fromJson(raw, type);
        return normalizePlayers(list);
    }

    public static void savePlayers(Context context, List<Player> players) {
        if (context == null) {
            return;
        }
        List<Player> normalized = normalizePlayers(players);
        // Ranks are collected after normalization, so blank players dropped there take no part in
        // the balance check.
        List<Integer> jerseys = new ArrayList<>();
        for (Player p : normalized) {
            jerseys.add(p.rank);
        }
        // When RosterGrouping.isBalancedRoster rejects the list of rank values, every player's rank is
        // reset to 0 before saving.
        if (!RosterGrouping.isBalancedRoster(jerseys)) {
            for (Player p : normalized) {
                p.rank = 0;
            }
        }
        String json = new Gson().toJson(normalized);
        store().encode(PLAYERS_KEY, json);
        // The flag is set on every save, so a later load never replaces saved data with legacy
        // data.
        store().encode(MIGRATED_FLAG_KEY, true);
    }

    /**
     * 从文本中匹配球员，取匹配到的最长名字对应的球员。
     */
    public static Player findPlayerByName(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return null;
        }
        // Text and names are normalized the same way; for example, text "10号进球" becomes "10进球",
        // which contains a player number "10".
        String source = normalizeName(text);
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        Player matched = null;
        int bestLength = 0;
        for (Player player : loadPlayers(context)) {
            if (player == null) {
                continue;
            }
            for (String name : collectNames(player)) {
                String normalizedName = normalizeName(name);
                // Strict > keeps the first player found when lengths tie, and a name that
                // normalizes to empty (length 0) never matches.
                if (normalizedName.length() > bestLength && source.contains(normalizedName)) {
                    bestLength = normalizedName.length();
                    matched = player;
                }
            }
        }
        return matched;
    }

    public static String highlightKey(Player player) {
        // A null player gets the same key as a player whose uid or name normalizes to empty.
        if (player == null) {
            return HIGHLIGHT_PREFIX + "unknown";
        }
        // The key uses uid and falls back to name when uid is empty. An empty normalized result becomes
        // "unknown".
        String base = TextUtils.isEmpty(player.uid) ? player.name : player.uid;
        String normalized = normalizeName(base);
        if (TextUtils.isEmpty(normalized)) {
            normalized = "unknown";
        }
        return HIGHLIGHT_PREFIX + normalized;
    }

    public static String buildHighlightTitle(Player player) {
        if (player == null || TextUtils.isEmpty(player.name)) {
            return "球员集锦";
        }
        // Only the name is trimmed; for example, name " Lee " gives "Lee集锦".
        return player.name.trim() + "集锦";
    }

    public static List<String> collectNames(Player player) {
        ArrayList<String> names = new ArrayList<>();
        if (player == null) {
            return names;
        }
        // Candidate order is name, number, number plus "号", then aliases; addUniqueName trims each
        // one and skips empty values and duplicates.
        addUniqueName(names, player.name);
        addUniqueName(names, player.number);
        if (!TextUtils.isEmpty(player.number)) {
            addUniqueName(names, player.number + "号");
        }
        if (player.aliases != null) {
            for (String alias : player.aliases) {
                addUniqueName(names, alias);
            }
        }
        return names;
    }

    public static void addUniqueName(List<String> names, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        String trimmed = value.trim();
        if (trimmed.length() == 0 || names.contains(trimmed)) {
            return;
        }
        names.add(trimmed);
    }

    public static String normalizeName(String value) {
        if (value == null) {
            return "";
        }
        // Strips whitespace, ASCII and full-width punctuation, '#' and '号'; for example, "#10号"
        // becomes "10".
        return value.replaceAll("[\\s,，。.!！?？:：;；、#号]+", "").trim();
    }

    public static void migrateFromLegacy(Context context) {
        MMKV store = store();
        if (store.decodeBool(MIGRATED_FLAG_KEY, false)) {
            return;
        }
        // Data already in the new store wins: the flag is set and the legacy value is never read.
        if (!TextUtils.isEmpty(store.decodeString(PLAYERS_KEY, null))) {
            store.encode(MIGRATED_FLAG_KEY, true);
            return;
        }
        String legacy = SharePreferenceUtils.getString(context, LEGACY_PLAYERS_KEY);
        if (!TextUtils.isEmpty(legacy)) {
            store.encode(PLAYERS_KEY, legacy);
        }
        // The flag is set even when there is no legacy data, so the migration check does its work
        // only once.
        store.encode(MIGRATED_FLAG_KEY, true);
    }

    public static List<Player> normalizePlayers(List<Player> source) {
        ArrayList<Player> result = new ArrayList<>();
        if (source == null) {
            return result;
        }
        for (Player p : source) {
            if (p == null || isBlank(p)) {
                continue;
            }
            p.name = p.name == null ? "" : p.name.trim();
            p.number = p.number == null ? "" : p.number.trim();
            if (TextUtils.isEmpty(p.uid)) {
                // Players without a uid get one from System.nanoTime().
                p.uid = String.valueOf(System.nanoTime());
            }
            if (p.aliases == null) {
                p.aliases = new ArrayList<>();
            } else {
                // Aliases are re-joined with "、" and split again, so an alias that contains
                // separators becomes several names, trimmed and deduplicated; for example, ["a,b",
                // "b"] becomes "a,b、b" and then ["a", "b"].
                p.aliases = splitNames(p.joinAliases());
            }
            result.add(p);
        }
        return result;
    }

    /**
     * A player is blank when name, number and aliases are all empty and every field from f through
     * t is zero; rank is not checked, so a player with only a rank is dropped.
     */
    public static boolean isBlank(Player p) {
        return p == null
                || (TextUtils.isEmpty(p.name)
                && TextUtils.isEmpty(p.number)
                && (p.aliases == null || p.aliases.isEmpty())
                && !hasStats(p));
    }

    public static boolean hasStats(Player p) {
        if (p == null) {
            return false;
        }
        return p.f != 0
                || p.g != 0
                || p.h != 0
                || p.i != 0
                || p.j != 0
                || p.k != 0
                || p.l != 0
                || p.m != 0
                || p.n != 0
                || p.o != 0
                || p.p != 0
                || p.q != 0
                || p.r != 0
                || p.s != 0
                || p.t != 0;
    }

    public static List<String> splitNames(String text) {
        ArrayList<String> names = new ArrayList<>();
        if (text == null || text.trim().isEmpty()) {
            return names;
        }
        // Splits on ASCII and full-width commas, '、', semicolons and whitespace; the set keeps
        // only the first occurrence of each name, in original order.
        String[] parts = text.split("[,，、;；\\s]+");
        Set<String> existing = new LinkedHashSet<>();
        for (String part : parts) {
            if (part == null) {
                continue;
            }
            String t = part.trim();
            if (t.isEmpty() || existing.contains(t)) {
                continue;
            }
            existing.add(t);
            names.add(t);
        }
        return names;
    }

    /**
     * Unlike isBlank, aliases do not count as data here.
     */
    public static boolean hasAnyData(Player p) {
        return p != null
                && (!TextUtils.isEmpty(p.name)
                || !TextUtils.isEmpty(p.number)
                || hasStats(p));
    }

    /**
     * Gson maps these public fields directly, so the field names are the JSON keys stored under
     * PLAYERS_KEY; rank and f through t default to 0.
     */
    public static class Player {
        public String uid;
        public String name;
        public String number;
        public List<String> aliases = new ArrayList<>();
        public int rank = 0;
        public int f = 0;
        public int g = 0;
        public int h = 0;
        public int i = 0;
        public int j = 0;
        public int k = 0;
        public int l = 0;
        public int m = 0;
        public int n = 0;
        public int o = 0;
        public int p = 0;
        public int q = 0;
        public int r = 0;
        public int s = 0;
        public int t = 0;

        public Player(String uid, String name, String number) {
            this.uid = uid;
            this.name = name;
            this.number = number;
        }

        /**
         * Joins the non-blank aliases, trimmed, with "、", and returns an empty string when there
         * are none.
         */
        public String joinAliases() {
            if (aliases == null || aliases.isEmpty()) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (String name : aliases) {
                if (name == null || name.trim().isEmpty()) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(name.trim());
            }
            return sb.toString();
        }
    }
}
