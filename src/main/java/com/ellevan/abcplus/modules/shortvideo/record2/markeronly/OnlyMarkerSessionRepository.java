/*
 * Keeps a JSON list of recording sessions in SharedPreferences and ties each session to a video
 * from the camera folder that it finds through MediaStore. A session is keyed by its start time in
 * milliseconds. saveSessionAsync stores the session with its markers and retries binding:
 * bindVideosToSessions queries candidate videos from the day of the earliest unbound session,
 * pickBestCandidate scores them by time overlap, and only the markers whose time falls inside the
 * chosen video are passed to RecordTimeHelper. Entries with no camera-folder video count as stale,
 * and most lookups ignore them. Every read-modify-write of the list runs under LOCK, so concurrent
 * saves and rebinds do not overwrite each other's changes.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.markeronly;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean;
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no instance state; callers share data only through
 * the stored preferences, serialized by LOCK.
 */
public final class OnlyMarkerSessionRepository {

    public static final String PREFS_NAME = "only_marker_video_sessions";
    public static final String KEY_SESSIONS = "sessions";
    /**
     * The first value is never slept on because the loop only waits when attempt > 0. That gives
     * four binding attempts, with waits of 1200, 3000 and 6000 ms before attempts two to four,
     * 10.2 s in total.
     */
    public static final long[] RETRY_DELAYS_MS = {
            0L,
            1200L,
            3000L,
            6000L
    };

    /**
     * Guards every load-modify-save cycle of the preference list. Without it, a retry thread and a
     * UI-side rebind could each load the same list, and the later save would discard the other's
     * change.
     */
    public static final Object LOCK = new Object();
    public static final Gson GSON = new Gson();
    /**
     * A TypeToken is needed because a plain ArrayList.class would make Gson deserialize the
     * elements as maps instead of SessionEntry objects.
     */
    public static final Type SESSION_LIST_TYPE = new TypeToken<ArrayList<SessionEntry>>() {}.getType();

    // Field names are kept short because they are the keys of the stored JSON.
    public static final class SessionEntry {
        /**
         * Holds the session id. saveSessionWithRetry sets it from startTime, and every lookup by
         * id compares against it.
         */
        public long a;
        /**
         * Set to max(startTime, endTime), so it never precedes a. pickBestCandidate uses it as the
         * session end.
         */
        public long b;
        /**
         * Marker count. It is first the larger of the caller's count and the passed map's size,
         * and binding then replaces it with the number of markers that fall inside the bound
         * video.
         */
        public int c;
        /**
         * Written by bindCandidateToEntry from the candidate path. A non-camera path here makes
         * the entry stale, and clearInvalidVideos resets it to "".
         */
        public String d;
        /**
         * Written from the candidate URI as a string; a null URI is stored as "".
         */
        public String e;
        public String f;
        /**
         * Written from the candidate's computed start time (end minus duration). The
         * getSessionOffset methods return it.
         */
        public long g;
        /**
         * These four fields take the candidate's duration in ms, size, width and height;
         * clearInvalidVideos zeroes them.
         */
        public long h;
        public long i;
        public int j;
        public int k;
        /**
         * Markers waiting for a video. They are copied in on first save and replaced by an empty
         * map once binding hands them to RecordTimeHelper.
         */
        public LinkedHashMap<String, ArrayList<RecordBean>> l = new LinkedHashMap<>();

        /**
         * Either field alone counts, so an entry with only a URI string still has a video here;
         * isStaleEntry additionally requires d to be a camera-folder path.
         */
        public boolean hasVideo() {
            return !TextUtils.isEmpty(d) || !TextUtils.isEmpty(e);
        }
    }

    public static final class VideoCandidate {
        public String path;
        public Uri uri;
        public String displayName;
        public long startTime;
        public long duration;
        public long size;
        public int width;
        public int height;

        /**
         * The private constructor means only this class builds candidates, through the two
         * candidate builders.
         */
        private VideoCandidate() {
        }
    }

    public static void saveSession(@NonNull Context context,
                                   long startTime,
                                   long endTime,
                                   int markerCount) {
        // Delegates with an empty marker map, so the session's markers come from c alone until
        // binding loads them from RecordTimeHelper.
        saveSessionAsync(context, startTime, endTime, markerCount, new LinkedHashMap<>());
    }

    public static void saveSessionAsync(@NonNull Context context,
                                        long startTime,
                                        long endTime,
                                        int markerCount,
                                        @Nullable LinkedHashMap<String, ArrayList<RecordBean>> records) {
        // The application context and a copied marker map are captured before handing off, so the
        // task holds no Activity and does not see later edits to the caller's lists.
        // TaskExecutor.execute receives the retry loop, which can sleep for up to about 10 s.
        Context appContext = context.getApplicationContext();
        LinkedHashMap<String, ArrayList<RecordBean>> safeRecords = copyMarkerMap(records);
        TaskExecutor.execute(() -> saveSessionWithRetry(appContext, startTime, endTime, markerCount, safeRecords));
    }

    public static long getSessionStartTime(@Nullable Context context, @Nullable String sessionId) {
        SessionEntry entry = findSessionByIdText(context, sessionId);
        // Stale or missing entries give 0. Negative stored values are clamped to 0, so 0 is the
        // only "not found" result.
        return entry == null || isStaleEntry(entry) ? 0L : Math.max(0L, entry.a);
    }

    public static long getSessionOffset(@Nullable Context context, long sessionId) {
        SessionEntry entry = findSessionById(context, sessionId);
        // Returns g, the bound video's start time, for a numeric id. The next method does the same
        // for an id given as text.
        return entry == null || isStaleEntry(entry) ? 0L : Math.max(0L, entry.g);
    }

    public static long getSessionOffsetByPath(@Nullable Context context, @Nullable String sessionId) {
        SessionEntry entry = findSessionByIdText(context, sessionId);
        return entry == null || isStaleEntry(entry) ? 0L : Math.max(0L, entry.g);
    }

    /**
     * True only for a stored entry that already has a camera-folder video bound.
     */
    public static boolean hasSession(@Nullable Context context, @Nullable String sessionId) {
        SessionEntry entry = findSessionByIdText(context, sessionId);
        return entry != null && !isStaleEntry(entry);
    }

    @NonNull
    public static HashSet<String> collectSessionPaths(@Nullable Context context) {
        HashSet<String> result = new HashSet<>();
        if (context == null) {
            return result;
        }

        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(context.getApplicationContext());
            for (SessionEntry entry : sessions) {
                // Ids of 0 or less are excluded because they cannot name a session.
                if (entry != null && !isStaleEntry(entry) && entry.a > 0L) {
                    result.add(String.valueOf(entry.a));
                }
            }
        }
        return result;
    }

    /**
     * Unlike the other getters, this does not reject stale entries, so a session still waiting for
     * a video reports its count. The larger of the stored count and RecordTimeHelper's map size
     * wins.
     */
    public static int getSessionMarkerCount(@Nullable Context context, @Nullable String sessionId) {
        SessionEntry entry = findSessionByIdText(context, sessionId);
        if (entry == null) {
            return 0;
        }
        return Math.max(Math.max(0, entry.c), countSessionMarkers(entry.a));
    }

    /**
     * Produces at most one VideoInfo, built from the bound video fields. The list is empty when
     * the session is unknown or stale.
     */
    @NonNull
    public static ArrayList<VideoInfo> buildVideoInfoForSession(@Nullable Context context,
                                                                @Nullable String sessionId) {
        ArrayList<VideoInfo> result = new ArrayList<>();
        SessionEntry entry = findSessionByIdText(context, sessionId);
        if (entry == null || isStaleEntry(entry)) {
            return result;
        }

        VideoInfo info = new VideoInfo();
        info.setPath(entry.d);
        if (!TextUtils.isEmpty(entry.e)) {
            // A malformed stored URI string is ignored, leaving the info without a URI rather than
            // failing the whole build.
            try {
                info.setUri(Uri.parse(entry.e));
            } catch (Exception ignored) {
            }
        }
        // A fixed fallback name is used when no display name was stored.
        info.setName(TextUtils.isEmpty(entry.f) ? "系统相机视频" : entry.f);
        info.setDate(String.valueOf(entry.g));
        // The long duration is clamped into the int range the setter takes, and negatives become
        // 0.
        info.setDuration((int) Math.min(Integer.MAX_VALUE, Math.max(0L, entry.h)));
        info.setSize(Math.max(0L, entry.i));

        int width = entry.j;
        int height = entry.k;
        // A resolution probed from the file overrides the stored width and height, but only when
        // both probed values are positive.
        if (!TextUtils.isEmpty(entry.d)) {
            Pair<Integer, Integer> resolved = VideoDurationUtil.getResolutionFromPath(entry.d);
            if (resolved != null && resolved.first != null && resolved.second != null
                    && resolved.first > 0
                    && resolved.second > 0) {
                width = resolved.first;
                height = resolved.second;
            }
        }
        info.setWidth(width);
        info.setHeight(height);
        result.add(info);
        return result;
    }

    @NonNull
    public static ArrayList<File> mergeSessionFiles(@NonNull Context context, @Nullable List<File> sourceFiles) {
        Context appContext = context.getApplicationContext();
        ArrayList<File> merged = sourceFiles == null
                ? new ArrayList<>()
                : new ArrayList<>(sourceFiles);
        // Absolute paths already present are recorded so that a session whose placeholder the
        // caller already passed is not added twice.
        HashSet<String> knownPaths = new HashSet<>();
        for (File file : merged) {
            if (file != null) {
                knownPaths.add(file.getAbsolutePath());
            }
        }

        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(appContext);
            for (SessionEntry entry : sessions) {
                if (entry == null || isStaleEntry(entry) || entry.a <= 0L) {
                    continue;
                }
                File proxyFile = new File(AbCameraMediaRepository.getDcimFolder(), String.valueOf(entry.a));
                // add() returns false for a path already seen, which both filters duplicates and
                // records new paths in one step.
                if (knownPaths.add(proxyFile.getAbsolutePath())) {
                    merged.add(proxyFile);
                }
            }
        }

        // Sorting is descending: a placeholder named 5000 comes before one named 3000. Files whose
        // names are not numbers sort by lastModified instead.
        Collections.sort(merged, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                return Long.compare(sessionTimeOf(right), sessionTimeOf(left));
            }
        });
        return merged;
    }

    /**
     * Binding and saving happen only when some entry is still stale, so the MediaStore query is
     * skipped when every session already has a video.
     */
    public static void rebindPendingSessions(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(appContext);
            boolean hasStaleEntry = false;
            for (SessionEntry entry : sessions) {
                if (entry != null && isStaleEntry(entry)) {
                    hasStaleEntry = true;
                    break;
                }
            }
            if (!hasStaleEntry) {
                return;
            }
            bindVideosToSessions(appContext, sessions);
            saveSessions(appContext, sessions);
        }
    }

    public static long resolveSessionId(@Nullable Context context, @Nullable List<VideoInfo> selectedVideos) {
        if (context == null || selectedVideos == null || selectedVideos.isEmpty()) {
            return 0L;
        }

        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(appContext);
            // Invalid bindings are cleared first, so a session whose video left the camera folder
            // cannot be matched. The changed flag then forces a save.
            boolean changed = clearInvalidVideos(sessions);
            SessionEntry matched = findEntryMatchingVideos(sessions, selectedVideos);
            // The expensive MediaStore binding runs only when no bound entry matches. After
            // binding, the list is saved even if the second match also fails, because new bindings
            // may have been made.
            if (matched == null) {
                bindVideosToSessions(appContext, sessions);
                matched = findEntryMatchingVideos(sessions, selectedVideos);
                changed = true;
            }
            if (changed) {
                saveSessions(appContext, sessions);
            }
            // Returns the matched session's id, or 0 when nothing matches.
            return matched == null ? 0L : Math.max(0L, matched.a);
        }
    }

    public static boolean removeSessionById(@Nullable Context context, @Nullable String sessionId) {
        if (context == null || sessionId == null) {
            return false;
        }

        long targetId;
        try {
            // Text that is not a number is rejected with false before the lock is taken.
            targetId = Long.parseLong(sessionId);
        } catch (NumberFormatException e) {
            return false;
        }

        Context appContext = context.getApplicationContext();
        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(appContext);
            boolean removed = false;
            // The loop walks backwards so removing index i does not shift entries still to be
            // visited. Every entry with the id is removed, including duplicates.
            for (int i = sessions.size() - 1; i >= 0; i--) {
                SessionEntry entry = sessions.get(i);
                if (entry != null && entry.a == targetId) {
                    sessions.remove(i);
                    removed = true;
                }
            }
            if (removed) {
                saveSessions(appContext, sessions);
            }
            return removed;
        }
    }

    /**
     * Requires the session to exist, to be bound to a camera-folder video, and to share that
     * video's path or URI with videoInfo.
     */
    public static boolean matchesSession(@Nullable Context context,
                                         long sessionId,
                                         @Nullable VideoInfo videoInfo) {
        SessionEntry entry = findSessionById(context, sessionId);
        return entry != null && !isStaleEntry(entry) && matchesVideo(entry, videoInfo);
    }

    public static boolean isCameraVideoPath(@Nullable String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        try {
            // Canonical files resolve symlinks and ".." before the comparison. Only direct
            // children of the camera folder match; a file in a subfolder has a different parent.
            File expectedParent = AbCameraMediaRepository.getCameraFolder().getCanonicalFile();
            File actualParent = new File(videoPath).getCanonicalFile().getParentFile();
            return expectedParent.equals(actualParent);
        } catch (Exception ignored) {
            // When canonicalization throws, a looser text test is used instead. For example,
            // "X:\DCIM\Camera\a.mp4" becomes "x:/dcim/camera/a.mp4" and matches, and files in
            // subfolders also pass this test.
            String normalized = videoPath.replace('\\', '/').toLowerCase(Locale.US);
            return normalized.contains("/dcim/camera/");
        }
    }

    @Nullable
    public static SessionEntry findSessionById(@Nullable Context context, long sessionId) {
        // Non-positive ids return null without touching storage.
        if (context == null || sessionId <= 0L) {
            return null;
        }
        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(context.getApplicationContext());
            return findEntryById(sessions, sessionId);
        }
    }

    @Nullable
    public static SessionEntry findSessionByIdText(@Nullable Context context, @Nullable String sessionId) {
        if (context == null || TextUtils.isEmpty(sessionId)) {
            return null;
        }
        long targetId;
        try {
            // Any parse failure, including overflow past Long.MAX_VALUE, yields null.
            targetId = Long.parseLong(sessionId);
        } catch (Exception ignored) {
            return null;
        }
        synchronized (LOCK) {
            ArrayList<SessionEntry> sessions = loadSessions(context.getApplicationContext());
            return findEntryById(sessions, targetId);
        }
    }

    /**
     * A matching path is enough. Otherwise both URIs must be present and equal as strings. Callers
     * here pass only non-stale entries, whose d is a non-empty camera path.
     */
    public static boolean matchesVideo(@NonNull SessionEntry entry, @Nullable VideoInfo videoInfo) {
        if (videoInfo == null) {
            return false;
        }
        if (TextUtils.equals(entry.d, videoInfo.getPath())) {
            return true;
        }
        return !TextUtils.isEmpty(entry.e)
                && videoInfo.getUri() != null
                && TextUtils.equals(entry.e, videoInfo.getUri().toString());
    }

    // Tries to bind the session to a camera video, waiting longer before each retry;
    // after the last failed attempt the session is dropped.
    public static void saveSessionWithRetry(Context context,
                                            long startTime,
                                            long endTime,
                                            int videoCount,
                                            LinkedHashMap<String, ArrayList<RecordBean>> records) {
        // The sleep runs outside the synchronized block, so other threads can use the list while
        // this loop waits.
        for (int attempt = 0; attempt < RETRY_DELAYS_MS.length; attempt++) {
            // An interrupted sleep ends the loop without saving or dropping the session. The
            // pending entry saved by an earlier attempt stays stored.
            if (attempt > 0 && !sleepQuietly(RETRY_DELAYS_MS[attempt])) {
                return;
            }

            synchronized (LOCK) {
                ArrayList<SessionEntry> sessions = loadSessions(context);
                SessionEntry current = findEntryById(sessions, startTime);
                // The entry is created only once. Later attempts reuse the stored entry, including
                // the marker map copied into l on the first attempt.
                if (current == null) {
                    current = new SessionEntry();
                    current.a = startTime;
                    current.b = Math.max(startTime, endTime);
                    current.c = Math.max(Math.max(0, videoCount), countMarkerMap(records));
                    current.l = copyMarkerMap(records);
                    sessions.add(current);
                }

                bindVideosToSessions(context, sessions);
                current = findEntryById(sessions, startTime);
                // A missing entry means another thread removed the session, and a non-stale one
                // means binding succeeded. Either way the list is saved and the retries stop.
                if (current == null || !isStaleEntry(current)) {
                    saveSessions(context, sessions);
                    return;
                }

                // On the last attempt the unbound session is removed, and
                // RecordTimeHelper.removeBefore(startTime) is called.
                if (attempt == RETRY_DELAYS_MS.length - 1) {
                    RecordTimeHelper.getInstance().removeBefore(startTime);
                    sessions.remove(current);
                }
                // Failed attempts still save, so the pending entry and any bindings made for other
                // sessions persist while this thread sleeps.
                saveSessions(context, sessions);
            }
        }
    }

    public static void bindVideosToSessions(@NonNull Context context, @NonNull ArrayList<SessionEntry> sessions) {
        // Clearing non-camera bindings first turns those entries stale again, so they are matched
        // anew in this pass.
        clearInvalidVideos(sessions);
        ArrayList<VideoCandidate> candidates = queryMediaStoreCandidates(context, sessions);
        if (candidates.isEmpty()) {
            return;
        }
        // Paths already bound, plus each path bound in this loop, are excluded. This way one video
        // is never given to two sessions, and earlier entries in the list get first pick.
        HashSet<String> usedPaths = collectBoundPaths(sessions);
        for (SessionEntry entry : sessions) {
            if (entry == null || !isStaleEntry(entry) || entry.a <= 0L) {
                continue;
            }

            LinkedHashMap<String, ArrayList<RecordBean>> pendingMarkers = getEntryMarkers(entry);
            VideoCandidate matchedCandidate = pickBestCandidate(entry, candidates, usedPaths, pendingMarkers);
            if (matchedCandidate == null) {
                continue;
            }

            // Markers outside the video's time span are dropped. A candidate that keeps none
            // leaves the entry stale for a later attempt.
            LinkedHashMap<String, ArrayList<RecordBean>> boundMarkers = filterMarkersByCandidate(pendingMarkers, matchedCandidate);
            int boundCount = countMarkerMap(boundMarkers);
            if (boundCount <= 0) {
                continue;
            }

            // The kept markers go to RecordTimeHelper under the session id, and l is emptied. From
            // then on getEntryMarkers reads them back from RecordTimeHelper. For example, 5
            // pending markers with 3 inside the video give c = 3.
            RecordTimeHelper.getInstance().replaceFrom(entry.a, boundMarkers);
            bindCandidateToEntry(entry, matchedCandidate);
            entry.c = boundCount;
            entry.l = new LinkedHashMap<>();
            usedPaths.add(matchedCandidate.path);
        }
    }

    @NonNull
    public static ArrayList<VideoCandidate> queryMediaStoreCandidates(@NonNull Context context,
                                                                      @NonNull List<SessionEntry> entries) {
        ArrayList<VideoCandidate> candidates = new ArrayList<>();
        // Only stale sessions with a positive id set the query window. With none, the result is
        // empty and no query runs.
        long earliestStart = Long.MAX_VALUE;
        for (SessionEntry entry : entries) {
            if (entry == null || entry.a <= 0L || !isStaleEntry(entry)) {
                continue;
            }
            earliestStart = Math.min(earliestStart, entry.a);
        }
        if (earliestStart == Long.MAX_VALUE) {
            return candidates;
        }

        // DATE_ADDED is stored in seconds, so the local midnight in ms is divided by 1000. Videos
        // added since the start of the earliest pending session's day are returned.
        long queryStartSec = startOfDayMillis(earliestStart) / 1000L;
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                        ? MediaStore.MediaColumns.IS_TRASHED
                        : MediaStore.Video.Media.MIME_TYPE
        };
        String selection = MediaStore.Video.Media.DATE_ADDED + ">=?";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            selection += " AND " + MediaStore.MediaColumns.IS_TRASHED + "=0";
        }
        String[] args = new String[]{String.valueOf(queryStartSec)};

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    args,
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC"
            );
            if (cursor == null) {
                return candidates;
            }

            int idIdx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int dataIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int displayIdx = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int sizeIdx = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int addedIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
            int modifiedIdx = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            int durationIdx = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int widthIdx = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
            int heightIdx = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);

            while (cursor.moveToNext()) {
                String path = dataIdx >= 0 ? cursor.getString(dataIdx) : "";
                String displayName = displayIdx >= 0 ? cursor.getString(displayIdx) : "";
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(displayName)) {
                    continue;
                }
                if (!isCameraVideoPath(path)) {
                    continue;
                }

                // When MediaStore has no duration, the file itself is probed. A video with no
                // positive duration from either source is skipped, because its start time could
                // not be derived.
                long durationMs = durationIdx >= 0 ? cursor.getLong(durationIdx) : 0L;
                if (durationMs <= 0L) {
                    durationMs = VideoDurationUtil.getDurationMillis(path);
                }
                if (durationMs <= 0L) {
                    continue;
                }

                // MediaStore times are in seconds, so they are scaled to ms. The modified time is
                // treated as the recording end, with the added time as a fallback.
                long modifiedMs = modifiedIdx >= 0 ? cursor.getLong(modifiedIdx) * 1000L : 0L;
                long addedMs = addedIdx >= 0 ? cursor.getLong(addedIdx) * 1000L : 0L;
                long endTime = modifiedMs > 0L ? modifiedMs : addedMs;
                if (endTime <= 0L) {
                    continue;
                }

                VideoCandidate candidate = new VideoCandidate();
                candidate.path = path;

                long mediaId = idIdx >= 0 ? cursor.getLong(idIdx) : 0L;
                candidate.uri = mediaId > 0L
                        ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId)
                        : null;
                candidate.displayName = displayName;
                candidate.duration = durationMs;
                // The start is the end minus the duration, clamped at 0. For example, modified 100
                // s and duration 30000 ms give end 100000 and start 70000.
                candidate.startTime = Math.max(0L, endTime - durationMs);
                // The file length is read only when the SIZE column is absent, not when its value
                // is 0.
                candidate.size = sizeIdx >= 0 ? cursor.getLong(sizeIdx) : new File(path).length();
                candidate.width = widthIdx >= 0 ? cursor.getInt(widthIdx) : 0;
                candidate.height = heightIdx >= 0 ? cursor.getInt(heightIdx) : 0;
                fillVideoResolution(candidate);
                candidates.add(candidate);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return candidates;
    }

    @NonNull
    public static ArrayList<VideoCandidate> buildCandidatesFromVideos(@NonNull List<VideoInfo> videoInfo) {
        ArrayList<VideoCandidate> candidates = new ArrayList<>();
        for (VideoInfo info : videoInfo) {
            if (info == null || TextUtils.isEmpty(info.getPath()) || !isCameraVideoPath(info.getPath())) {
                continue;
            }
            long durationMs = Math.max(0L, info.getDuration());
            if (durationMs <= 0L) {
                durationMs = VideoDurationUtil.getDurationMillis(info.getPath());
            }
            long endTime = parseLongOrZero(info.getDate());
            if (durationMs <= 0L || endTime <= 0L) {
                continue;
            }

            VideoCandidate candidate = new VideoCandidate();
            candidate.path = info.getPath();
            candidate.uri = info.getUri();
            candidate.displayName = TextUtils.isEmpty(info.getName()) ? new File(candidate.path).getName() : info.getName();
            candidate.duration = durationMs;
            candidate.startTime = Math.max(0L, endTime - durationMs);
            candidate.size = Math.max(0L, info.getSize());
            candidate.width = info.getWidth();
            candidate.height = info.getHeight();
            fillVideoResolution(candidate);
            candidates.add(candidate);
        }
        return candidates;
    }

    @NonNull
    public static ArrayList<SessionEntry> loadSessions(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // For a missing key the empty default string makes Gson return null, which becomes an
            // empty list. Malformed JSON also yields an empty list, and the next save then
            // replaces the stored text.
            ArrayList<SessionEntry> result = GSON.fromJson(preferences.getString(KEY_SESSIONS, ""), SESSION_LIST_TYPE);
            return result == null ? new ArrayList<>() : result;
        } catch (Exception ignored) {
            return new ArrayList<>();
        }
    }

    /**
     * The whole list is rewritten each time. apply() updates the in-memory preferences at once and
     * writes to disk later, so a load right after under LOCK sees the new list.
     */
    public static void saveSessions(@NonNull Context context, @NonNull ArrayList<SessionEntry> entries) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_SESSIONS, GSON.toJson(entries, SESSION_LIST_TYPE))
                .apply();
    }

    @Nullable
    public static SessionEntry findEntryById(@NonNull List<SessionEntry> entries, long sessionId) {
        for (SessionEntry entry : entries) {
            if (entry != null && entry.a == sessionId) {
                return entry;
            }
        }
        return null;
    }

    @Nullable
    public static SessionEntry findEntryMatchingVideos(@NonNull List<SessionEntry> entries,
                                                       @NonNull List<VideoInfo> selectedVideos) {
        // Entries are checked in stored order, and the first non-stale entry matching any of the
        // videos wins.
        for (SessionEntry entry : entries) {
            if (entry == null || isStaleEntry(entry)) {
                continue;
            }
            for (VideoInfo videoInfo : selectedVideos) {
                if (matchesVideo(entry, videoInfo)) {
                    return entry;
                }
            }
        }
        return null;
    }

    public static void bindCandidateToEntry(@NonNull SessionEntry entry, @NonNull VideoCandidate candidate) {
        entry.d = candidate.path;
        // A null URI is stored as "", so hasVideo then depends on d alone.
        entry.e = candidate.uri == null ? "" : candidate.uri.toString();
        entry.f = candidate.displayName;
        entry.g = candidate.startTime;
        entry.h = candidate.duration;
        entry.i = candidate.size;
        entry.j = candidate.width;
        entry.k = candidate.height;
    }

    // True while no video from the camera folder is bound to the session.
    public static boolean isStaleEntry(@NonNull SessionEntry entry) {
        return !entry.hasVideo() || !isCameraVideoPath(entry.d);
    }

    /**
     * Resets the video fields of each entry whose video lies outside the camera folder, keeping
     * its id, end, count and markers so it can be rebound. Returns whether anything changed, so
     * callers save only when needed.
     */
    public static boolean clearInvalidVideos(@NonNull List<SessionEntry> entries) {
        boolean changed = false;
        for (SessionEntry entry : entries) {
            if (entry == null || !entry.hasVideo() || isCameraVideoPath(entry.d)) {
                continue;
            }
            entry.d = "";
            entry.e = "";
            entry.f = "";
            entry.g = 0L;
            entry.h = 0L;
            entry.i = 0L;
            entry.j = 0;
            entry.k = 0;
            changed = true;
        }
        return changed;
    }

    @NonNull
    public static HashSet<String> collectBoundPaths(@NonNull List<SessionEntry> entries) {
        HashSet<String> result = new HashSet<>();
        for (SessionEntry entry : entries) {
            // Stale entries are skipped, so paths of videos that have left the camera folder are
            // free to be bound again.
            if (entry == null || isStaleEntry(entry) || TextUtils.isEmpty(entry.d)) {
                continue;
            }
            result.add(entry.d);
        }
        return result;
    }

    @NonNull
    public static LinkedHashMap<String, ArrayList<RecordBean>> copyMarkerMap(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> source) {
        LinkedHashMap<String, ArrayList<RecordBean>> result = new LinkedHashMap<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        for (String key : source.keySet()) {
            ArrayList<RecordBean> value = source.get(key);
            result.put(key, value == null ? new ArrayList<>() : new ArrayList<>(value));
        }
        return result;
    }

    @NonNull
    public static LinkedHashMap<String, ArrayList<RecordBean>> getEntryMarkers(@NonNull SessionEntry entry) {
        if (entry.l != null && !entry.l.isEmpty()) {
            return copyMarkerMap(entry.l);
        }
        return RecordTimeHelper.getInstance().loadRecordMap(entry.a);
    }

    public static int countMarkerMap(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records) {
        if (records == null) {
            return 0;
        }
        int count = 0;
        for (ArrayList<RecordBean> list : records.values()) {
            if (list != null) {
                count += list.size();
            }
        }
        // Null lists count as zero, so a map of empty or null lists gives 0.
        return Math.max(0, count);
    }

    /**
     * Counts the markers RecordTimeHelper holds for the session; ids of 0 or less count as zero
     * without a lookup.
     */
    public static int countSessionMarkers(long sessionId) {
        if (sessionId <= 0L) {
            return 0;
        }
        int count = 0;
        LinkedHashMap<String, ArrayList<RecordBean>> records = RecordTimeHelper.getInstance().loadRecordMap(sessionId);
        for (ArrayList<RecordBean> list : records.values()) {
            if (list != null) {
                count += list.size();
            }
        }
        return Math.max(0, count);
    }

    @NonNull
    public static LinkedHashMap<String, ArrayList<RecordBean>> filterMarkersByCandidate(@NonNull LinkedHashMap<String, ArrayList<RecordBean>> source,
                                                                                       @NonNull VideoCandidate candidate) {
        LinkedHashMap<String, ArrayList<RecordBean>> result = new LinkedHashMap<>();
        // The window is inclusive at both ends. Start 70000 with duration 30000 keeps markers from
        // 70000 to 100000, including exactly 100000. A zero duration gives an empty result.
        long start = Math.max(0L, candidate.startTime);
        long end = start + Math.max(0L, candidate.duration);
        if (end <= start) {
            return result;
        }
        for (String key : source.keySet()) {
            ArrayList<RecordBean> values = source.get(key);
            if (values == null || values.isEmpty()) {
                continue;
            }
            ArrayList<RecordBean> filtered = new ArrayList<>();
            for (RecordBean record : values) {
                if (record == null) {
                    continue;
                }
                if (record.time >= start && record.time <= end) {
                    filtered.add(record);
                }
            }
            // Keys with no marker in range are left out, so the result can be empty even when the
            // source has entries.
            if (!filtered.isEmpty()) {
                result.put(key, filtered);
            }
        }
        return result;
    }

    // Scores candidates by their overlap with the session, minus the distance between the end times.
    @Nullable
    public static VideoCandidate pickBestCandidate(@NonNull SessionEntry entry,
                                                   @NonNull List<VideoCandidate> candidates,
                                                   @NonNull HashSet<String> usedPaths,
                                                   @NonNull LinkedHashMap<String, ArrayList<RecordBean>> pendingMarkers) {
        VideoCandidate best = null;
        long bestScore = Long.MIN_VALUE;
        // If b was stored below a, the session start is used as its end.
        long targetEnd = Math.max(entry.a, entry.b);

        for (VideoCandidate candidate : candidates) {
            if (candidate == null || TextUtils.isEmpty(candidate.path) || usedPaths.contains(candidate.path)) {
                continue;
            }
            long candidateStart = candidate.startTime;
            long candidateEnd = candidate.startTime + candidate.duration;
            // Zero overlap, where the two spans just touch, is still accepted; only disjoint spans
            // are skipped. For example, session 1000..5000 and video 2000..6000 overlap by 3000.
            long overlap = Math.min(targetEnd, candidateEnd) - Math.max(entry.a, candidateStart);
            if (overlap < 0L) {
                continue;
            }

            int markerCount = countMarkerMap(filterMarkersByCandidate(pendingMarkers, candidate));
            // A video is accepted only if at least one pending marker falls inside it, the same
            // test bindVideosToSessions applies afterwards.
            if (markerCount <= 0) {
                continue;
            }

            // Overlap is weighted tenfold against the end-time gap. In the example above the score
            // is 3000*10 - |6000-5000| = 29000. The strict comparison keeps the earlier candidate
            // on a tie.
            long score = overlap * 10L - Math.abs(candidateEnd - targetEnd);
            if (best == null || score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    public static void fillVideoResolution(@NonNull VideoCandidate candidate) {
        if (TextUtils.isEmpty(candidate.path)) {
            return;
        }
        // Probed dimensions replace the reported ones only when both are positive; otherwise the
        // MediaStore or VideoInfo values stay.
        Pair<Integer, Integer> resolved = VideoDurationUtil.getResolutionFromPath(candidate.path);
        if (resolved != null
                && resolved.first != null
                && resolved.second != null
                && resolved.first > 0
                && resolved.second > 0) {
            candidate.width = resolved.first;
            candidate.height = resolved.second;
        }
    }

    /**
     * A zero or negative wait returns at once. On interruption the thread's interrupt flag is
     * restored and false is returned, which makes the retry loop stop.
     */
    public static boolean sleepQuietly(long waitMs) {
        if (waitMs <= 0L) {
            return true;
        }
        try {
            Thread.sleep(waitMs);
            return true;
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static long sessionTimeOf(File file) {
        return parseFileTimestamp(file);
    }

    /**
     * Placeholder files named by a session id sort by that id. Other files fall back to
     * File.lastModified, which is 0 for a missing file, so those sort last.
     */
    public static long parseFileTimestamp(@Nullable File file) {
        if (file == null) {
            return 0L;
        }
        try {
            return Long.parseLong(file.getName());
        } catch (Exception ignored) {
            return file.lastModified();
        }
    }

    /**
     * Empty text, null and unparseable text all give 0, which buildCandidatesFromVideos treats as
     * "no end time".
     */
    public static long parseLongOrZero(@Nullable String value) {
        try {
            return TextUtils.isEmpty(value) ? 0L : Long.parseLong(value);
        } catch (Exception ignored) {
            return 0L;
        }
    }

    /**
     * Uses the device's default time zone, so the query window starts at local midnight of the
     * given instant.
     */
    public static long startOfDayMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
