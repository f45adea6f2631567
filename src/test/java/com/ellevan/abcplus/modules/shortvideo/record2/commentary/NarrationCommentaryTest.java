/*
 * Exercises clip narration under Robolectric. The narration editor dialog opens on a bare
 * Activity, is filled from and saved back to the shared SegmentNarrationStore singleton, cuts a
 * stored line that is longer than the clip allows, and previews the typed line as audio. Subtitle
 * line breaking is checked twice: once with the chat model, and once with the configured base URL
 * pointed at an unreachable port, which leaves the local split. Commentary cleanup is checked on
 * spoken text directly. The tests share singletons, so each uses its own segment id, and the one
 * test that changes the config restores it.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.commentary;

import static com.ellevan.abcplus.ScreenTestSupport.find;
import static com.ellevan.abcplus.modules.shortvideo.record2.tools.VideoToolsActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ellevan.abcplus.R;
import com.ellevan.abcplus.modules.shortvideo.record2.localvideos.FfprobeMetadataRetriever;
import com.ellevan.abcplus.modules.shortvideo.record2.report.DeepSeekAiConfigStore;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

import stub.server.StubServer;

/**
 * Clip narration: the editor shows and saves a segment's line and speaks it in the chosen voice (a realtime voice,
 * from the speech synthesis stand-in); the chat model breaks subtitle lines; spoken fillers are dropped from commentary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class NarrationCommentaryTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once, before any test of the class runs, and left running for all of them.
        StubServer.start(null);
    }

    @Test
    public void editorShowsTheStoredLineKeepsItWhenNoRewriteComesAndSavesIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seeding the store before the dialog opens is what puts this line in the text field,
        // which is read by segment id.
        SegmentNarrationStore.getInstance().setNarration("seg-1", "张伟三分命中");
        // Filled by the save callback: index 0 receives the segment id and index 1 the narration,
        // so the test can check what the editor handed back.
        String[] saved = new String[2];
        // The request carries the segment id, a label, and the clip length in milliseconds; 5000
        // is a 5 s clip, which bounds how long the line may be.
        NarrationEditor.showNarrationEditor(activity, new NarrationEditor.Request("seg-1", "第1节 00:12", 5000L),
                (segmentId, narration) -> { saved[0] = segmentId; saved[1] = narration; });
        // The editor opens as a Dialog, so the latest dialog Robolectric tracked is the one just
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.et_narration_text);
        assertEquals("张伟三分命中", text.getText().toString());

        String line = "张伟三分命中，红队反超";
        // Padded with spaces so trimming can be checked: the callback receives the line without
        // them.
        text.setText(" " + line + " ");
        // The chat model's stand-in offers no rewrites: the editor keeps the user's line.
        dialog.findViewById(R.id.btn_narration_polish).performClick();
        // The polish reply arrives asynchronously, so the test waits until a toast text exists
        // before comparing it.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("润色没成功，先用你写的这句", ShadowToast.getTextOfLatestToast());

        // Saving hands the trimmed line to the callback and also writes it to the store under
        // seg-1.
        dialog.findViewById(R.id.btn_narration_save).performClick();
        assertEquals("seg-1", saved[0]);
        assertEquals(line, saved[1]);
        assertEquals(line, SegmentNarrationStore.getInstance().getNarration("seg-1").trim());
    }

    @Test
    public void restoringAStoredLineLongerThanTheClipAllowsKeepsWhatFits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 60 characters; a 5 s clip allows 53 to be typed.
        String stored = "张伟三分命中，红队反超，张伟三分命中，红队反超，张伟三分命中，红队反超，张伟三分命中，红队反超，张伟三分命中，红队反超，";
        SegmentNarrationStore.getInstance().setNarration("seg-3", stored);
        NarrationEditor.showNarrationEditor(activity, new NarrationEditor.Request("seg-3", "第3节 01:05", 5000L), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText text = dialog.findViewById(R.id.et_narration_text);
        // Opening the editor does not cut the stored line: all 60 characters appear, even though
        // the clip allows fewer.
        assertEquals(stored, text.getText().toString());
        // The chat model's stand-in offers no rewrites, so the polish result with one is handed in as it arrives.
        NarrationEditor.onPolishResult(dialog.findViewById(R.id.btn_narration_polish), Collections.singletonList("张伟三分命中"),
                activity, dialog.findViewById(R.id.ll_narration_candidates), text, stored);
        // The restore choice brings back the user's own line, and only at that point is it cut to
        // the 53 characters a 5 s clip allows.
        await(() -> find(dialog.getWindow().getDecorView(), "恢复我写的")).performClick();
        assertEquals(stored.substring(0, 53), text.getText().toString());
    }

    /**
     * Installs FfprobeMetadataRetriever as a Robolectric shadow for this test only; the other
     * tests run without it.
     */
    @Test
    @Config(shadows = FfprobeMetadataRetriever.class)
    public void previewSpeaksTheTypedLineInTheDefaultVoice() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NarrationEditor.showNarrationEditor(activity, new NarrationEditor.Request("seg-2", "第2节 00:30", 5000L), null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_narration_text)).setText("李明底角三分命中，红队反超");
        // No voice was picked, so the preview uses the default voice.
        dialog.findViewById(R.id.btn_narration_try).performClick();
        TextView info = dialog.findViewById(R.id.tv_narration_audio_info);
        // The stand-in reads the 14 characters (with the full stop the client adds) at four a second.
        String shown = await(() -> info.length() > 0 ? info.getText().toString() : ShadowToast.getTextOfLatestToast());
        // 14 characters at four a second is 3.5 s, shown as 4 s against the 5 s clip.
        assertEquals("旁白 4 秒 / 片段 5 秒", shown);
    }

    @Test
    public void subtitleLinesComeFromTheChatModelOrTheLocalSplitWhenItIsDown() {
        String narration = "北京时间晚上八点，红队开局连得六分，张伟三分命中，最后一攻李四中投不中";
        // With the chat model reachable, each line holds at most 8 characters and no comma; the 32
        // characters outside the commas need at least 32 / 8 = 4 lines.
        List<String> lines = NarrationLineBreaker.splitNarration(narration, 8);
        assertTrue(lines.toString(), lines.size() >= 4);
        for (String line : lines) assertTrue(line, line.length() <= 8 && !line.contains("，"));

        DeepSeekAiConfigStore store = DeepSeekAiConfigStore.getInstance();
        String base = store.getBaseUrl();
        // A loopback port with nothing behind it makes the chat model unreachable, so the result
        // must equal the local split; the key and model stay as they were.
        store.saveConfig(store.getApiKey(), "http://127.0.0.1:9", store.getModel());
        try {
            assertEquals(NarrationExportOverlay.splitNarration(narration, 8), NarrationLineBreaker.splitNarration(narration, 8));
        } finally {
            // Restored in finally so later tests see the original base URL even when the assertion
            // fails, since the config store is a shared singleton.
            store.saveConfig(store.getApiKey(), base, store.getModel());
        }
        // Blank input gives an empty list rather than one blank line.
        assertTrue(NarrationLineBreaker.splitNarration("  ", 8).isEmpty());
    }

    /**
     * Builds commentary input from spoken text with a 20-character budget; the last test lowers
     * maxChars where the cut is under test.
     */
    private static AiCommentaryContext spoken(String text) {
        AiCommentaryContext context = new AiCommentaryContext();
        context.sourceText = text;
        context.maxChars = 20;
        return context;
    }

    @Test
    public void spokenFillersAreDroppedAndEmptyTalkGivesNoCommentary() {
        AiSegmentCommentaryService service = new AiSegmentCommentaryService();
        // The fillers and the doubled 命中 are dropped, leaving the two clauses joined by one comma.
        assertEquals("张伟三分命中，红队反超", service.generateCommentary(spoken("嗯，那个张伟三分命中命中，然后红队反超")));
        // Input made only of fillers yields the empty string, not null.
        assertEquals("", service.generateCommentary(spoken("好好好，对对")));
        // Colons become commas and brackets go; the line is cut to the clip's budget.
        assertEquals("张伟三分命中，红队反超了吗回放", service.generateCommentary(spoken("张伟三分命中：红队反超了吗（回放）")));
        AiCommentaryContext tight = spoken("张伟三分命中，红队反超了，全场沸腾");
        tight.maxChars = 8;
        // With maxChars 8, the cleaned line is cut after 8 characters, and the comma counts as
        // one: 6 + 1 + 1.
        assertEquals("张伟三分命中，红", service.generateCommentary(tight));
    }
}
