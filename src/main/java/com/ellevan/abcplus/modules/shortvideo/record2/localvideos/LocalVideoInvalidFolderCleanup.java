/*
 * Finds and deletes local recording folders under the DCIM root that AbCameraMediaRepository
 * reports as invalid. Two kinds of folder are always left alone: the folder of the saved segmented
 * recording session, and folders that have marker-only sessions. An atomic flag lets only one
 * deletion pass run at a time. A concurrent call returns an empty list at once instead of waiting.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.localvideos;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ellevan.abcplus.modules.shortvideo.record2.SegmentedRecordSessionStore;
import com.ellevan.abcplus.modules.shortvideo.record2.markeronly.OnlyMarkerSessionRepository;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

final class LocalVideoInvalidFolderCleanup {

    public static final String TAG = "LocalVideoFolderClean";
    /**
     * Claimed with compareAndSet in deleteInvalidFolders and released in its finally block, so an
     * exception during cleanup does not block later passes.
     */
    public static final AtomicBoolean isCleaning = new AtomicBoolean(false);

    public LocalVideoInvalidFolderCleanup() {
    }

    @NonNull
    public static ArrayList<File> findInvalidFolders(@NonNull Context context) {
        Context appContext = context.getApplicationContext();
        ArrayList<File> invalidFolders = new ArrayList<>();
        SegmentedRecordSessionStore.Session activeRecordSession =
                SegmentedRecordSessionStore.loadSession(appContext);
        String activeRecordFolder = activeRecordSession == null ? null : activeRecordSession.folderName;
        HashSet<String> onlyMarkerFolders =
                OnlyMarkerSessionRepository.collectSessionPaths(appContext);

        File root = AbCameraMediaRepository.getDcimFolder();
        File[] folders = root.listFiles();
        // listFiles returns null when the root is missing, is not a directory, or cannot be read;
        // the result is then an empty list.
        if (folders == null) {
            return invalidFolders;
        }
        for (File folder : folders) {
            if (folder == null || !folder.isDirectory()) {
                continue;
            }
            String folderName = folder.getName();
            // An empty or missing saved session protects no folder.
            if (!TextUtils.isEmpty(activeRecordFolder) && TextUtils.equals(activeRecordFolder, folderName)) {
                continue;
            }
            if (onlyMarkerFolders.contains(folderName)) {
                continue;
            }
            if (!AbCameraMediaRepository.isInvalidLocalFolder(folder)) {
                continue;
            }
            invalidFolders.add(folder);
        }
        return invalidFolders;
    }

    @NonNull
    public static ArrayList<File> deleteInvalidFolders(@NonNull Context context) {
        ArrayList<File> removed = new ArrayList<>();
        if (!isCleaning.compareAndSet(false, true)) {
            return removed;
        }
        Context appContext = context.getApplicationContext();
        try {
            ArrayList<File> invalidFolders = findInvalidFolders(appContext);
            // Only folders that the repository reports as removed are returned and logged.
            removed.addAll(AbCameraMediaRepository.cleanupInvalidFolders(appContext, invalidFolders));
            for (File folder : removed) {
                Log.i(TAG, "Deleted invalid abcamera folder after video deletion: " + folder.getAbsolutePath());
            }
        } finally {
            isCleaning.set(false);
        }
        return removed;
    }
}
