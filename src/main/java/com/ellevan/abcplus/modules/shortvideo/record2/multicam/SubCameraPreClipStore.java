/*
 * Keeps each host folder's sub-camera pre-clip metadata as one JSON list stored through SPUtils
 * under PREFS_KEY_PREFIX plus the folder name. loadClips is the only reader. It drops malformed
 * entries, assigns missing clip ids and fills in missing file durations, writing the list back
 * when a duration was added. Each mutation loads the whole list through it, changes it in memory
 * and writes the whole list back under the same key. broadcastSaved then announces the folder and
 * clip id to receivers in this app.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.multicam;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SubCameraPreClipStore {

    public static final String ACTION_SAVED = "cn.goodball.cut.action.SUB_CAMERA_PRECLIP_SAVED";
    public static final String EXTRA_FOLDER_NAME = "folder_name";
    public static final String EXTRA_CLIP_ID = "clip_id";

    public static final String PREFS_KEY_PREFIX = "sp_sub_camera_preclips_";
    /**
     * The TypeToken keeps the generic element type, so Gson builds SubCameraPreClipMeta elements
     * rather than untyped maps.
     */
    public static final Type CLIP_LIST_TYPE = new TypeToken<ArrayList<SubCameraPreClipMeta>>() {
    }.getType();

    @NonNull
    public static String prefsKey(@NonNull String folderName) {
        return PREFS_KEY_PREFIX + folderName;
    }

    @NonNull
    public static ArrayList<SubCameraPreClipMeta> loadClips(@Nullable Context context, @Nullable String folderName) {
        return loadClips(context, folderName, null);
    }

    /**
     * Returns an empty list for a null context, an empty folder, a missing or non-String stored
     * value, or a JSON null. On an exception it returns the entries collected so far and sets
     * failed[0] when an array is given. That flag lets callers tell a broken store from an empty
     * one.
     */
    @NonNull
    private static ArrayList<SubCameraPreClipMeta> loadClips(@Nullable Context context, @Nullable String folderName,
                                                             @Nullable boolean[] failed) {
        ArrayList<SubCameraPreClipMeta> result = new ArrayList<>();
        if (context == null || TextUtils.isEmpty(folderName)) {
            return result;
        }
        Object stored = SPUtils.get(context, prefsKey(folderName), "");
        String raw = stored instanceof String ? (String) stored : "";
        if (TextUtils.isEmpty(raw)) {
            return result;
        }
        try {
            List<SubCameraPreClipMeta> list = new Gson().fromJson(raw, CLIP_LIST_TYPE);
            if (list == null) {
                return result;
            }

            boolean needsResave = false;
            for (SubCameraPreClipMeta meta : list) {
                if (meta == null || !meta.isWellFormed()) {
                    continue;
                }

                meta.ensureClipId();

                // 缺少 localFileDurationMs 时从本地文件读取实际时长。
                if (meta.localFileDurationMs <= 0 && !TextUtils.isEmpty(meta.localVideoPath)) {
                    // Only a positive measured duration is kept. Otherwise the entry keeps 0 and
                    // is measured again on the next load.
                    long realDuration = VideoDurationUtil.getDurationMillis(meta.localVideoPath);
                    if (realDuration > 0) {
                        meta.localFileDurationMs = realDuration;
                        needsResave = true;
                    }
                }
                result.add(meta);
            }

            // 把补全了实际时长的数据写回去
            if (needsResave) {
                // The rewrite holds only the kept entries, so it also removes malformed entries
                // from storage and persists any newly generated clip ids.
                SPUtils.put(context, prefsKey(folderName), new Gson().toJson(result, CLIP_LIST_TYPE));
            }
        } catch (Exception ignored) {
            if (failed != null) {
                failed[0] = true;
            }
        }
        return result;
    }

    /**
     * Uses the default 1500 ms tolerance. A clip is returned if any one of its bindings matches.
     */
    @NonNull
    public static ArrayList<SubCameraPreClipMeta> findByMarker(@Nullable Context context,
                                                               @Nullable String folderName,
                                                               @Nullable String markerGroupKey,
                                                               long markerTimeMs) {
        ArrayList<SubCameraPreClipMeta> result = new ArrayList<>();
        for (SubCameraPreClipMeta meta : loadClips(context, folderName)) {
            if (meta != null && meta.matchesMarker(markerGroupKey, markerTimeMs)) {
                result.add(meta);
            }
        }
        return result;
    }

    /**
     * Malformed metas are ignored. The first stored entry with the same clipId is replaced in
     * place, keeping its position; otherwise meta is appended. meta receives a clipId if it lacked
     * one.
     */
    public static void upsertClip(@Nullable Context context,
                                  @Nullable String folderName,
                                  @Nullable SubCameraPreClipMeta meta) {
        if (context == null || TextUtils.isEmpty(folderName) || meta == null || !meta.isWellFormed()) {
            return;
        }
        ArrayList<SubCameraPreClipMeta> current = loadClips(context, folderName);
        String clipId = meta.ensureClipId();
        boolean replaced = false;
        for (int i = 0; i < current.size(); i++) {
            SubCameraPreClipMeta item = current.get(i);
            if (item != null && TextUtils.equals(item.ensureClipId(), clipId)) {
                current.set(i, meta);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            current.add(meta);
        }
        SPUtils.put(context, prefsKey(folderName), new Gson().toJson(current, CLIP_LIST_TYPE));
    }

    /**
     * Returns false without writing for empty arguments or unparseable stored JSON, so a broken
     * store is never replaced by an empty list. Every entry with the id is removed, not just the
     * first. The list is written only when something was removed.
     */
    public static boolean removeClip(@Nullable Context context,
                                     @Nullable String folderName,
                                     @Nullable String clipId) {
        if (context == null || TextUtils.isEmpty(folderName) || TextUtils.isEmpty(clipId)) {
            return false;
        }
        boolean[] failed = new boolean[1];
        ArrayList<SubCameraPreClipMeta> current = loadClips(context, folderName, failed);
        if (failed[0]) {
            return false;
        }
        boolean removed = false;
        Iterator<SubCameraPreClipMeta> iterator = current.iterator();
        while (iterator.hasNext()) {
            SubCameraPreClipMeta meta = iterator.next();
            if (meta != null && TextUtils.equals(meta.ensureClipId(), clipId)) {
                iterator.remove();
                removed = true;
            }
        }
        if (removed) {
            SPUtils.put(context, prefsKey(folderName), new Gson().toJson(current, CLIP_LIST_TYPE));
        }
        return removed;
    }

    /**
     * 清理缓存里本地视频文件缺失或不存在的条目。
     */
    public static void removeMissingFiles(@Nullable Context context, @Nullable String folderName) {
        if (context == null || TextUtils.isEmpty(folderName)) {
            return;
        }
        // As in removeClip, a parse failure returns before anything is written.
        boolean[] failed = new boolean[1];
        ArrayList<SubCameraPreClipMeta> current = loadClips(context, folderName, failed);
        if (failed[0]) {
            return;
        }
        boolean changed = false;
        Iterator<SubCameraPreClipMeta> iterator = current.iterator();
        while (iterator.hasNext()) {
            SubCameraPreClipMeta meta = iterator.next();
            // An entry with no path counts as missing.
            if (meta == null || TextUtils.isEmpty(meta.localVideoPath) || !new File(meta.localVideoPath).exists()) {
                iterator.remove();
                changed = true;
            }
        }
        if (changed) {
            SPUtils.put(context, prefsKey(folderName), new Gson().toJson(current, CLIP_LIST_TYPE));
        }
    }

    public static void broadcastSaved(@Nullable Context context,
                                      @Nullable String folderName,
                                      @Nullable SubCameraPreClipMeta meta) {
        if (context == null || TextUtils.isEmpty(folderName)) {
            return;
        }
        // setPackage limits delivery to receivers in this app's own package.
        Intent intent = new Intent(ACTION_SAVED);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_FOLDER_NAME, folderName);
        if (meta != null) {
            // The clip id extra is added only when meta is given. This call may assign and store
            // an id on that meta.
            intent.putExtra(EXTRA_CLIP_ID, meta.ensureClipId());
        }
        context.sendBroadcast(intent);
    }
}
