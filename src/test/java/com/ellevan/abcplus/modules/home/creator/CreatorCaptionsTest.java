/*
 * Checks that CreatorCaptions.writeAss turns caption lines into an ASS subtitle file for a segment
 * starting 5 s into the source: the header carries the frame size, the colour is reordered, times
 * are shifted, lines ending before the start are dropped and newlines become \N. assTime is also
 * checked to format hours.
 */
package com.ellevan.abcplus.modules.home.creator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CreatorCaptionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void captionsAreShiftedToTheSegmentAndEarlierOnesDropped() throws Exception {
        File ass = new File(folder.getRoot(), "sub.ass");
        List<JSONObject> lines = Arrays.asList(
                new JSONObject().put("text", "开场").put("start", 0).put("dur", 2),
                new JSONObject().put("text", "三分命中").put("start", 4).put("dur", 2.5),
                new JSONObject().put("text", "反超比分\n领先").put("start", 70).put("dur", 1));
        // With the segment starting at 5.0, the 0–2 s line ends before the start and is dropped.
        // The 4 s line lasting 2.5 s ends at 6.5, so it becomes 0 to 1.5. The 70 s line becomes 65
        // s, written as 0:01:05.00.
        CreatorCaptions.INSTANCE.writeAss(new JSONObject().put("color", "#FFCC00"), lines, 1920, 1080, ass, 5.0);
        String text = new String(Files.readAllBytes(ass.toPath()), "UTF-8");
        assertTrue(text.contains("PlayResX: 1920\nPlayResY: 1080"));
        // #FFCC00 written in ASS alpha-blue-green-red order is &H0000CCFF.
        assertTrue(text.contains(",&H0000CCFF,"));
        assertTrue(!text.contains("开场"));
        assertTrue(text.contains("Dialogue: 0,0:00:00.00,0:00:01.50,Default,三分命中"));
        assertTrue(text.contains("Dialogue: 0,0:01:05.00,0:01:06.00,Default,反超比分\\N领先"));
        // 3661.25 s is 1 h, 1 min and 1.25 s, and hours take a single digit.
        assertEquals("1:01:01.25", CreatorCaptions.INSTANCE.assTime(3661.25));
    }
}
