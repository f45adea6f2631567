/*
 * Checks the static decision rules of KwsWatchdogPolicy: decide turns a started flag, a ready
 * flag, the current time, the start time, the last PCM time and the restart count into NONE,
 * RESTART or GIVE_UP. restartDelayMs gives the backoff, and shouldResetCounters says when a long
 * healthy run clears the counts. Every call here is static, so no state carries between tests.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ellevan.abcplus.modules.shortvideo.record2.asr.KwsWatchdogPolicy.Action;

import org.junit.Test;

public class KwsWatchdogPolicyTest {

    @Test
    public void nothingToWatchBeforeAStartOrWhenStopped() {
        // Not started gives NONE whatever the times. A zero start time gives NONE, and so does a
        // current time earlier than the start (500 < 1,000).
        assertEquals(Action.NONE, KwsWatchdogPolicy.decide(false, false, 50_000L, 1_000L, 0L, 0));
        assertEquals(Action.NONE, KwsWatchdogPolicy.decide(true, false, 50_000L, 0L, 0L, 0));
        assertEquals(Action.NONE, KwsWatchdogPolicy.decide(true, false, 500L, 1_000L, 0L, 0));
    }

    @Test
    public void startupAndPcmStallsRestartUntilTheLimit() {
        // Not ready 10 s after the start.
        assertEquals(Action.NONE, KwsWatchdogPolicy.decide(true, false, 10_999L, 1_000L, 0L, 0));
        // 11,000 − 1,000 = 10,000 ms reaches the startup limit exactly, so the bound is inclusive;
        // 10,999 is one millisecond short.
        assertEquals(Action.RESTART, KwsWatchdogPolicy.decide(true, false, 11_000L, 1_000L, 0L, 0));
        // Ready, but no PCM for 5 s; a PCM time from before the start counts as the start.
        assertEquals(Action.NONE, KwsWatchdogPolicy.decide(true, true, 9_000L, 5_000L, 4_999L, 0));
        // 10,000 − 5,000 = 5,000 ms without PCM is a stall. With 4 restarts done another is
        // allowed; with 5 the policy gives up.
        assertEquals(Action.RESTART, KwsWatchdogPolicy.decide(true, true, 10_000L, 1_000L, 5_000L, 4));
        assertEquals(Action.GIVE_UP, KwsWatchdogPolicy.decide(true, true, 10_000L, 1_000L, 5_000L, 5));
    }

    @Test
    public void backoffDoublesToItsCapAndHealthyRunsResetCounters() {
        assertEquals(1_000L, KwsWatchdogPolicy.restartDelayMs(0));
        // 0 restarts give 1,000 ms and 3 give 4,000 ms; by 9 the delay sits at the 30,000 ms cap.
        assertEquals(4_000L, KwsWatchdogPolicy.restartDelayMs(3));
        assertEquals(30_000L, KwsWatchdogPolicy.restartDelayMs(9));
        // 40,000 − 10,000 = 30,000 ms of healthy run resets the counters, and 39,999 is one
        // millisecond short. A last PCM time (9,000) before the start time blocks the reset.
        assertTrue(KwsWatchdogPolicy.shouldResetCounters(true, 40_000L, 10_000L, 12_000L));
        assertFalse(KwsWatchdogPolicy.shouldResetCounters(true, 39_999L, 10_000L, 12_000L));
        assertFalse(KwsWatchdogPolicy.shouldResetCounters(true, 40_000L, 10_000L, 9_000L));
    }
}
