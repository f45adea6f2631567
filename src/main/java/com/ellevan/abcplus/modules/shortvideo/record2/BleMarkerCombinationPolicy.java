/*
 * Maps the press counts of two buttons to a combined command, or to null when the pair must be
 * handled as single clicks.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

final class BleMarkerCombinationPolicy {
    public BleMarkerCombinationPolicy() {
    }

    /**
     * (3,4) gives UNDO_SCORE, (1,1) gives MARKER_ONLY, (1,2) gives UNDO_SCORE, and (1,3) gives
     * null.
     */
    public static BleMarkerCommand resolveCommand(int countA, int countB) {
        if (countA >= 2 && countA <= 4 && countB >= 2 && countB <= 4) {
            return BleMarkerCommand.UNDO_SCORE;
        }
        if (!isValidCount(countA) || !isValidCount(countB)) {
            return null;
        }
        if (countA == 1 && countB == 1) {
            return BleMarkerCommand.MARKER_ONLY;
        }
        return BleMarkerCommand.UNDO_SCORE;
    }

    public static boolean isValidCount(int count) {
        return count == 1 || count == 2;
    }
}
