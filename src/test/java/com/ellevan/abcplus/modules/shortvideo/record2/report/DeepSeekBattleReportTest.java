/*
 * Exercises battle reports and transcript summaries against a stub server, and against an
 * unreachable endpoint. recordSession stores scripted commentary through
 * VoiceTranscriptRepository. generateReport or generateBattleReport then produces a report, and
 * generateSummary stores a row whose uid contains "_summary_". Singleton stores are cleared before
 * each test, pending summaries are awaited after it, and the chat endpoint is restored from the
 * stub's system property. Each test uses its own session start time so stored rows do not mix.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ellevan.abcplus.ScreenTestSupport;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.PlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import stub.server.StubServer;

/** Battle reports and transcript summaries from a session's speech by the chat model; without it the summary keeps the speech's tail. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DeepSeekBattleReportTest {

    /**
     * These four calls form one round, and each round is stored with its round number appended.
     */
    private static final String[] CALLS = {
            "张三三分命中，红队开局领先", "李四突破上篮得分，蓝队追到两分", "张三抢断快攻得手，红队再次拉开比分",
            "最后一攻李四中投不中，红队赢下比赛"};

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub server starts once for the class, and restoreChatModel reads its endpoint from
        // CHAT_MODEL_PROPERTY.
        StubServer.start(null);
    }

    @Before
    public void storesOfThisApplication() {
        // A phone runs one application; here each test has its own, and stores an earlier test made would keep its
        // database: two applications' sessions over one file lock each other out.
        VoiceTranscriptRepository.instance = null;
        DeepSeekAiConfigStore.sInstance = null;
        AiBattleReportRepository.instance = null;
        SessionPlayerStatsStore.instance = null;
    }

    @After
    public void summariesEnd() throws InterruptedException {
        // Long speech queued a summary of its own: it ends before the next test's application starts.
        Set<Long> pending = VoiceTranscriptRepository.getInstance().pendingSummarySessions;
        // The pending set is shared with the summary work, so it is read under its own lock until
        // it is empty.
        ScreenTestSupport.waitUntil(() -> {
            synchronized (pending) {
                return pending.isEmpty();
            }
        });
    }

    @After
    public void restoreChatModel() {
        DeepSeekAiConfigStore store = DeepSeekAiConfigStore.getInstance();
        store.saveConfig(store.getApiKey(), System.getProperty(StubServer.CHAT_MODEL_PROPERTY), store.getModel());
    }

    /** Saves the session's speech as the recorder does, and returns what the repository holds. */
    private static List<VoiceTranscriptEntity> recordSession(long start, int rounds) {
        VoiceTranscriptRepository repository = VoiceTranscriptRepository.getInstance();
        for (int round = 0; round < rounds; round++) {
            for (int i = 0; i < CALLS.length; i++) {
                // Calls are 20 s apart across rounds, e.g. round index 1, call 2 is at start +
                // (1*4+2)*20000 = start + 120000 ms.
                long at = start + (round * CALLS.length + i) * 20_000L;
                String text = CALLS[i] + "，第" + (round + 1) + "节";
                // The offset from the session start is passed alongside the absolute time.
                repository.saveTranscript(start, "session_" + start, null, at, at - start, text, text, true);
            }
        }
        return repository.getTranscriptsBySession(start);
    }

    private static List<String> chunks(List<VoiceTranscriptEntity> speech) {
        List<String> lines = new ArrayList<>();
        for (VoiceTranscriptEntity entity : speech) lines.add(entity.getNormalizedText());
        // All normalised lines are joined with newlines into one chunk, so the report sees the
        // whole session at once.
        return Collections.singletonList(String.join("\n", lines));
    }

    private static VoiceTranscriptEntity condensed(long start) {
        VoiceTranscriptRepository.getInstance().generateSummary(start);
        // This returns null if generateSummary stored no summary row.
        return VoiceTranscriptRepository.getInstance().getTranscriptsBySession(start).stream()
                .filter(e -> e.getTranscriptUid().contains("_summary_")).findFirst().orElse(null);
    }

    @Test
    public void chatModelWritesTheReportAndCondensesLongSpeech() throws Exception {
        long start = 1_765_100_000_000L;
        List<VoiceTranscriptEntity> speech = recordSession(start, 1);
        AiBattleReportResult report = new DeepSeekBattleReportService().generateReport(
                DeepSeekAiConfigStore.getInstance(), chunks(speech), Collections.emptyList());
        assertTrue(report.isRemote());
        assertEquals("DeepSeek AI战报", report.getProvider());
        assertTrue(report.getSummaryText(), report.getSummaryText().contains("红队赢下比赛"));

        // start + 1 is a separate session, and its 12 rounds store 48 calls, long enough to be
        // condensed.
        long longStart = start + 1;
        recordSession(longStart, 12);
        VoiceTranscriptEntity summary = condensed(longStart);
        assertTrue("a summary row is stored", summary != null);
        assertTrue(summary.getNormalizedText().length() <= 300);
    }

    @Test
    public void unreachableChatModelFailsTheReportAndTheSummaryKeepsTheSpeechTail() throws Exception {
        DeepSeekAiConfigStore store = DeepSeekAiConfigStore.getInstance();
        // Loopback port 9 points the chat endpoint at an address this test treats as unreachable.
        store.saveConfig(store.getApiKey(), "http://127.0.0.1:9", store.getModel());
        long start = 1_765_200_000_000L;
        List<VoiceTranscriptEntity> speech = recordSession(start, 12);
        try {
            new DeepSeekBattleReportService().generateReport(store, chunks(speech), Collections.emptyList());
            fail("no report without the chat model");
        } catch (IOException expected) {
        }
        VoiceTranscriptEntity summary = condensed(start);
        // Without the model the summary is exactly 300 characters and ends with round 12's last
        // call, so the tail of the speech is kept.
        assertEquals(300, summary.getNormalizedText().length());
        assertTrue(summary.getNormalizedText().endsWith("最后一攻李四中投不中，红队赢下比赛，第12节"));
    }

    @Test
    public void withoutTheChatModelLocalRulesWriteTheReportKeptUntilTheSpeechChanges() {
        DeepSeekAiConfigStore store = DeepSeekAiConfigStore.getInstance();
        store.saveConfig(store.getApiKey(), "http://127.0.0.1:9", store.getModel());
        // Saving the roster lets the local rules match 张三 and 李四 by name.
        PlayerManager.savePlayers(RuntimeEnvironment.getApplication(), Arrays.asList(
                new PlayerManager.Player("p1", "张三", "7"), new PlayerManager.Player("p2", "李四", "9")));
        long start = 1_765_300_000_000L;
        DeepSeekBattleReportGenerator generator = new DeepSeekBattleReportGenerator();
        AiBattleReportResult local = generator.generateBattleReport(start, "session_" + start, null, recordSession(start, 1));
        assertFalse(local.isRemote());
        assertTrue(local.hasContent());
        assertEquals("张三", local.getPlayerStats().get(0).playerName);
        // 张三's three-pointer call gives him 3 points in the local report.
        assertEquals(3, local.getPlayerStats().get(0).score);

        // With the chat model back, the same speech keeps the stored report; new speech makes it again through the model.
        restoreChatModel();
        // With the same transcripts the stored local report is returned, even though the model is
        // reachable again.
        assertFalse(generator.generateBattleReport(start, "session_" + start, null,
                VoiceTranscriptRepository.getInstance().getTranscriptsBySession(start)).isRemote());
        // A new call at 90 s changes the session's speech, which causes the report to be
        // regenerated.
        VoiceTranscriptRepository.getInstance().saveTranscript(start, "session_" + start, null, start + 90_000L, 90_000L,
                "张三两分命中", "张三两分命中", true);
        AiBattleReportResult remote = generator.generateBattleReport(start, "session_" + start, null,
                VoiceTranscriptRepository.getInstance().getTranscriptsBySession(start));
        assertTrue(remote.isRemote());
        // 5 matches the earlier 3 plus this two-pointer's 2.
        assertEquals(5, remote.getPlayerStats().get(0).score);
    }
}
