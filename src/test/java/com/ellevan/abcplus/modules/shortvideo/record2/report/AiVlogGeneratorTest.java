/*
 * Writes an ASS subtitle file from two timed speech cues with AiVlogGenerator.writeOverlayAss,
 * then reads the file back. It keeps only Dialogue lines, strips everything up to the last closing
 * brace, and checks that each cue produced exactly one caption.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import static org.junit.Assert.assertEquals;

import com.ellevan.abcplus.modules.shortvideo.record2.tts.TencentStandardTtsClient.SubtitleCue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Captions of the AI vlog, built from the timed cues of speech synthesis. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AiVlogGeneratorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachSpokenSentenceGetsItsOwnCaption() throws Exception {
        File ass = folder.newFile("overlay.ass");
        // The two cues span 0 to 1000 ms and 1100 to 2000 ms, and each ends with a full-width full
        // stop.
        new AiVlogGenerator().writeOverlayAss(Arrays.asList(new SubtitleCue(0, 1000, "今天比赛开始了。"),
                new SubtitleCue(1100, 2000, "主队先发球。")), 5000, 0, ass);
        // Text after the last '}' skips any override tags, leaving only the caption text.
        List<String> captions = Files.readAllLines(ass.toPath(), StandardCharsets.UTF_8).stream()
                .filter(line -> line.startsWith("Dialogue:"))
                .map(line -> line.substring(line.lastIndexOf('}') + 1)).collect(Collectors.toList());
        // There is one caption per cue, in order, with the trailing full stop removed.
        assertEquals(Arrays.asList("今天比赛开始了", "主队先发球"), captions);
    }
}
