/*
 * Stores per-date lists of RecordBean as JSON files under an app records directory: one root file,
 * plus one copy per session in a subdirectory named by a numeric timestamp. Every write goes
 * through writeRecordMap. It writes a temp file, copies the current file to a backup and then
 * moves the temp into place, so readers fall back to the backup when the main file is missing. All
 * file work runs under lock. writeSeq, guarded by this object's monitor, lets save, clear and
 * newer saveAsync calls cancel queued async writes. When neither the root file nor its backup
 * exists, reads migrate an older DCIM or cache file into the root location.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.ble;

import android.content.Context;
import android.util.Log;

import com.ellevan.abcplus.async.TaskExecutor;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

final class RecordTimeStorage {

    public static final String TAG = "RecordTimeStorage";
    public static final String RECORD_FILE_NAME = "record_time.json";
    public static final String BACKUP_FILE_NAME = "record_time.json.bak";
    public static final String TEMP_FILE_NAME = "record_time.json.tmp";

    /**
     * Guards every multi-file operation. Wherever both monitors are taken, lock is taken before
     * this, which keeps the nesting order fixed.
     */
    public final Object lock = new Object();
    public final RecordTimePreferences preferences;
    /**
     * Counts writes and clears. A queued saveAsync task writes only if no save, clear or other
     * saveAsync has incremented it since the task was queued. It is read and changed only under
     * this object's monitor.
     */
    public int writeSeq = 0;

    public RecordTimeStorage(RecordTimePreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * Incrementing writeSeq first makes any saveAsync still queued return without writing, so
     * deleted files are not recreated afterwards. Only files are deleted; session directories
     * themselves are left in place.
     */
    public void clear(Context context) {
        synchronized (lock) {
            synchronized (this) {
                writeSeq++;
            }
            // 获取新版本的录制记录文件路径
            File recordFile = getRecordFile(context);
            // 删除新版本的录制记录文件
            deleteFile(recordFile);
            // 删除新版本的备份文件
            deleteFile(new File(recordFile.getParentFile(), BACKUP_FILE_NAME));
            // 删除新版本的临时文件
            deleteFile(new File(recordFile.getParentFile(), TEMP_FILE_NAME));
            // 删除缓存目录下的旧版本记录文件
            deleteFile(new File(context.getCacheDir(), RECORD_FILE_NAME));
            // 删除旧版本的记录文件
            deleteFile(getLegacyRecordFile());
            // 删除所有子目录中的录制记录文件
            deleteFilesInSubdirs(context);
        }
    }

    /**
     * Removes the record, backup and temp file from every direct subdirectory of the records
     * directory, whatever the subdirectory is named.
     */
    public final void deleteFilesInSubdirs(Context context) {
        File recordFile = getRecordFile(context);
        File parentDir = recordFile.getParentFile();
        if (parentDir == null || !parentDir.exists()) {
            return;
        }
        File[] subDirs = parentDir.listFiles();
        if (subDirs == null) {
            return;
        }
        for (File dir : subDirs) {
            if (dir != null && dir.isDirectory()) {
                deleteFile(new File(dir, RECORD_FILE_NAME));
                deleteFile(new File(dir, BACKUP_FILE_NAME));
                deleteFile(new File(dir, TEMP_FILE_NAME));
            }
        }
    }

    /**
     * Overwrites target with source's bytes and creates target's parent directories. It returns
     * silently when either argument is null or source is missing, while read or write errors
     * propagate as IOException.
     */
    public final void copyFile(File source, File target) throws IOException {
        if (source == null || target == null || !source.exists()) {
            return;
        }
        File parentDir = target.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }
        try (FileInputStream fis = new FileInputStream(source);
             FileOutputStream fos = new FileOutputStream(target, false)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        }
    }

    /**
     * The result of delete is ignored, so a file that cannot be removed stays without any report.
     */
    public final void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * Non-positive timestamps are ignored because save never writes a session for them. Deletes
     * the session's record, backup and temp files but keeps its directory.
     */
    public void deleteSession(Context context, long sessionTimestamp) {
        if (sessionTimestamp <= 0) {
            return;
        }
        synchronized (lock) {
            File sessionFile = getSessionFile(context, sessionTimestamp);
            deleteFile(sessionFile);
            File parentDir = sessionFile.getParentFile();
            if (parentDir != null) {
                deleteFile(new File(parentDir, BACKUP_FILE_NAME));
                deleteFile(new File(parentDir, TEMP_FILE_NAME));
            }
        }
    }


    public void save(Context context, LinkedHashMap<String, ArrayList<RecordBean>> records, long sessionTimestamp) {
        // The snapshot is taken before blocking on lock, and the map returned by copyMap, not the
        // caller's map, is what gets written.
        LinkedHashMap<String, ArrayList<RecordBean>> snapshot = RecordTimeMapUtils.copyMap(records);
        synchronized (lock) {
            synchronized (this) {
                writeSeq++;
            }
            // The root file is written before the session file. The session directory comes from
            // sessionTimestamp when that is positive, otherwise from the earliest capture time in
            // the records, and the session write is skipped when that resolves to 0.
            writeRecordMap(snapshot, getRecordFile(context));
            long sessionId = computeEarliestTimestamp(snapshot, sessionTimestamp);
            if (sessionId > 0) {
                writeRecordMap(snapshot, getSessionFile(context, sessionId));
            }
        }
    }

    public final File getLegacyRecordFile() {
        return new File(AbCameraMediaRepository.getDcimFolder(), RECORD_FILE_NAME);
    }

    public final File getRecordFile(Context context) {
        // getExternalFilesDir returns null when external storage is unavailable, in which case the
        // same-named directory under internal files is used.
        File baseDir = context.getExternalFilesDir("abcamera_records");
        if (baseDir == null) {
            baseDir = new File(context.getFilesDir(), "abcamera_records");
        }
        return new File(baseDir, RECORD_FILE_NAME);
    }

    /**
     * 获取现有录制记录文件路径
     */
    public File getExistingRecordFile(Context context) {
        // Unlike resolveReadableFile, this checks only the root file and its backup, does not
        // migrate legacy or cache files, does not take lock, and returns null when neither file
        // exists.
        File recordFile = getRecordFile(context);
        if (recordFile.exists()) {
            return recordFile;
        }
        File backup = new File(recordFile.getParentFile(), BACKUP_FILE_NAME);
        if (backup.exists()) {
            return backup;
        }
        return null;
    }

    /**
     * Example: timestamp 1700 gives <records dir>/1700/record_time.json; the directory need not
     * exist yet.
     */
    public final File getSessionFile(Context context, long sessionTimestamp) {
        File recordDir = getRecordFile(context).getParentFile();
        File sessionDir = new File(recordDir, String.valueOf(sessionTimestamp));
        return new File(sessionDir, RECORD_FILE_NAME);
    }

    public LinkedHashMap<String, ArrayList<RecordBean>> loadAllRecords(Context context, int maxRecordsPerDate) {
        LinkedHashMap<String, ArrayList<RecordBean>> merged = new LinkedHashMap<>();
        // Root records are merged first, then each session file, all through mergeMaps with the
        // same per-date limit.
        LinkedHashMap<String, ArrayList<RecordBean>> rootRecords = readRecordMap(resolveReadableFile(context));
        RecordTimeMapUtils.mergeMaps(merged, rootRecords, maxRecordsPerDate);
        mergeSessionRecords(context, merged, maxRecordsPerDate);
        return merged;
    }

    public LinkedHashMap<String, ArrayList<RecordBean>> loadRecords(Context context) {
        return readRecordMap(resolveReadableFile(context));
    }

    /**
     * Only subdirectories whose name parses to a positive long count as sessions. Each falls back
     * to its backup when the main file is missing, and sessions whose map reads empty are dropped.
     */
    public ArrayList<SessionRecordSnapshot> loadSessionSnapshots(Context context) {
        ArrayList<SessionRecordSnapshot> snapshots = new ArrayList<>();
        File recordDir = getRecordFile(context).getParentFile();
        if (recordDir == null || !recordDir.exists()) {
            return snapshots;
        }
        File[] subDirs = recordDir.listFiles();
        if (subDirs == null || subDirs.length == 0) {
            return snapshots;
        }
        for (File dir : subDirs) {
            if (dir == null || !dir.isDirectory()) {
                continue;
            }
            long sessionTimestamp = 0;
            try {
                sessionTimestamp = Long.parseLong(dir.getName());
            } catch (Exception ignored) {
            }
            if (sessionTimestamp <= 0) {
                continue;
            }
            File file = new File(dir, RECORD_FILE_NAME);
            if (!file.exists()) {
                File backup = new File(dir, BACKUP_FILE_NAME);
                if (backup.exists()) {
                    file = backup;
                }
            }
            if (!file.exists()) {
                continue;
            }
            LinkedHashMap<String, ArrayList<RecordBean>> map = readRecordMap(file);
            if (!map.isEmpty()) {
                snapshots.add(new SessionRecordSnapshot(sessionTimestamp, file, map));
            }
        }
        // Sorted newest first: timestamps 1700 and 1800 end up ordered 1800, 1700.
        Collections.sort(snapshots, new Comparator<SessionRecordSnapshot>() {
            @Override
            public int compare(SessionRecordSnapshot o1, SessionRecordSnapshot o2) {
                return Long.compare(o2.timestamp, o1.timestamp);
            }
        });
        return snapshots;
    }

    /**
     * Unlike loadSessionSnapshots, this merges every subdirectory holding a record or backup file,
     * whether or not its name is numeric.
     */
    public final void mergeSessionRecords(Context context, LinkedHashMap<String, ArrayList<RecordBean>> target, int maxRecordsPerDate) {
        File recordDir = getRecordFile(context).getParentFile();
        if (recordDir == null || !recordDir.exists()) {
            return;
        }
        File[] subDirs = recordDir.listFiles();
        if (subDirs == null || subDirs.length == 0) {
            return;
        }
        for (File dir : subDirs) {
            if (dir == null || !dir.isDirectory()) {
                continue;
            }
            File file = new File(dir, RECORD_FILE_NAME);
            if (!file.exists()) {
                File backup = new File(dir, BACKUP_FILE_NAME);
                if (backup.exists()) {
                    file = backup;
                }
            }
            if (!file.exists()) {
                continue;
            }
            RecordTimeMapUtils.mergeMaps(target, readRecordMap(file), maxRecordsPerDate);
        }
    }

    /**
     * Returns the parent directory's name as a number, or 0 when there is no parent or the name is
     * not numeric. A root record file, whose parent is the records directory, gives 0.
     */
    public long parseSessionTimestamp(File file) {
        if (file == null) {
            return 0;
        }
        try {
            File dir = file.getParentFile();
            return dir == null ? 0 : Long.parseLong(dir.getName());
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Never returns null. A missing file, a read or parse error, or JSON that yields null or an
     * empty map all give an empty map, and errors are only logged.
     */
    public LinkedHashMap<String, ArrayList<RecordBean>> readRecordMap(File file) {
        LinkedHashMap<String, ArrayList<RecordBean>> result = new LinkedHashMap<>();
        if (file == null || !file.exists()) {
            return result;
        }
        Gson gson = new Gson();
        try (FileReader reader = new FileReader(file)) {
            LinkedHashMap<String, ArrayList<RecordBean>> map = gson.fromJson(
                    reader,
                    new TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {
                    }.getType()
            );
            if (map != null && !map.isEmpty()) {
                result.putAll(map);
            }
        } catch (Exception e) {
            Log.e(TAG, "readRecordMap failed: " + file.getAbsolutePath(), e);
        }
        return result;
    }

    /**
     * Lookup order is the root file, its backup, the legacy DCIM file, then the cache-directory
     * file. A legacy or cache file is copied into the root location and the root path is returned;
     * if the copy throws, the source file itself is returned. When nothing is found, the root path
     * is returned even though it does not exist, which readRecordMap turns into an empty map.
     */
    public final File resolveReadableFile(Context context) {
        synchronized (lock) {
            File recordFile = getRecordFile(context);
            if (recordFile.exists()) {
                return recordFile;
            }
            File backup = new File(recordFile.getParentFile(), BACKUP_FILE_NAME);
            if (backup.exists()) {
                return backup;
            }
            File legacy = getLegacyRecordFile();
            if (legacy.exists()) {
                try {
                    copyFile(legacy, recordFile);
                } catch (Exception ignored) {
                    return legacy;
                }
                return recordFile;
            }
            File cache = new File(context.getCacheDir(), RECORD_FILE_NAME);
            if (cache.exists()) {
                File parent = recordFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try {
                    copyFile(cache, recordFile);
                } catch (Exception ignored) {
                    return cache;
                }
                return recordFile;
            }
            return recordFile;
        }
    }

    /**
     * A positive fallback wins outright. Otherwise each bean with a positive time yields a capture
     * time: the time itself when isAutoClip() is true, else time minus getRecordTimeStart() times
     * 1000. Example: times 10000 and 8000 with start 3, neither an auto clip, give 7000 and 5000,
     * so 5000. No usable bean gives 0, and a negative minimum is clamped to 0.
     */
    public final long computeEarliestTimestamp(LinkedHashMap<String, ArrayList<RecordBean>> records, long fallbackSessionTimestamp) {
        if (fallbackSessionTimestamp > 0) {
            return fallbackSessionTimestamp;
        }
        if (records == null || records.isEmpty()) {
            return 0;
        }
        long earliest = Long.MAX_VALUE;
        for (ArrayList<RecordBean> list : records.values()) {
            if (list == null) {
                continue;
            }
            for (RecordBean bean : list) {
                if (bean == null || bean.time <= 0) {
                    continue;
                }
                long captureTime = bean.isAutoClip()
                        ? bean.time
                        : bean.time - (preferences.getRecordTimeStart() * 1000L);
                if (captureTime < earliest) {
                    earliest = captureTime;
                }
            }
        }
        return earliest == Long.MAX_VALUE ? 0 : Math.max(0, earliest);
    }

    /**
     * The sequence number is claimed on the caller's thread, so call order, not task start order,
     * decides which write survives. Example: two calls get 1 and 2. If the first task runs after
     * the second call, it sees writeSeq 2 and returns, so only the newer snapshot is written.
     */
    public void saveAsync(Context context, LinkedHashMap<String, ArrayList<RecordBean>> records, long sessionTimestamp) {
        LinkedHashMap<String, ArrayList<RecordBean>> snapshot = RecordTimeMapUtils.copyMap(records);
        int seq;
        synchronized (this) {
            seq = ++writeSeq;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    synchronized (RecordTimeStorage.this) {
                        // A save, clear or newer saveAsync has happened since this task was
                        // queued, so this snapshot must not overwrite its result.
                        if (seq != writeSeq) {
                            return;
                        }
                    }
                    writeRecordMap(snapshot, getRecordFile(context));
                    long sessionId = computeEarliestTimestamp(snapshot, sessionTimestamp);
                    if (sessionId > 0) {
                        writeRecordMap(snapshot, getSessionFile(context, sessionId));
                    }
                }
            }
        });
    }

    /**
     * Temp and backup files sit in the target's own directory, so the root file and each session
     * file keep separate ones. If serialising fails, the temp is deleted and the target is left
     * untouched.
     */
    public final void writeRecordMap(LinkedHashMap<String, ArrayList<RecordBean>> records, File file) {
        if (file == null) {
            return;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File temp = new File(dir, TEMP_FILE_NAME);
        File backup = new File(dir, BACKUP_FILE_NAME);
        Gson gson = new Gson();
        try (FileWriter writer = new FileWriter(temp)) {
            gson.toJson(records, writer);
            writer.flush();
        } catch (Exception e) {
            Log.e(TAG, "write tmp record file failed: " + temp.getAbsolutePath(), e);
            deleteFile(temp);
            return;
        }
        try {
            // The current content is copied to the backup before it is replaced, so readers that
            // check for the backup still find the previous version when the target is missing.
            if (file.exists()) {
                copyFile(file, backup);
            }
            // When rename fails, the temp is copied over the target and then deleted. An exception
            // during the backup or copy is only logged.
            if (!temp.renameTo(file)) {
                copyFile(temp, file);
                deleteFile(temp);
            }
        } catch (Exception e) {
            Log.e(TAG, "write record file failed: " + file.getAbsolutePath(), e);
        }
    }

    /**
     * One session as read by loadSessionSnapshots: the timestamp from its directory name, the file
     * actually read (which may be the backup), and its records passed through copyMap.
     */
    public static final class SessionRecordSnapshot {
        public final long timestamp;
        public final File file;
        public final LinkedHashMap<String, ArrayList<RecordBean>> records;

        public SessionRecordSnapshot(long timestamp, File file, LinkedHashMap<String, ArrayList<RecordBean>> records) {
            this.timestamp = timestamp;
            this.file = file;
            this.records = RecordTimeMapUtils.copyMap(records);
        }
    }
}
