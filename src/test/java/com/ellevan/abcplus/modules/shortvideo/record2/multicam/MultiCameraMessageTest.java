/*
 * Checks the JSON that MultiCameraMessage's static builders produce and how markers are parsed
 * back. It covers buildMarkerTrigger for a sub-camera origin and for any other origin,
 * buildSubMarker's event ids and press count, and parseMarkerBindings on either top-level fields
 * or a markerBindings array. Every call is a pure JSON build or parse, so the tests share no state
 * and need no call order.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The host / sub-camera messages: what the host sends for a marker, what a sub camera sends back, and how markers are read. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MultiCameraMessageTest {

    @Test
    public void hostMarkerTriggerAsksForASecondaryClipOnlyWhenTheMarkerCameFromASubCamera() throws Exception {
        // The stop delay is passed as -5 ms and comes back as 0, and the scoreboard object is
        // carried through unchanged.
        JSONObject fromSub = MultiCameraMessage.buildMarkerTrigger("1765000000000", 1765000000000L, "A4:C1", "红队",
                1765000012000L, 1, -5L, true, MultiCameraMessage.ORIGIN_SUB, new JSONObject().put("home", 3));
        assertEquals(MultiCameraMessage.SOURCE_MARKER_TRIGGER, fromSub.getString("source"));
        assertEquals("sub", fromSub.getString("markerOrigin"));
        assertTrue(fromSub.getBoolean("forceSecondaryClip"));
        assertEquals(0L, fromSub.getLong("stopDelayMs"));
        assertEquals(3, fromSub.getJSONObject("scoreboard").getInt("home"));

        // Any origin other than ORIGIN_SUB is reported as "host", and a null group name leaves the
        // groupName key out entirely.
        JSONObject fromHost = MultiCameraMessage.buildMarkerTrigger(null, 1L, "A4:C1", null, 2L, 2, 3000L, true, "other", null);
        assertEquals("host", fromHost.getString("markerOrigin"));
        assertFalse(fromHost.getBoolean("forceSecondaryClip"));
        assertFalse(fromHost.has("groupName"));
        // The two triggers differ in their timestamps and group, so their generated event ids must
        // differ too.
        assertNotEquals(fromSub.getString("eventId"), fromHost.getString("eventId"));
    }

    @Test
    public void subMarkerKeepsOneIdPerMarkerAndClampsItsPresses() throws Exception {
        // Two builds from identical arguments must yield the same eventId, so the id is derived
        // from the inputs rather than being random.
        JSONObject first = MultiCameraMessage.buildSubMarker(null, null, 2L, null, null, 5000L, 9, null);
        JSONObject again = MultiCameraMessage.buildSubMarker(null, null, 2L, null, null, 5000L, 9, null);
        assertEquals(first.getString("eventId"), again.getString("eventId"));
        assertEquals("sub", first.getString("cameraId"));
        assertEquals("副机位", first.getString("cameraName"));
        assertEquals("marker", first.getString("groupName"));
        // Nine presses come back as 4, so the press count is capped.
        assertEquals(4, first.getInt("clickTimes"));
        // Moving the marker time by only 1 ms (5000 to 5001) is enough to produce a different
        // eventId.
        assertNotEquals(first.getString("eventId"),
                MultiCameraMessage.buildSubMarker(null, null, 2L, null, null, 5001L, 9, null).getString("eventId"));
    }

    @Test
    public void markerBindingsAreReadFromTheMessageOrItsList() throws Exception {
        // With no markerBindings array, the binding is read from the message's own groupKey and
        // markerTimeMs fields, and such a binding is flagged markerOnly.
        ArrayList<SubCameraPreClipMeta.MarkerBinding> single = MultiCameraMessage.parseMarkerBindings(
                new JSONObject().put("groupKey", "A4:C1").put("groupName", "红队").put("markerTimeMs", 9000L).put("clickTimes", 3));
        assertEquals(1, single.size());
        assertEquals("A4:C1", single.get(0).markerGroupKey);
        assertTrue(single.get(0).markerOnly);
        // No group or no time: nothing to bind.
        assertTrue(MultiCameraMessage.parseMarkerBindings(new JSONObject().put("markerTimeMs", 9000L)).isEmpty());

        JSONArray list = new JSONArray()
                .put(new JSONObject().put("groupKey", "p1").put("markerTimeMs", 1000L).put("clickTimes", 3))
                .put(new JSONObject().put("markerGroupKey", "p2").put("markerTimeMs", 2000L).put("markerOnly", true));
        // Bindings in the array keep their list position as markerIndex, and either groupKey or
        // markerGroupKey names the group.
        ArrayList<SubCameraPreClipMeta.MarkerBinding> many = MultiCameraMessage.parseMarkerBindings(new JSONObject().put("markerBindings", list));
        assertEquals(2, many.size());
        assertEquals("p2", many.get(1).markerGroupKey);
        assertEquals(1, many.get(1).markerIndex);
        // An array entry without a markerOnly flag reads as false, unlike the top-level case
        // above.
        assertFalse(many.get(0).markerOnly);
        assertTrue(many.get(1).markerOnly);
    }
}
