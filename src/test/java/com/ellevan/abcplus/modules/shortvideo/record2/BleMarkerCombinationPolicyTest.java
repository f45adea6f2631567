/*
 * Maps pairs of button press counts to marker commands: (1,1) gives a marker only, (1,2) and (4,3)
 * undo the score, and (1,3) or a zero count gives null.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class BleMarkerCombinationPolicyTest {

    @Test
    public void twoButtonPressCountsGiveTheMarkerCommand() {
        assertEquals(BleMarkerCommand.MARKER_ONLY, BleMarkerCombinationPolicy.resolveCommand(1, 1));
        assertEquals(BleMarkerCommand.UNDO_SCORE, BleMarkerCombinationPolicy.resolveCommand(1, 2));
        assertEquals(BleMarkerCommand.UNDO_SCORE, BleMarkerCombinationPolicy.resolveCommand(4, 3));
        // Combinations with no mapping give null rather than a default command.
        assertNull(BleMarkerCombinationPolicy.resolveCommand(1, 3));
        assertNull(BleMarkerCombinationPolicy.resolveCommand(0, 1));
    }
}
