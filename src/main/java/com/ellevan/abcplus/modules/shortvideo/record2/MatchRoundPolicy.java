/*
 * Decides whether a match round is finished from the rule type, the target score and both sides'
 * scores. When it is, the result says to keep the scores on the last round of a group and to reset
 * them otherwise. Any rule type other than 1 or 2 never finishes.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

final class MatchRoundPolicy {
    public enum Completion {
        NONE,
        KEEP_SCORES,
        RESET_SCORES
    }

    public MatchRoundPolicy() {
    }

    public static Completion evaluateCompletion(long ruleType,
                                                long ruleScore,
                                                long advantageScore,
                                                int winnerScore,
                                                int loserScore,
                                                boolean advantageEnabled,
                                                boolean isLastInGroup) {
        // Inputs are clamped: the target is at least 1, the advantage cap is never below the
        // target, and scores are never below 0.
        long score = Math.max(1, ruleScore);
        long advantage = Math.max(score, advantageScore);
        int winner = Math.max(0, winnerScore);
        int loser = Math.max(0, loserScore);

        // Rule 1 is first to reach the target; the loser's score is ignored.
        if (ruleType == 1) {
            if (winner >= score) {
                return isLastInGroup ? Completion.KEEP_SCORES : Completion.RESET_SCORES;
            }
            return Completion.NONE;
        }

        if (ruleType == 2) {
            if (winner < score) {
                return Completion.NONE;
            }
            // Rule 2 with advantage on needs a two-point lead, unless the winner reaches the cap.
            // With target 11 and cap 15, 11-10 goes on, 12-10 ends and 15-14 ends.
            boolean scoreWinByTwo = !advantageEnabled || winner - loser >= 2 || winner >= advantage;
            if (scoreWinByTwo) {
                return isLastInGroup ? Completion.KEEP_SCORES : Completion.RESET_SCORES;
            }
            return Completion.NONE;
        }

        return Completion.NONE;
    }
}
