/*
 * Checks and shuffles player rosters meant for two equal groups. Both methods apply the same size
 * rule: more than four players and an even count.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 球员分组校验：人数需大于4且为偶数，分成人数相等的两组。
 */
public final class RosterGrouping {

    /** true 表示可以分成人数相等的两组 */
    public static boolean isBalancedRoster(List<Integer> slots) {
        // For example, 6 passes, while 4 and 7 fail.
        if (slots.size() <= 4 || slots.size() % 2 != 0) {
            return false;
        }

        int groupA = 0;
        int groupB = 0;
        for (Integer slot : slots) {
            // Any slot other than 1 or 2, null included, rejects the whole roster.
            if (Integer.valueOf(1).equals(slot)) {
                groupA++;
            } else if (Integer.valueOf(2).equals(slot)) {
                groupB++;
            } else {
                return false;
            }
        }

        return groupA == groupB;
    }

    /** 返回随机打乱顺序的名单副本，不破坏原名单 */
    public static <T> List<T> shuffleRoster(List<T> items, Random random) {
        if (items.size() <= 4 || items.size() % 2 != 0) {
            throw new IllegalArgumentException("球员人数必须大于4且为偶数才能分组");
        }

        // Shuffles a copy, and the caller supplies the Random, so a seeded generator gives
        // repeatable orders.
        List<T> shuffled = new ArrayList<>(items);
        Collections.shuffle(shuffled, random);
        return shuffled;
    }
}
