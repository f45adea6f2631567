/*
 * Registers a finished mp4 file with the device media index so gallery apps can list it.
 * insertIntoMediaStore is the entry point: on Android 10+ it first tries
 * AbCameraMediaRepository.publishVideo and stops if that returns non-null; otherwise it looks up a
 * row by absolute path, inserts one with path and metadata if none exists, and in both cases ends
 * with scanMediaFile. The scan callback then sends a scanner broadcast carrying the scanned
 * content URI, or a file URI when the scan gives none. resolveFolderName picks the album folder
 * name handed to the repository.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import java.io.File;

public class VideoGalleryUtil {

    public static final String TAG = "VideoGalleryUtil";

    public static void scanMediaFile(Context context, File videoFile) {
        if (context == null || videoFile == null || !videoFile.exists()) {
            return;
        }
        // The callback lambda keeps this context until the scan finishes, so the application
        // context is preferred over the caller's context, falling back to the given context only
        // when there is none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        MediaScannerConnection.scanFile(appContext,
                new String[]{videoFile.getAbsolutePath()},
                new String[]{"video/mp4"},
                (path, uri) -> onScanCompleted(appContext, videoFile, path, uri));
    }

    /**
     * The scanned path is not used; only the URI, when present, is forwarded to the broadcast.
     */
    public static void onScanCompleted(Context context, File videoFile, @Nullable String scannedPath, @Nullable Uri scannedUri) {
        sendScannerBroadcast(context, videoFile, scannedUri);
    }

    public static void insertIntoMediaStore(Context context, File videoFile) {
        if (context == null || videoFile == null || !videoFile.exists()) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // On Android 10+ the repository writes the video through the scoped MediaStore API
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A null result means the repository did not publish, so control falls through to the
            // path-based steps below, even on Android 10+.
            if (AbCameraMediaRepository.publishVideo(appContext, videoFile,
                    resolveFolderName(videoFile), videoFile.getName()) != null) {
                return;
            }
        }
        // A row with the same path means no second row is inserted; the rescan just refreshes the
        // existing entry.
        if (existsInMediaStore(context, videoFile.getAbsolutePath())) {
            scanMediaFile(appContext, videoFile);
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.SIZE, videoFile.length());
            // MediaStore date columns hold seconds, hence the division; for example 5_432 ms
            // becomes 5.
            values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
            values.put(MediaStore.Video.Media.DATE_MODIFIED, videoFile.lastModified() / 1000L);
            context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception ex) {
            // A failed insert is only logged; the scan after the catch still runs, so the file can
            // still be indexed that way.
            Log.w(TAG, "Insert video into MediaStore failed, fallback to media scan: " + videoFile.getAbsolutePath(), ex);
        }
        scanMediaFile(appContext, videoFile);
    }

    /**
     * Returns true only when at least one row has exactly this path; any query error counts as not
     * found, and the cursor is closed on every path.
     */
    public static boolean existsInMediaStore(Context context, String absolutePath) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{absolutePath},
                    null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception exception) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static void sendScannerBroadcast(Context context, File videoFile, @Nullable Uri scannedUri) {
        if (context == null || videoFile == null) {
            return;
        }
        // Without a URI from the scanner, a file URI built from the video's path is broadcast
        // instead.
        Uri uri = scannedUri != null ? scannedUri : Uri.fromFile(videoFile);
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(uri);
            context.sendBroadcast(intent);
        } catch (Exception ex) {
            Log.w(TAG, "Send media scanner broadcast failed: " + videoFile.getAbsolutePath(), ex);
        }
    }

    public static String resolveFolderName(File videoFile) {
        try {
            // Both sides of the comparison are canonicalised so relative segments or symlinks in
            // either path do not break the match.
            File storageRoot = AbCameraMediaRepository.getDcimFolder().getCanonicalFile();
            File parent = videoFile.getParentFile();
            File grandParent = parent == null ? null : parent.getParentFile();
            // Only a file directly inside a subfolder of DCIM qualifies; for DCIM/Match/clip.mp4
            // the result is "Match", while DCIM/clip.mp4 does not match here.
            if (parent != null && storageRoot.equals(grandParent == null ? null : grandParent.getCanonicalFile())) {
                return parent.getName();
            }
        } catch (Exception ignore) {
        }
        // Fallback when the DCIM check fails or throws: use any non-empty parent name, otherwise
        // the current time in milliseconds as text.
        File parent = videoFile.getParentFile();
        if (parent != null && !TextUtils.isEmpty(parent.getName())) {
            return parent.getName();
        }
        return String.valueOf(System.currentTimeMillis());
    }
}
