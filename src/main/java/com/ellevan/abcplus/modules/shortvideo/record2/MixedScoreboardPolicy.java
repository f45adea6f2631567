/*
 * Links the placeholder players "p1"/"p2" to real device ids by comparing names taken from a map
 * of id to display name. Names compare equal after all whitespace is removed. collectMatchingKeys
 * gathers every id that stands for the same player as a target id. resolveMatchedKey turns a
 * placeholder into the first real id whose name matches.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class MixedScoreboardPolicy {

    public MixedScoreboardPolicy() {
    }

    public static boolean isPlaceholderId(String id) {
        return "p1".equals(id) || "p2".equals(id);
    }

    public static String normalizeName(String name) {
        // Removes all whitespace, inner spaces included, so "Li Lei" and "LiLei " match; null
        // becomes "".
        return name == null ? "" : name.replaceAll("\\s+", "").trim();
    }

    public static boolean namesMatch(String left, String right) {
        String normalizedLeft = normalizeName(left);
        // An empty name never matches, so unnamed players are never linked to each other.
        if (normalizedLeft.isEmpty()) {
            return false;
        }
        return normalizedLeft.equals(normalizeName(right));
    }

    public static Set<String> collectMatchingKeys(String targetId,
                                                  String p1Name,
                                                  String p2Name,
                                                  Map<String, String> nameMap) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        keys.add(targetId);

        // A real id is first mapped to p1 or p2 through its own name. If neither name matches,
        // only the target id is returned.
        String resolvedPlaceholder = targetId;
        if (!isPlaceholderId(resolvedPlaceholder)) {
            String mapped = nameMap.get(resolvedPlaceholder);
            if (namesMatch(p1Name, mapped)) {
                resolvedPlaceholder = "p1";
            } else if (namesMatch(p2Name, mapped)) {
                resolvedPlaceholder = "p2";
            } else {
                resolvedPlaceholder = null;
            }
        }

        if (resolvedPlaceholder == null) {
            return keys;
        }

        keys.add(resolvedPlaceholder);
        String targetName = "p1".equals(resolvedPlaceholder) ? p1Name : p2Name;
        // Every id whose name matches that placeholder's name is then added, in first-insertion
        // order with no repeats. Target "AA" with map {AA: Tom, BB: Tom} and p1Name "Tom" gives
        // [AA, p1, BB].
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            if (namesMatch(targetName, entry.getValue())) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    /**
     * A non-placeholder id is returned unchanged. A placeholder falls back to itself when no name
     * matches, and when several ids share the name, the map's iteration order picks one.
     */
    public static String resolveMatchedKey(String targetId,
                                           String p1Name,
                                           String p2Name,
                                           Map<String, String> nameMap) {
        if (!isPlaceholderId(targetId)) {
            return targetId;
        }
        String targetName = "p1".equals(targetId) ? p1Name : p2Name;
        for (Map.Entry<String, String> entry : nameMap.entrySet()) {
            if (namesMatch(targetName, entry.getValue())) {
                return entry.getKey();
            }
        }
        return targetId;
    }
}
