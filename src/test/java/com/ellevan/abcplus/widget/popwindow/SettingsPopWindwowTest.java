/*
 * Builds a SettingsPopWindwow and taps its manual-marker switch twice. Each tap must flip the flag
 * read back through RecordFeatureFlags, update the CheckedTextView, and report ITEM_MANUAL_MARKER
 * to the item listener.
 */
package com.ellevan.abcplus.widget.popwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckedTextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.RecordFeatureFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsPopWindwowTest {

    @Test
    public void tappingASwitchFlipsTheStoredRecordingSetting() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicked = new ArrayList<>();
        SettingsPopWindwow pop = SettingsPopWindwow.builder()
                .tip("录制设置")
                .onShareItemClickLisener((position, view) -> clicked.add(position))
                .with(activity)
                .build();
        CheckedTextView manual = pop.getContentView().findViewById(R.id.ctv_manual_marker);
        // The flag is read through the activity, not from the view, and starts off in a fresh test
        // environment.
        assertFalse(RecordFeatureFlags.isManualMarkerModeEnabled(activity));

        manual.performClick();
        assertTrue(RecordFeatureFlags.isManualMarkerModeEnabled(activity));
        assertTrue(manual.isChecked());
        // A second tap turns the flag off again. The listener receives the same position for both
        // taps.
        manual.performClick();
        assertFalse(RecordFeatureFlags.isManualMarkerModeEnabled(activity));
        assertEquals(List.of(SettingsPopWindwow.ITEM_MANUAL_MARKER, SettingsPopWindwow.ITEM_MANUAL_MARKER), clicked);
    }
}
