/*
 * Keeps marker records in two local tables, one row per session and one per marker point, and
 * turns stored points back into per-device record maps. Every save goes through saveSession. It
 * normalizes the input map, derives a SessionDescriptor (ids, time span, counts), writes the
 * session row, then writes one point row per record in a batch. Loads query points and rebuild
 * maps through buildRecordMap, which merges records one at a time via RecordTimeMapUtils. Deletes
 * remove match stats, points and session rows together, and the synchronized entry points keep one
 * instance's reads and writes from interleaving.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.MarkerPointEntity;
import com.ellevan.abcplus.data.beans.MarkerSessionEntity;
import com.ellevan.abcplus.data.source.local.MarkerPointEntityGreenDaoImpl;
import com.ellevan.abcplus.data.source.local.MarkerSessionEntityGreenDaoImpl;
import com.ellevan.abcplus.modules.shortvideo.record2.DuelPlayerScoreboard;
import com.ellevan.abcplus.modules.shortvideo.record2.FFBuildUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class MarkerRecordRepository {

    /**
     * These source types are stored on each session row and prefix generated session ids;
     * buildRecordMap checks for the sync prefix when it decides whether to keep a stored name.
     */
    public static final String syncRecordType = "sync_record";

    public static final String manualRecordType = "manual_record";

    public static final String localRecordType = "local_record";

    public final MarkerSessionEntityGreenDaoImpl sessionDao;
    public final MarkerPointEntityGreenDaoImpl pointDao;
    public final Gson gson = new Gson();
    /**
     * This captured generic type lets Gson read and write a List of SubtitleInfo rather than
     * untyped values.
     */
    public final Type subtitleListType = new TypeToken<List<FFBuildUtil.SubtitleInfo>>() {
    }.getType();

    /**
     * Both DAOs are built from the application instance, so no Context has to be passed in.
     */
    public MarkerRecordRepository() {
        AppApplication application = AppApplication.getAppInstance();
        this.sessionDao = new MarkerSessionEntityGreenDaoImpl(application);
        this.pointDao = new MarkerPointEntityGreenDaoImpl(application);
    }

    /**
     * True when either table holds at least one row.
     */
    public synchronized boolean hasRecords() {
        return sessionDao.countAll() > 0 || pointDao.countAll() > 0;
    }

    /**
     * Empties both tables, then stores the records as one manual session. Match stats are not
     * cleared here, and a null or empty map leaves both tables empty.
     */
    public synchronized void replaceWithManual(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                               long anchorTime) {
        pointDao.clearTable();
        sessionDao.clearTable();
        saveSession(records, anchorTime, manualRecordType, null, null);
    }

    /**
     * A start time of zero or less is ignored, and an empty map deletes the whole local session.
     * Otherwise the session's old points are removed first, so markers missing from the new map
     * don't remain. saveSession then writes under the same local_ id, because a positive fixed
     * start time becomes the session start.
     */
    public synchronized void replaceWithLocal(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                              long sessionStartTime) {
        if (sessionStartTime <= 0) {
            return;
        }
        if (records == null || records.isEmpty()) {
            deleteSessionById(localSessionId(sessionStartTime));
            return;
        }
        pointDao.deleteBySessionId(localSessionId(sessionStartTime));
        saveSession(records, sessionStartTime, localRecordType, null, null);
    }

    /**
     * Stores the records as a sync session and returns its id, or null when the normalized map is
     * empty.
     */
    public synchronized String saveRemote(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                          long anchorTime) {
        return saveSession(records, anchorTime, syncRecordType, null, null);
    }

    /**
     * This takes the same path and gives the same result as saveRemote.
     */
    public synchronized String saveSynced(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                          long anchorTime) {
        return saveSession(records, anchorTime, syncRecordType, null, null);
    }

    /**
     * Unlike replaceWithLocal, this doesn't remove the session's existing points before saving.
     */
    public synchronized void saveLocal(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                       long sessionStartTime) {
        saveSession(records, sessionStartTime, localRecordType, null, null);
    }

    /**
     * Only reaches local sessions, through their local_ id; start times of zero or less are
     * ignored.
     */
    public synchronized void deleteSession(long sessionStartTime) {
        if (sessionStartTime <= 0) {
            return;
        }
        deleteSessionById(localSessionId(sessionStartTime));
    }

    /**
     * Returns false for an empty key, a time of zero or less, or no matching point. Once the point
     * is gone, a session left with no points also loses its match stats and session row, so no
     * empty session stays listed.
     */
    public synchronized boolean deletePoint(@Nullable String deviceMac, long markerTime) {
        if (TextUtils.isEmpty(deviceMac) || markerTime <= 0) {
            return false;
        }
        MarkerPointEntity entity = pointDao.findByDeviceMacAndTime(deviceMac, markerTime);
        if (entity == null) {
            return false;
        }
        String sessionId = entity.getSessionId();
        pointDao.deleteSingleCache(entity);
        if (!TextUtils.isEmpty(sessionId)) {
            List<MarkerPointEntity> remainPoints = pointDao.queryBySessionId(sessionId);
            if (remainPoints == null || remainPoints.isEmpty()) {
                MarkerMatchStats.Companion.remove(AppApplication.getAppInstance(), sessionId);
                sessionDao.deleteBySessionId(sessionId);
            }
        }
        return true;
    }

    /**
     * Removes match stats first, then the points, then the session row. Empty ids are ignored.
     */
    public synchronized void deleteSessionById(@Nullable String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        MarkerMatchStats.Companion.remove(AppApplication.getAppInstance(), sessionId);
        pointDao.deleteBySessionId(sessionId);
        sessionDao.deleteBySessionId(sessionId);
    }

    /**
     * Unlike replaceWithManual, this also clears every stored match stat.
     */
    public synchronized void clearAll() {
        MarkerMatchStats.Companion.clear(AppApplication.getAppInstance());
        pointDao.clearTable();
        sessionDao.clearTable();
    }

    @NonNull
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> loadAllRecords(int maxPerDevice) {
        // maxPerDevice is handed on to buildRecordMap, which leaves the limit to
        // RecordTimeMapUtils.mergeMaps.
        List<MarkerPointEntity> entities = pointDao.queryAllOrderedByTime();
        return buildRecordMap(entities, maxPerDevice);
    }

    @NonNull
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> loadRecordsBySession(@Nullable String sessionId) {
        List<MarkerPointEntity> entities = pointDao.queryBySessionId(sessionId);
        // Integer.MAX_VALUE means every point of the session is kept.
        return buildRecordMap(entities, Integer.MAX_VALUE);
    }

    @NonNull
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> loadRecordsInRange(long startTime,
                                                                                         long endTime,
                                                                                         int maxPerDevice) {
        List<MarkerPointEntity> entities = pointDao.queryByTimeRange(startTime, endTime);
        return buildRecordMap(entities, maxPerDevice);
    }

    @NonNull
    public synchronized LinkedHashMap<String, ArrayList<RecordBean>> loadSessionRecords(long sessionStartTime,
                                                                                         int maxPerDevice) {
        // A start time of zero or less returns an empty map without querying the database.
        if (sessionStartTime <= 0) {
            return new LinkedHashMap<>();
        }
        List<MarkerPointEntity> entities = pointDao.queryBySessionId(localSessionId(sessionStartTime));
        return buildRecordMap(entities, maxPerDevice);
    }

    @NonNull
    public synchronized ArrayList<SessionSnapshot> loadSessionSnapshots() {
        ArrayList<SessionSnapshot> snapshots = new ArrayList<>();
        // Sessions come back newest start first. Rows without an id, and sessions whose points
        // give an empty map, are left out.
        List<MarkerSessionEntity> sessions = sessionDao.queryAllOrderedByStartTimeDesc();
        for (MarkerSessionEntity session : sessions) {
            if (session == null || TextUtils.isEmpty(session.getSessionId())) {
                continue;
            }
            LinkedHashMap<String, ArrayList<RecordBean>> sessionRecords =
                    buildRecordMap(pointDao.queryBySessionId(session.getSessionId()), Integer.MAX_VALUE);
            if (!sessionRecords.isEmpty()) {
                snapshots.add(new SessionSnapshot(
                        session.getSessionId(),
                        session.getSourceType(),
                        session.getSessionStartTime(),
                        sessionRecords));
            }
        }
        return snapshots;
    }

    @Nullable
    public final String saveSession(@Nullable LinkedHashMap<String, ArrayList<RecordBean>> records,
                                    long fixedStartTime,
                                    @NonNull String sourceType,
                                    @Nullable String sourceDeviceId,
                                    @Nullable String sourceDeviceName) {
        // Records are normalized through RecordTimeMapUtils.copyMap. If the result is empty,
        // nothing is written and null is returned.
        LinkedHashMap<String, ArrayList<RecordBean>> normalizedRecords = RecordTimeMapUtils.copyMap(records);
        if (normalizedRecords.isEmpty()) {
            return null;
        }

        SessionDescriptor descriptor = buildSessionDescriptor(normalizedRecords, fixedStartTime, sourceType);
        // One timestamp is used for the session and every point, so all rows written in one save
        // share createdAt and updatedAt.
        long now = System.currentTimeMillis();

        // An existing row keeps its createdAt while every other field is overwritten, so saving
        // the same records again updates that session instead of adding one.
        MarkerSessionEntity sessionEntity = sessionDao.findBySessionId(descriptor.sessionId);
        if (sessionEntity == null) {
            sessionEntity = new MarkerSessionEntity();
            sessionEntity.setSessionId(descriptor.sessionId);
            sessionEntity.setCreatedAt(now);
        }
        sessionEntity.setSessionStartTime(descriptor.startTime);
        sessionEntity.setSessionEndTime(descriptor.endTime);
        sessionEntity.setSourceType(sourceType);
        sessionEntity.setSourceDeviceId(sourceDeviceId);
        sessionEntity.setSourceDeviceName(sourceDeviceName);
        sessionEntity.setRemoteSessionId(descriptor.remoteSessionId);
        // The merge group id is the start time as text and is shared by the session and its
        // points.
        sessionEntity.setMergeGroupId(String.valueOf(descriptor.startTime));
        sessionEntity.setDeviceCount(descriptor.deviceCount);
        sessionEntity.setMarkerCount(descriptor.markerCount);
        sessionEntity.setUpdatedAt(now);
        sessionDao.insertOrReplace(sessionEntity);

        ArrayList<MarkerPointEntity> pointEntities = new ArrayList<>();
        for (Map.Entry<String, ArrayList<RecordBean>> entry : normalizedRecords.entrySet()) {
            String deviceMac = entry.getKey();
            ArrayList<RecordBean> items = entry.getValue();
            if (items == null || items.isEmpty()) {
                continue;
            }
            for (RecordBean record : items) {
                if (record == null) {
                    continue;
                }
                MarkerPointEntity entity = new MarkerPointEntity();
                // The uid joins session id, device key and marker time, for example
                // local_5000|p1|6000.
                entity.setRecordUid(buildRecordUid(descriptor.sessionId, deviceMac, record.time));
                entity.setSessionId(descriptor.sessionId);
                entity.setSessionStartTime(descriptor.startTime);
                entity.setDeviceMac(deviceMac);
                // A record's own group name wins; without one, the name is resolved from the key
                // and can end at defaultDeviceName.
                entity.setDeviceName(TextUtils.isEmpty(record.groupName)
                        ? resolveDeviceName(deviceMac)
                        : record.groupName);
                entity.setMarkerTime(record.time);
                entity.setUpdateTime(record.updateTime);
                entity.setAddDuration(record.getAddDuration());
                entity.setRosterGroup(record.rosterGroup);
                entity.setCount(record.count);
                // -1 marks a missing score delta, and buildRecordMap restores a delta only when
                // the stored value is 0 or more.
                entity.setScoreDelta(record.hasScoreDelta() ? record.getScoreDelta() : -1);
                entity.setScore(record.score);
                entity.setTrans(record.trans);
                entity.setTotalBall(record.totalBall);
                entity.setOkBall(record.okBall);
                entity.setMarkerOnly(record.isMarkerOnly());
                entity.setClipStartMs(record.getClipStartMs());
                entity.setClipEndMs(record.getClipEndMs());
                // Null or empty subtitle lists are stored as null.
                entity.setSubtitlesJson(subtitlesToJson(record.subtitles));
                entity.setSourceDeviceId(sourceDeviceId);
                // The remote record id hashes only the device key and marker time, so it stays the
                // same whichever session the point is saved under.
                entity.setRemoteRecordId(buildRemoteRecordId(deviceMac, record.time));
                entity.setMergeGroupId(String.valueOf(descriptor.startTime));
                entity.setCreatedAt(now);
                entity.setUpdatedAt(now);
                pointEntities.add(entity);
            }
        }
        pointDao.saveMultiData(pointEntities);
        return descriptor.sessionId;
    }

    @NonNull
    public final LinkedHashMap<String, ArrayList<RecordBean>> buildRecordMap(@Nullable List<MarkerPointEntity> entities,
                                                                             int maxPerDevice) {
        LinkedHashMap<String, ArrayList<RecordBean>> result = new LinkedHashMap<>();
        if (entities == null || entities.isEmpty()) {
            return result;
        }
        for (MarkerPointEntity entity : entities) {
            // Points without a device key are dropped, because the key is needed as the map key.
            if (entity == null || TextUtils.isEmpty(entity.getDeviceMac())) {
                continue;
            }
            RecordBean record = new RecordBean(
                    entity.getMarkerTime(),
                    entity.getDeviceMac(),
                    entity.getAddDuration(),
                    entity.getCount(),
                    entity.getTotalBall(),
                    entity.getOkBall()
            );
            // Keep a stored name only for synced sessions and player keys, and only if it is not a fallback name.
            if (entity.getSessionId().startsWith(syncRecordType + "_") || DuelPlayerScoreboard.isPlayerKey(entity.getDeviceMac())) {
                String deviceName = entity.getDeviceName();
                if (!TextUtils.isEmpty(deviceName)
                        && !deviceName.equals(entity.getDeviceMac())
                        && !deviceName.equals(defaultDeviceName(entity.getDeviceMac()))) {
                    record.groupName = deviceName;
                }
            }
            if (entity.getScoreDelta() >= 0) {
                record.setScoreDelta(entity.getScoreDelta());
            }
            record.rosterGroup = entity.getRosterGroup();
            record.score = entity.getScore();
            record.updateTime = entity.getUpdateTime();
            record.trans = entity.getTrans();
            record.setMarkerOnly(entity.getMarkerOnly());
            record.setClipRange(entity.getClipStartMs(), entity.getClipEndMs());
            record.subtitles = parseSubtitles(entity.getSubtitlesJson());

            // Each record is merged as a one-entry map, so grouping by device and the maxPerDevice
            // limit are left to RecordTimeMapUtils.mergeMaps.
            LinkedHashMap<String, ArrayList<RecordBean>> wrapper = new LinkedHashMap<>();
            ArrayList<RecordBean> list = new ArrayList<>();
            list.add(record);
            wrapper.put(entity.getDeviceMac(), list);
            RecordTimeMapUtils.mergeMaps(result, wrapper, maxPerDevice);
        }
        return result;
    }

    @NonNull
    public final SessionDescriptor buildSessionDescriptor(@NonNull LinkedHashMap<String, ArrayList<RecordBean>> records,
                                                          long fixedStartTime,
                                                          @NonNull String sourceType) {
        // The set counts each device once. maxTime starts at 0, so a map with no valid times
        // leaves it at or below the start.
        LinkedHashSet<String> deviceSet = new LinkedHashSet<>();
        long minTime = Long.MAX_VALUE;
        long maxTime = 0L;
        int markerCount = 0;
        for (Map.Entry<String, ArrayList<RecordBean>> entry : records.entrySet()) {
            ArrayList<RecordBean> items = entry.getValue();
            if (items == null || items.isEmpty()) {
                continue;
            }
            deviceSet.add(entry.getKey());
            // Counts every entry of the list, including ones skipped for the time range below.
            markerCount += items.size();
            for (RecordBean item : items) {
                // Null records and times of zero or less don't affect the start or end of the
                // span.
                if (item == null || item.time <= 0) {
                    continue;
                }
                minTime = Math.min(minTime, item.time);
                // An auto clip ends its display duration after its time, at least one unit of 1000
                // ms; any other record ends at the later of time and updateTime. For example, an
                // auto clip at 2000 with duration 5 ends at 7000, and a plain marker at 1000 with
                // updateTime 3000 ends at 3000.
                long itemEndTime = item.isAutoClip()
                        ? item.time + Math.max(1, item.getDisplayDuration(false)) * 1000L
                        : Math.max(item.time, item.updateTime);
                maxTime = Math.max(maxTime, itemEndTime);
            }
        }
        // With no valid time, the start falls back to fixedStartTime or 0. A positive
        // fixedStartTime then replaces any derived start, so points at 1000 and 2000 with
        // fixedStartTime 500 give a start of 500.
        if (minTime == Long.MAX_VALUE) {
            minTime = Math.max(0L, fixedStartTime);
        }
        if (fixedStartTime > 0) {
            minTime = fixedStartTime;
        }
        ArrayList<String> deviceIds = new ArrayList<>(deviceSet);
        // Sorting makes both hashes independent of the map's device order.
        Collections.sort(deviceIds);
        // The remote session id depends only on source type and device set, not on time.
        String remoteSessionId = sourceType + "_" + shortHash(TextUtils.join(",", deviceIds));
        String sessionId;
        // A local session with a positive start gets local_ plus that start, which matches the
        // localSessionId lookups elsewhere. Any other session hashes type, start and sorted
        // devices, so the same inputs give the same id and therefore the same row.
        if (localRecordType.equals(sourceType) && minTime > 0) {
            sessionId = localSessionId(minTime);
        } else {
            sessionId = sourceType + "_" + shortHash(sourceType + "|" + minTime + "|" + TextUtils.join(",", deviceIds));
        }
        return new SessionDescriptor(
                sessionId,
                minTime,
                Math.max(maxTime, minTime),
                deviceSet.size(),
                markerCount,
                remoteSessionId
        );
    }

    @NonNull
    public final String localSessionId(long sessionStartTime) {
        return "local_" + sessionStartTime;
    }

    @NonNull
    public final String buildRecordUid(@Nullable String sessionId, @Nullable String deviceMac, long markerTime) {
        // A null key becomes an empty segment, while a null session id is joined as the text null
        // by string concatenation.
        return sessionId + "|" + (deviceMac == null ? "" : deviceMac) + "|" + markerTime;
    }

    @NonNull
    public final String buildRemoteRecordId(@Nullable String deviceMac, long markerTime) {
        return shortHash((deviceMac == null ? "" : deviceMac) + "|" + markerTime);
    }

    @Nullable
    public final String subtitlesToJson(@Nullable List<FFBuildUtil.SubtitleInfo> subtitles) {
        if (subtitles == null || subtitles.isEmpty()) {
            return null;
        }
        return gson.toJson(subtitles, subtitleListType);
    }

    @NonNull
    public final List<FFBuildUtil.SubtitleInfo> parseSubtitles(@Nullable String json) {
        // Both null or empty JSON and a null Gson result give a new empty list.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<FFBuildUtil.SubtitleInfo> subtitles = gson.fromJson(json, subtitleListType);
        return subtitles == null ? new ArrayList<>() : subtitles;
    }

    @NonNull
    public final String resolveDeviceName(@Nullable String deviceMac) {
        // Names are checked in this order: a player-key name from the scoreboard, team names for
        // p1 and p2, voice labels, fixed labels for the built-in keys, a stored BLE name, and
        // finally defaultDeviceName.
        if (DuelPlayerScoreboard.isPlayerKey(deviceMac)) {
            String playerName = DuelPlayerScoreboard.getScore(AppApplication.getAppInstance(), deviceMac);
            if (!TextUtils.isEmpty(playerName)) {
                return playerName;
            }
        }
        if ("p1".equals(deviceMac)) {
            return RecordTimeHelper.getHomeTeamName(AppApplication.getAppInstance());
        }
        if ("p2".equals(deviceMac)) {
            return RecordTimeHelper.getAwayTeamName(AppApplication.getAppInstance());
        }
        if (RecordTimeHelper.isVoiceLabel(deviceMac)) {
            return RecordTimeHelper.resolveVoiceName(deviceMac);
        }
        if ("volume_hardware".equals(deviceMac)) {
            return RecordTimeHelper.getWristDeviceName(AppApplication.getAppInstance());
        }
        if ("combined_highlight".equals(deviceMac)) {
            return "合并集锦";
        }
        if ("life_speech_auto".equals(deviceMac)) {
            return "生活片段";
        }
        if ("manual_good_ball".equals(deviceMac)) {
            return "手动打点";
        }
        if ("ai_basketball_made_auto".equals(deviceMac)) {
            return "AI进球";
        }
        if ("ai_basketball_shot_auto".equals(deviceMac)) {
            return "AI全部投篮";
        }

        // Names are stored per key under ble_name_ followed by the key, and a missing entry reads
        // as empty.
        String deviceName = (String) SPUtils.get(AppApplication.getAppInstance(), "ble_name_" + deviceMac, "");
        // A "_2" suffix marks the double-press key of a known device.
        if (TextUtils.isEmpty(deviceName) && deviceMac != null && deviceMac.endsWith("_2")) {
            // For example, key abc_2 looks up ble_name_abc and, if that is set, appends a fixed
            // suffix to the trimmed base name.
            String baseMac = deviceMac.substring(0, deviceMac.length() - 2);
            String baseName = (String) SPUtils.get(AppApplication.getAppInstance(), "ble_name_" + baseMac, "");
            if (!TextUtils.isEmpty(baseName)) {
                deviceName = baseName.trim() + "双击";
            }
        }
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName.trim();
        }
        return defaultDeviceName(deviceMac);
    }

    @NonNull
    public final String defaultDeviceName(@Nullable String deviceMac) {
        // Null or empty keys get a fixed placeholder. Other keys lose their colons, and then the
        // last four chars are upper-cased after a fixed prefix, so ab12cd34 gives CD34. Keys of
        // four chars or fewer are kept as they are, not upper-cased.
        if (TextUtils.isEmpty(deviceMac)) {
            return "未命名设备";
        }
        String trimmed = deviceMac.replace(":", "").trim();
        String shortName = trimmed.length() > 4
                ? trimmed.substring(trimmed.length() - 4).toUpperCase()
                : trimmed;
        return "设备 " + shortName;
    }

    // First 16 hex chars of a name-based UUID of the value.
    @NonNull
    public final String shortHash(@Nullable String value) {
        // nameUUIDFromBytes is deterministic, so the same input always gives the same 32 hex
        // digits, and a null value hashes like the empty string.
        String hex = UUID.nameUUIDFromBytes((value == null ? "" : value).getBytes(StandardCharsets.UTF_8))
                .toString()
                .replace("-", "");
        return hex.length() > 16 ? hex.substring(0, 16) : hex;
    }

    /**
     * Holds the values buildSessionDescriptor derives for one save: sessionId keys the session
     * row, and remoteSessionId ignores time.
     */
    public static final class SessionDescriptor {
        public final String sessionId;
        public final long startTime;
        public final long endTime;
        public final int deviceCount;
        public final int markerCount;
        public final String remoteSessionId;

        public SessionDescriptor(@NonNull String sessionId,
                                 long startTime,
                                 long endTime,
                                 int deviceCount,
                                 int markerCount,
                                 @NonNull String remoteSessionId) {
            this.sessionId = sessionId;
            this.startTime = startTime;
            this.endTime = endTime;
            this.deviceCount = deviceCount;
            this.markerCount = markerCount;
            this.remoteSessionId = remoteSessionId;
        }
    }

    /**
     * One stored session as returned by loadSessionSnapshots, carrying its id, source type, start
     * time and rebuilt per-device records.
     */
    public static final class SessionSnapshot {
        public final String sessionId;
        public final String sourceType;
        public final long startTime;
        public final LinkedHashMap<String, ArrayList<RecordBean>> records;

        public SessionSnapshot(String sessionId,
                               String sourceType,
                               long startTime,
                               LinkedHashMap<String, ArrayList<RecordBean>> records) {
            this.sessionId = sessionId;
            this.sourceType = sourceType;
            this.startTime = startTime;
            this.records = RecordTimeMapUtils.copyMap(records);
        }
    }
}
