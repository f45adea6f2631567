/*
 * Exercises the GreenDaoImpl stores with Robolectric's application context. Each test builds a
 * store, writes records, and reads them back through that store's own queries, checking ordering,
 * filtering, replacement, merging and deletion. The exact counts asserted assume each test starts
 * with empty tables. Two tests read through a separate DaoMaster session to see what was actually
 * persisted.
 */
package com.ellevan.abcplus.data.source.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ellevan.abcplus.config.BackgroundTaskRequestMethodConfig;
import com.ellevan.abcplus.data.beans.AiBattleReportEntity;
import com.ellevan.abcplus.data.beans.BackgroundRequestTaskBean;
import com.ellevan.abcplus.data.beans.ChatGroupBean;
import com.ellevan.abcplus.data.beans.DaoMaster;
import com.ellevan.abcplus.data.beans.DynamicDetailBean;
import com.ellevan.abcplus.data.beans.FeedTypeBean;
import com.ellevan.abcplus.data.beans.MarkerPointEntity;
import com.ellevan.abcplus.data.beans.QuickClipMarkerEntity;
import com.ellevan.abcplus.data.beans.QuickClipSessionEntity;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.data.beans.VoiceTranscriptEntity;
import com.ellevan.abcplus.data.beans.WalletBean;
import com.ellevan.abcplus.data.source.local.db.CommonCacheImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stores and reads back each kind of record the app keeps, through its GreenDaoImpl classes on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

    /**
     * Set before each test and passed to every store constructor.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private static MarkerPointEntity marker(String sessionId, String mac, long time, int score) {
        MarkerPointEntity m = new MarkerPointEntity();
        m.setSessionId(sessionId);
        m.setDeviceMac(mac);
        m.setMarkerTime(time);
        m.setScore(score);
        // Every marker is saved with trans true, so the read-back check shows that the flag
        // survives storage.
        m.setTrans(true);
        return m;
    }

    @Test
    public void markersOfASessionComeBackInTimeOrder() {
        MarkerPointEntityGreenDaoImpl store = new MarkerPointEntityGreenDaoImpl(app);
        // Saved out of time order (300 before 100) and across two sessions, so the query must both
        // filter and sort.
        store.saveMultiData(Arrays.asList(marker("s1", "AA", 300, 2), marker("s1", "AA", 100, 3), marker("s2", "BB", 200, 1)));

        // Only session s1's two rows come back, ascending by marker time, so the 100 row with
        // score 3 is first.
        List<MarkerPointEntity> rows = store.queryBySessionId("s1");
        assertEquals(2, rows.size());
        assertEquals(100, rows.get(0).getMarkerTime());
        assertEquals(3, rows.get(0).getScore());
        assertEquals(true, rows.get(0).getTrans());
        // Looks up the s2 row by its device MAC and time together.
        assertEquals("BB", store.findByDeviceMacAndTime("BB", 200).getDeviceMac());

        // Deleting s1 removes its two rows and leaves the s2 row, so one row remains.
        store.deleteBySessionId("s1");
        assertEquals(1, store.countAll());
    }

    private static QuickClipMarkerEntity clip(String sessionId, int sortIndex, String uid) {
        QuickClipMarkerEntity c = new QuickClipMarkerEntity();
        c.setSessionId(sessionId);
        c.setSortIndex(sortIndex);
        c.setRecordUid(uid);
        // Each clip's payload JSON carries its own record uid.
        c.setPayloadJson("{\"recordUid\":\"" + uid + "\"}");
        return c;
    }

    @Test
    public void savingAQuickClipDraftAgainReplacesItsMarkers() {
        QuickClipSessionEntityGreenDaoImpl sessions = new QuickClipSessionEntityGreenDaoImpl(app);
        QuickClipMarkerEntityGreenDaoImpl markers = new QuickClipMarkerEntityGreenDaoImpl(app);

        QuickClipSessionEntity draft = new QuickClipSessionEntity();
        draft.setSessionId("quick_clip_draft_k1");
        draft.setSourceKey("k1");
        draft.setDraftStatus("draft");
        draft.setUpdatedAt(1);
        // The first save stores the draft with two markers whose sort indexes are 1 and 0.
        sessions.saveSessionWithMarkers(draft, Arrays.asList(clip("quick_clip_draft_k1", 1, "b"), clip("quick_clip_draft_k1", 0, "a")));

        QuickClipSessionEntity found = sessions.findDraftSession("quick_clip_draft_k1");
        assertNotNull(found);
        found.setUpdatedAt(2);
        // Saving the same session again, with a newer updatedAt and one marker, replaces rather
        // than adds. The store keeps one session row, updatedAt 2, and only marker "c".
        sessions.saveSessionWithMarkers(found, Arrays.asList(clip("quick_clip_draft_k1", 0, "c")));

        assertEquals(1, sessions.getMultiDataFromCache().size());
        assertEquals(2, sessions.getSessionBySourceKey("k1", "draft").getUpdatedAt());
        // The lookup also matches on status, so the same source key under "exported" finds
        // nothing.
        assertNull(sessions.getSessionBySourceKey("k1", "exported"));
        List<QuickClipMarkerEntity> rows = markers.queryBySessionId("quick_clip_draft_k1");
        assertEquals(1, rows.size());
        assertEquals("c", rows.get(0).getRecordUid());
    }

    private static AiBattleReportEntity report(String uid, long start, String path, long updatedAt) {
        AiBattleReportEntity r = new AiBattleReportEntity();
        r.setReportUid(uid);
        r.setSessionStartTime(start);
        r.setSourceVideoPath(path);
        r.setSummaryText("summary " + uid);
        r.setUpdatedAt(updatedAt);
        return r;
    }

    @Test
    public void theLatestAiReportOfASessionIsFound() {
        AiBattleReportEntityGreenDaoImpl store = new AiBattleReportEntityGreenDaoImpl(app);
        // r1 and r2 share start time 10 and path /v/a.mp4. r2 has the larger updatedAt (5 against
        // 1), so it counts as latest.
        store.saveMultiData(Arrays.asList(report("r1", 10, "/v/a.mp4", 1), report("r2", 10, "/v/a.mp4", 5),
                report("r3", 20, "/v/b.mp4", 9)));

        assertEquals("summary r2", store.getLatestBySessionStartTimeAndPath(10, "/v/a.mp4").getSummaryText());
        // A blank path does not match any stored report.
        assertNull(store.getLatestBySessionStartTimeAndPath(10, " "));
        // Deleting by start time 10 removes r1 and r2; r3, with start 20, survives and is found by
        // its path.
        store.deleteBySessionStartTime(10);
        assertNull(store.getLatestBySessionStartTime(10));
        assertEquals("r3", store.getLatestBySourceVideoPath("/v/b.mp4").getReportUid());
    }

    @Test
    public void backgroundTasksKeepTheirMethodAndAreFoundByUser() {
        BackgroundRequestTaskBeanGreenDaoImpl store = new BackgroundRequestTaskBeanGreenDaoImpl(app);
        // The request method is passed through the constructor, and the read-back check shows it
        // is kept in storage.
        BackgroundRequestTaskBean task = new BackgroundRequestTaskBean(BackgroundTaskRequestMethodConfig.PUT);
        task.setPath("api/v2/user-tasks/share");
        task.setUser_id(7L);
        // saveSingleData returns the row key, which is later used to load the task back for
        // deletion.
        long key = store.saveSingleData(task);

        List<BackgroundRequestTaskBean> tasks = store.getByUserId(7L);
        assertEquals(1, tasks.size());
        assertEquals(BackgroundTaskRequestMethodConfig.PUT, tasks.get(0).getMethodType());
        assertEquals("api/v2/user-tasks/share", tasks.get(0).getPath());

        store.deleteSingleCache(store.getSingleDataFromCache(key));
        assertEquals(0, store.getByUserId(7L).size());
    }

    private static DynamicDetailBean feed(long mark) {
        DynamicDetailBean d = new DynamicDetailBean();
        d.setFeed_mark(mark);
        d.setFeed_content("feed " + mark);
        return d;
    }

    @Test
    public void aChannelCacheKeepsNewFeedsBeforeStoredOnes() {
        FeedTypeGreenDaoImpl store = new FeedTypeGreenDaoImpl(app);
        FeedTypeBean channel = new FeedTypeBean();
        channel.setId(5L);
        channel.setName("篮球");
        channel.setCache(new ArrayList<>(Arrays.asList(feed(1))));
        store.saveSingleData(channel);

        FeedTypeBean update = new FeedTypeBean();
        update.setId(5L);
        update.setName("篮球");
        update.setCache(new ArrayList<>(Arrays.asList(feed(2))));
        // Saving the same channel id again merges the caches rather than overwriting them. The new
        // feed 2 goes before the stored feed 1, and there is still one channel row.
        store.saveSingleData(update);

        List<DynamicDetailBean> cache = store.getSingleDataFromCache(5L).getCache();
        assertEquals(2, cache.size());
        assertEquals("feed 2", cache.get(0).getFeed_content());
        // The boxed Long.valueOf makes both sides Long, matching the bean's getter type.
        assertEquals(Long.valueOf(1), cache.get(1).getFeed_mark());
        assertEquals(1, store.getMultiDataFromCache().size());
    }

    @Test
    public void aChatGroupKeepsItsNameOwnerAndMembers() {
        ChatGroupBeanGreenDaoImpl store = new ChatGroupBeanGreenDaoImpl(app);
        UserInfoBean member = new UserInfoBean();
        member.setUser_id(8L);
        member.setName("阿杰");
        ChatGroupBean group = new ChatGroupBean(12L);
        group.setName("夜场");
        group.setDescription("周五投篮");
        group.setOwner(7L);
        group.setAffiliations(Arrays.asList(member));
        store.insertOrReplace(group);

        // Read back in a session of its own, as on a later start (the store's session keeps the saved object).
        ChatGroupBean loaded = DaoMaster.newDevSession(app, CommonCacheImpl.DB_NAME).getChatGroupBeanDao().loadAll().get(0);
        assertEquals("夜场", loaded.getName());
        assertEquals("周五投篮", loaded.getDescription());
        assertEquals(7L, loaded.getOwner());
        // Members come back with their names, so the affiliations list is stored with the group.
        assertEquals("阿杰", loaded.getAffiliations().get(0).getName());
    }

    @Test
    public void aWalletKeepsItsBalanceAndFrozenAmount() {
        WalletBeanGreenDaoImpl store = new WalletBeanGreenDaoImpl(app);
        WalletBean wallet = new WalletBean();
        wallet.setId(3L);
        wallet.setBalance(1250);
        wallet.setFrozen(300);
        store.insertOrReplace(wallet);

        // As with chat groups, reading through a new session shows the stored values rather than
        // the cached object.
        WalletBean loaded = DaoMaster.newDevSession(app, CommonCacheImpl.DB_NAME).getWalletBeanDao().loadAll().get(0);
        assertEquals(1250, loaded.getBalance());
        assertEquals(300, loaded.getFrozen());
    }

    private static VoiceTranscriptEntity transcript(String uid, long sessionStart, String folder, long time) {
        VoiceTranscriptEntity t = new VoiceTranscriptEntity();
        t.setTranscriptUid(uid);
        t.setSessionStartTime(sessionStart);
        t.setSessionFolderName(folder);
        t.setTranscriptTime(time);
        t.setRawText("text " + uid);
        return t;
    }

    @Test
    public void voiceTranscriptsAreGroupedBySessionAndReplacedBySummary() {
        VoiceTranscriptEntityGreenDaoImpl store = new VoiceTranscriptEntityGreenDaoImpl(app);
        // Stores two transcripts in session 100 (folder f100) and one in session 200 (folder
        // f200).
        store.insertOrReplace(transcript("a", 100, "f100", 101));
        store.insertOrReplace(transcript("b", 100, "f100", 102));
        store.insertOrReplace(transcript("c", 200, "f200", 201));

        // One entry per session start time, newest first: 200, then 100.
        List<VoiceTranscriptEntityGreenDaoImpl.TranscriptSession> sessions = store.querySessions();
        assertEquals(2, sessions.size());
        assertEquals(200, sessions.get(0).sessionStartTime);
        assertEquals("f100", sessions.get(1).sessionFolderName);
        // Times 101 and 102 both count, so both bounds are inclusive; the 201 row is outside the
        // range.
        assertEquals(2, store.queryBetween(101, 102).size());

        // Replaces all of session 100's transcripts with the one summary row, so folder f100 then
        // holds just it.
        store.replaceSessionTranscripts(100, transcript("summary", 100, "f100", 101));
        List<VoiceTranscriptEntity> rows = store.queryBySessionFolder("f100");
        assertEquals(1, rows.size());
        assertEquals("text summary", rows.get(0).getRawText());

        // Deleting both start times leaves no session groups.
        store.deleteBySessionStartTimes(Arrays.asList(100L, 200L));
        assertEquals(0, store.querySessions().size());
    }
}
