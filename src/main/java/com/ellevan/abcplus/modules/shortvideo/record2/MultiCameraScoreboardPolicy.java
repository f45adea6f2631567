/*
 * Assigns incoming scoreboard entries to the home and away roles and chooses which ids stand for
 * those roles. resolveEntries picks home by the name "home", then by id "p1", then as the first
 * unused entry that is not flagged. Away is picked the same way with "away" and "p2", and the
 * other entries follow with no role. orderKnownIds and pickPlaceholders build a two-id roster.
 * resolveDisplayName turns a resolved entry's role into the roster id shown, and resolveRoleId
 * turns it into the placeholder id.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class MultiCameraScoreboardPolicy {

    public static final String HOME = "home";
    public static final String AWAY = "away";

    public MultiCameraScoreboardPolicy() {
    }

    public static final class IncomingEntry {
        public final String id;
        public final String name;
        public final boolean flagged;

        public IncomingEntry(String id, String name, boolean flagged) {
            // A null id becomes "", so lookups by id never see null. The name may stay null, and
            // indexOfName then simply finds no match.
            this.id = id == null ? "" : id;
            this.name = name;
            this.flagged = flagged;
        }
    }

    public static final class ResolvedIncomingEntry {
        /**
         * The index points into the input list; role is HOME, AWAY or null.
         */
        public final int index;
        public final String id;
        public final String role;

        public ResolvedIncomingEntry(int index, String id, String role) {
            this.index = index;
            this.id = id;
            this.role = role;
        }
    }

    public static boolean isPlaceholderId(String id) {
        return "p1".equals(id) || "p2".equals(id);
    }

    /**
     * Returns the first match or -1. The name argument must not be null, because equals is called
     * on it.
     */
    public static int indexOfName(List<IncomingEntry> entries, String name) {
        for (int i = 0; i < entries.size(); i++) {
            if (name.equals(entries.get(i).name)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfId(List<IncomingEntry> entries, String id) {
        for (int i = 0; i < entries.size(); i++) {
            if (id.equals(entries.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only this fallback pick skips flagged entries; resolveEntries still lists them among the
     * role-less rest.
     */
    public static int firstUnusedIndex(List<IncomingEntry> entries, Set<Integer> used) {
        for (int i = 0; i < entries.size(); i++) {
            IncomingEntry e = entries.get(i);
            if (used.contains(i) || e.flagged) {
                continue;
            }
            return i;
        }
        return -1;
    }

    public static List<ResolvedIncomingEntry> resolveEntries(List<IncomingEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return Collections.emptyList();
        }
        // A match by name takes precedence over a match by placeholder id.
        int homeByName = indexOfName(entries, HOME);
        int awayByName = indexOfName(entries, AWAY);
        int homeIdx = homeByName >= 0 ? homeByName : indexOfId(entries, "p1");
        int awayIdx = awayByName >= 0 ? awayByName : indexOfId(entries, "p2");

        Set<Integer> used = new LinkedHashSet<>();
        if (homeIdx >= 0) {
            used.add(homeIdx);
        }
        // If one entry is both home by name and away by id "p2", it is marked used once but
        // appears twice in the output, once for each role.
        if (awayIdx >= 0 && awayIdx != homeIdx) {
            used.add(awayIdx);
        }
        // Fallback example: for entries [A, B flagged, C] with no names or placeholder ids, home
        // is A, away is C and B follows with no role.
        if (homeIdx < 0) {
            int next = firstUnusedIndex(entries, used);
            if (next >= 0) {
                homeIdx = next;
                used.add(next);
            }
        }
        if (awayIdx < 0) {
            int next = firstUnusedIndex(entries, used);
            if (next >= 0) {
                awayIdx = next;
                used.add(next);
            }
        }

        List<ResolvedIncomingEntry> out = new ArrayList<>();
        if (homeIdx >= 0) {
            out.add(new ResolvedIncomingEntry(homeIdx, entries.get(homeIdx).id, HOME));
        }
        if (awayIdx >= 0) {
            out.add(new ResolvedIncomingEntry(awayIdx, entries.get(awayIdx).id, AWAY));
        }
        for (int i = 0; i < entries.size(); i++) {
            if (used.contains(i)) {
                continue;
            }
            IncomingEntry e = entries.get(i);
            String id = e.id;
            // Once home was found by name, an entry with id "p1" is left out of the rest; the same
            // holds for "p2" when away was found by name.
            if (homeByName >= 0 && "p1".equals(id)) {
                continue;
            }
            if (awayByName >= 0 && "p2".equals(id)) {
                continue;
            }
            out.add(new ResolvedIncomingEntry(i, id, null));
        }
        return out;
    }

    /**
     * Collects the preferred ids that are real, meaning not p1/p2, and are in known, keeping
     * preferred order. If there are none, it returns a copy of preferredIds as is. Otherwise those
     * known ids lead, followed by the other preferred ids apart from those the check below skips.
     */
    public static List<String> orderKnownIds(List<String> preferredIds, Set<String> known) {
        if (preferredIds == null || preferredIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> placeholders = new ArrayList<>();
        if (known != null && !known.isEmpty()) {
            for (String id : preferredIds) {
                if (isPlaceholderId(id) || !known.contains(id)) {
                    continue;
                }
                placeholders.add(id);
            }
        }
        if (placeholders.isEmpty()) {
            return new ArrayList<>(preferredIds);
        }
        // The set keeps each id once, so known ids are not repeated when the preferred list is
        // walked again.
        LinkedHashSet<String> ordered = new LinkedHashSet<>(placeholders);
        for (String id : preferredIds) {
            if ("p1".equals(id) || "p2".equals(id) && placeholders.size() >= 2) {
                continue;
            }
            ordered.add(id);
        }
        return new ArrayList<>(ordered);
    }

    /**
     * Returns ["p1","p2"] when placeholders are requested or no ids are given. Otherwise it
     * returns the first two ids, with "p2" filling the second slot: ["AA"] gives ["AA","p2"].
     */
    public static List<String> pickPlaceholders(boolean usePlaceholders, List<String> orderedKnownIds) {
        if (usePlaceholders || orderedKnownIds == null || orderedKnownIds.isEmpty()) {
            ArrayList<String> placeholders = new ArrayList<>(2);
            placeholders.add("p1");
            placeholders.add("p2");
            return placeholders;
        }
        ArrayList<String> rosterIds = new ArrayList<>(2);
        rosterIds.add(orderedKnownIds.get(0));
        rosterIds.add(orderedKnownIds.size() >= 2 ? orderedKnownIds.get(1) : "p2");
        return rosterIds;
    }

    /**
     * Home shows roster[0] and away shows roster[1] when those slots exist; anything else shows
     * its own id, and null gives "".
     */
    public static String resolveDisplayName(ResolvedIncomingEntry resolved, List<String> rosterIds) {
        if (resolved == null) {
            return "";
        }
        if (HOME.equals(resolved.role) && rosterIds != null && !rosterIds.isEmpty()) {
            return rosterIds.get(0);
        }
        if (AWAY.equals(resolved.role) && rosterIds != null && rosterIds.size() > 1) {
            return rosterIds.get(1);
        }
        return resolved.id;
    }

    /**
     * Home maps to "p1" and away to "p2". An entry with no role keeps its own id, and a null id
     * gives "".
     */
    public static String resolveRoleId(String fallbackId, String role) {
        if (HOME.equals(role)) {
            return "p1";
        }
        if (AWAY.equals(role)) {
            return "p2";
        }
        return fallbackId == null ? "" : fallbackId;
    }
}
