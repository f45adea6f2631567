/*
 * Checks when a round ends, given the rule type, target score, advantage cap, the two scores, the
 * advantage flag and whether this is the last round.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;

import com.ellevan.abcplus.modules.shortvideo.record2.MatchRoundPolicy.Completion;

import org.junit.Test;

public class MatchRoundPolicyTest {

    @Test
    public void firstToScoreEndsTheRoundAndOnlyTheLastRoundKeepsScores() {
        assertEquals(Completion.NONE, MatchRoundPolicy.evaluateCompletion(1, 11, 0, 10, 10, true, false));
        // Type 1 ends at 11 even with a one-point lead; since this is not the last round, scores
        // reset.
        assertEquals(Completion.RESET_SCORES, MatchRoundPolicy.evaluateCompletion(1, 11, 0, 11, 10, true, false));
        assertEquals(Completion.KEEP_SCORES, MatchRoundPolicy.evaluateCompletion(1, 11, 0, 11, 10, true, true));
    }

    @Test
    public void winByTwoWaitsForTheLeadUntilTheAdvantageCap() {
        // Type 2 at 11–10 with advantage on waits for a two-point lead.
        assertEquals(Completion.NONE, MatchRoundPolicy.evaluateCompletion(2, 11, 15, 11, 10, true, false));
        assertEquals(Completion.RESET_SCORES, MatchRoundPolicy.evaluateCompletion(2, 11, 15, 12, 10, true, false));
        // At 15–14 the cap of 15 is reached, so the round ends without a two-point lead.
        assertEquals(Completion.RESET_SCORES, MatchRoundPolicy.evaluateCompletion(2, 11, 15, 15, 14, true, false));
        // With advantage off, reaching the score is enough.
        assertEquals(Completion.KEEP_SCORES, MatchRoundPolicy.evaluateCompletion(2, 11, 15, 11, 10, false, true));
    }

    @Test
    public void unknownRuleTypeNeverEndsARound() {
        // Type 3 returns NONE even with 99 points against a target of 1.
        assertEquals(Completion.NONE, MatchRoundPolicy.evaluateCompletion(3, 1, 1, 99, 0, false, true));
    }
}
