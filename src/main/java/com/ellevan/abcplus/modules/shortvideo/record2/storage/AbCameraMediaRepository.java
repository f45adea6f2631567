/*
 * Keeps the app's recorded media on shared storage: one folder per session under DCIM/abcamera,
 * the phone's DCIM/Camera folder handled beside them, and finished videos under Movies/abcamera.
 * Publishing depends on the API level: on Q and later it inserts a pending MediaStore row, streams
 * the bytes into it, then clears IS_PENDING; below Q, or when that fails, it copies the file to
 * its path and asks the media scanner to index it. Listing merges MediaStore rows with a direct
 * directory scan, keyed by folder name or absolute path, so an entry seen by both is kept once and
 * the MediaStore copy wins. Deleting removes MediaStore rows first, found by DATA path and then by
 * RELATIVE_PATH plus display name, and then removes files and emptied folders. Storage Access
 * Framework variants delete session folders through a persisted tree URI that reaches the abcamera
 * folder. Every member is static, and no state is kept between calls except what is on storage.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.storage;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriPermission;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.ellevan.abcplus.modules.shortvideo.record2.SegmentedRecordUtil;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;
import com.fenrerix.shortvideo.media.VideoInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Used only through its static members; every method reads storage or MediaStore afresh on each
 * call.
 */
public final class AbCameraMediaRepository {

    public static final String LOG_TAG = "AbCameraMediaRepo";
    public static final String FOLDER_NAME = "abcamera";
    /**
     * Matched case-insensitively against the display names of a tree's children in
     * findAbCameraDocumentId.
     */
    public static final String TREE_FOLDER_NAME = "abcamera";
    /**
     * Serves both as the DCIM sibling folder's name and as a session name: passing it to
     * listFolderVideos or listVideoInfosLocal reads DCIM/Camera instead of DCIM/abcamera/Camera.
     */
    public static final String CAMERA_FOLDER_NAME = "Camera";
    public static final String MIME_MP4 = "video/mp4";
    public static final String MIME_JPEG = "image/jpeg";
    public static final String MIME_GIF = "image/gif";
    /**
     * hasPlayableVideo requires a length strictly greater than this, so a 1024-byte file still
     * leaves its folder counted as invalid by isInvalidLocalFolder.
     */
    public static final long MIN_PLAYABLE_BYTES = 1024L;

    /**
     * Result of a successful publish. uri can be null when the row was found only by a lookup
     * right after an asynchronous scan; path is the intended on-disk location, computed rather
     * than read back, even when the bytes went through a content URI.
     */
    public static final class PublishedMedia {
        @Nullable
        public final Uri uri;
        @NonNull
        public final String path;

        /**
         * The fields are final and hold the references as given.
         */
        public PublishedMedia(@Nullable Uri uri, @NonNull String path) {
            this.uri = uri;
            this.path = path;
        }
    }

    /**
     * Accumulator used while merging folder sources, keyed by name in a LinkedHashMap. folder
     * starts as the computed session folder and is replaced by the directory actually seen;
     * lastModified is in milliseconds and only ever grows, taking the newest contributor;
     * hasContent decides whether listFolders returns it; mediaIds collects MediaStore row ids, and
     * 0 is added when a row had no id column.
     */
    public static final class FolderRecord {
        public final String name;
        public File folder;
        public long lastModified;
        public boolean hasContent;
        public final Set<Long> mediaIds = new HashSet<>();

        /**
         * Each new record starts with hasContent false and lastModified 0, so it stays hidden from
         * listFolders until a source marks it.
         */
        public FolderRecord(@NonNull String name) {
            this.name = name;
            this.folder = getFolder(name);
        }
    }

    /**
     * Creates the session folder (the mkdirs result is not checked) and returns the video path at
     * index 0 and the cover path at index 1, both named after the sanitized session. Example:
     * "trip/1" gives DCIM/abcamera/trip_1/trip_1.mp4 and DCIM/abcamera/trip_1/trip_1.jpeg.
     */
    @NonNull
    public static String[] prepareOutputPaths(@NonNull String sessionName) {
        File folder = getFolder(sessionName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new String[]{
                getMp4Path(sessionName),
                getJpegPath(sessionName)
        };
    }

    /**
     * The name is sanitized here as well, so callers may pass raw session names; the folder is not
     * created.
     */
    @NonNull
    public static File getFolder(@NonNull String sessionName) {
        return new File(getDcimFolder(), sanitizeFolderName(sessionName));
    }

    /** The phone camera's own folder, listed beside the sessions but not one of them. */
    public static boolean isOldAbCameraFolder(@Nullable File folder) {
        // Matches by the last path segment alone, so any folder named exactly Camera returns true,
        // wherever it sits.
        return folder != null && CAMERA_FOLDER_NAME.equals(folder.getName());
    }

    /**
     * The real DCIM/Camera directory, not DCIM/abcamera/Camera; isCameraRoot compares against this
     * path to keep cleanup away from it.
     */
    @NonNull
    public static File getCameraFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), CAMERA_FOLDER_NAME);
    }

    @NonNull
    public static String getMp4Path(@NonNull String sessionName) {
        // getFolder sanitizes the already-sanitized name again, which leaves a non-empty trimmed
        // name without slashes unchanged.
        String safeName = sanitizeFolderName(sessionName);
        return new File(getFolder(safeName), safeName + ".mp4").getAbsolutePath();
    }

    @NonNull
    public static String getJpegPath(@NonNull String sessionName) {
        String safeName = sanitizeFolderName(sessionName);
        return new File(getFolder(safeName), safeName + ".jpeg").getAbsolutePath();
    }

    /**
     * Stores into the Video collection with a .mp4 suffix and video/mp4, inside the session
     * folder.
     */
    @Nullable
    public static PublishedMedia publishVideo(@NonNull Context context,
                                              @NonNull File sourceFile,
                                              @NonNull String sessionName,
                                              @NonNull String fileName) {
        return publishByType(context, sourceFile, sessionName, fileName, true);
    }

    /**
     * The caller picks suffix and MIME type, but the row still goes into the Video collection
     * because isVideo is true.
     */
    @Nullable
    public static PublishedMedia publishVideoWithExtension(@NonNull Context context,
                                                           @NonNull File sourceFile,
                                                           @NonNull String sessionName,
                                                           @NonNull String fileName,
                                                           @NonNull String extension,
                                                           @NonNull String mimeType) {
        return publishFile(context, sourceFile, sessionName, fileName, true, extension, mimeType);
    }

    /**
     * isVideo is false, so the GIF goes into the Images collection and lookups use findImageUri.
     */
    @Nullable
    public static PublishedMedia publishGif(@NonNull Context context,
                                            @NonNull File sourceFile,
                                            @NonNull String sessionName,
                                            @NonNull String fileName) {
        return publishFile(context, sourceFile, sessionName, fileName, false, ".gif", MIME_GIF);
    }

    /**
     * Unlike the session publishers, this one targets Movies/abcamera and skips the same-file
     * check of publishFile. A missing or empty source returns null before anything is written.
     */
    @Nullable
    public static PublishedMedia publishVideoFile(@NonNull Context context,
                                                  @NonNull File sourceFile,
                                                  @NonNull String fileName) {
        if (!sourceFile.exists() || sourceFile.length() <= 0L) {
            return null;
        }

        String finalName = ensureSuffix(sanitizeFileName(fileName), ".mp4");
        File targetFile = new File(getMoviesFolder(), finalName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Q and later go through MediaStore; failures inside publishToMediaStore fall back to
            // publishLegacyVideo on their own.
            return publishToMediaStore(context, sourceFile, targetFile, finalName);
        }
        return publishLegacyVideo(context, sourceFile, targetFile, finalName);
    }

    /**
     * Stores into the Images collection with a .jpeg suffix and image/jpeg.
     */
    @Nullable
    public static PublishedMedia publishImage(@NonNull Context context,
                                              @NonNull File sourceFile,
                                              @NonNull String sessionName,
                                              @NonNull String fileName) {
        return publishByType(context, sourceFile, sessionName, fileName, false);
    }

    /**
     * Inserts a Video row under Movies/abcamera with IS_PENDING 1, which keeps it hidden from
     * other apps until the caller writes the bytes and clears the flag. Returns null when the
     * insert fails; fileName is used as given, with no sanitizing or suffix.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Nullable
    public static Uri createPendingVideoUri(@NonNull Context context,
                                            @NonNull String fileName,
                                            long expectedSize) {
        ContentValues values = new ContentValues();
        // MediaStore date columns are in seconds, hence the division of the millisecond clock.
        long now = System.currentTimeMillis() / 1000L;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_MP4);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        // A size of 0 or less leaves SIZE unset for the provider to fill.
        if (expectedSize > 0L) {
            values.put(MediaStore.MediaColumns.SIZE, expectedSize);
        }
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, getMoviesRelativePath());
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Note the argument order: buildMediaValues takes MIME type before extension, while
     * buildPendingValues takes extension first.
     */
    @NonNull
    public static ContentValues buildJpegValues(@NonNull String sessionName, @NonNull String fileName, long size) {
        return buildMediaValues(sessionName, fileName, size, MIME_JPEG, ".jpeg");
    }

    /**
     * Video rows are built by buildPendingValues, which puts the extension before the MIME type.
     */
    @NonNull
    public static ContentValues buildMp4Values(@NonNull String sessionName, @NonNull String fileName, long size) {
        return buildPendingValues(sessionName, fileName, size, ".mp4", MIME_MP4);
    }

    /**
     * Builds the insert values for a session file: the sanitized name with the suffix, MIME type,
     * seconds-based dates and an optional size. Q and later locate the row by RELATIVE_PATH and
     * mark it pending; older levels set DATA to the absolute file path, since RELATIVE_PATH and
     * IS_PENDING do not exist there.
     */
    @NonNull
    public static ContentValues buildMediaValues(@NonNull String sessionName,
                                                 @NonNull String fileName,
                                                 long size,
                                                 @NonNull String mimeType,
                                                 @NonNull String extension) {
        ContentValues values = new ContentValues();
        String folderName = sanitizeFolderName(sessionName);
        String finalName = ensureSuffix(sanitizeFileName(fileName), extension);
        long now = System.currentTimeMillis() / 1000L;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, finalName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        if (size > 0L) {
            values.put(MediaStore.MediaColumns.SIZE, size);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathOf(folderName));
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            values.put(MediaStore.MediaColumns.DATA, new File(getFolder(folderName), finalName).getAbsolutePath());
        }
        return values;
    }

    /**
     * Produces the same columns as buildMediaValues, including IS_PENDING only on Q and later;
     * publishMediaStore uses it for video rows.
     */
    @NonNull
    public static ContentValues buildPendingValues(@NonNull String sessionName,
                                                   @NonNull String fileName,
                                                   long size,
                                                   @NonNull String extension,
                                                   @NonNull String mimeType) {
        ContentValues values = new ContentValues();
        String folderName = sanitizeFolderName(sessionName);
        String finalName = ensureSuffix(sanitizeFileName(fileName), extension);
        long now = System.currentTimeMillis() / 1000L;
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, finalName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, now);
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, now);
        if (size > 0L) {
            values.put(MediaStore.MediaColumns.SIZE, size);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePathOf(folderName));
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
        } else {
            values.put(MediaStore.MediaColumns.DATA, new File(getFolder(folderName), finalName).getAbsolutePath());
        }
        return values;
    }

    /**
     * Gathers folders from MediaStore video rows under DCIM/abcamera and from a disk scan of its
     * subfolders, then returns them newest first. The disk pass runs second, so when both know a
     * folder its directory wins while lastModified keeps the later of the two. Collections.sort is
     * stable, so folders with equal times keep MediaStore order.
     */
    @NonNull
    public static ArrayList<File> listFolders(@NonNull Context context) {
        LinkedHashMap<String, FolderRecord> mediaFolders = new LinkedHashMap<>();
        collectMediaStoreFolders(context, mediaFolders);
        collectFolderDirs(context, mediaFolders);

        ArrayList<FolderRecord> records = new ArrayList<>(mediaFolders.values());
        Collections.sort(records, new Comparator<FolderRecord>() {
            @Override
            public int compare(FolderRecord left, FolderRecord right) {
                // Arguments reversed for descending order: larger lastModified comes first.
                return Long.compare(right.lastModified, left.lastModified);
            }
        });

        ArrayList<File> folders = new ArrayList<>();
        for (FolderRecord record : records) {
            // A record is added only by code that also sets hasContent, so this check drops
            // nothing today but keeps unmarked records out.
            if (record != null && record.hasContent && record.folder != null) {
                folders.add(record.folder);
            }
        }
        return folders;
    }

    /**
     * Disk-only listing with no MediaStore query, so it is faster but blind to rows whose files
     * the app cannot see. Only direct subfolders of DCIM/abcamera that hold a non-empty video file
     * at their top level are kept.
     */
    @NonNull
    public static ArrayList<File> listLocalFolders() {
        ArrayList<FolderRecord> records = new ArrayList<>();
        File[] children = getDcimFolder().listFiles();
        if (children == null) {
            return new ArrayList<>();
        }

        for (File child : children) {
            // Hidden folders such as ".thumbnails" are skipped by their leading dot.
            if (child == null || !child.isDirectory() || child.getName().startsWith(".")) {
                continue;
            }
            long modified = folderLastModified(child);
            // folderLastModified returns 0 when the folder has no non-empty video directly inside,
            // which is how empty sessions are left out.
            if (modified <= 0L) {
                continue;
            }
            FolderRecord record = new FolderRecord(child.getName());
            record.folder = child;
            record.hasContent = true;
            record.lastModified = modified;
            records.add(record);
        }

        Collections.sort(records, new Comparator<FolderRecord>() {
            @Override
            public int compare(FolderRecord left, FolderRecord right) {
                return Long.compare(right.lastModified, left.lastModified);
            }
        });

        ArrayList<File> folders = new ArrayList<>();
        for (FolderRecord record : records) {
            if (record != null && record.folder != null) {
                folders.add(record.folder);
            }
        }
        return folders;
    }

    /**
     * A folder qualifies only when neither disk nor MediaStore holds any video for it; see
     * isDeletableFolder. Each candidate costs a MediaStore query.
     */
    @NonNull
    public static ArrayList<File> listDeletableFolders(@NonNull Context context) {
        ArrayList<File> folders = new ArrayList<>();
        File[] children = getDcimFolder().listFiles();
        if (children == null) {
            return folders;
        }
        for (File child : children) {
            if (isDeletableFolder(context, child)) {
                folders.add(child);
            }
        }
        return folders;
    }

    /**
     * Removes a whole session: the MediaStore rows of its listed videos, the rows of every media
     * file on disk, the image rows of its relative path, then the folder itself and the computed
     * session folder when that differs. A null folder counts as already deleted.
     */
    public static boolean deleteSession(@NonNull Context context, @Nullable File folder) {
        if (folder == null) {
            return true;
        }

        String folderName = folder.getName();
        ArrayList<String> paths = collectPaths(folder);
        Set<String> targetPaths = new HashSet<>(paths);

        // listFolderVideos is keyed by folder name, so rows are found even when their files are
        // not on disk; their paths join the set for the per-path lookup below.
        for (VideoInfo info : listFolderVideos(context, folderName)) {
            if (info == null || TextUtils.isEmpty(info.getPath())) {
                continue;
            }
            targetPaths.add(info.getPath());
            Uri uri = info.getUri();
            if (uri == null) {
                // Rows found only on disk carry no URI, so one is looked up by path.
                uri = findVideoUri(context, info.getPath());
            }
            deleteMediaUri(context, uri);
        }

        // This second pass covers files on disk that no listed row matched; a lookup that finds
        // nothing makes deleteMediaUri return false harmlessly.
        for (String path : targetPaths) {
            deleteMediaUri(context, isImageFileName(path)
                    ? findImageUri(context, path)
                    : findVideoUri(context, path));
        }

        // Catches cover and GIF rows under the session's relative path even when their files are
        // gone.
        for (Uri imageUri : queryFolderImageUris(context, folderName)) {
            deleteMediaUri(context, imageUri);
        }

        // The folder passed in may be a directory seen in MediaStore that differs from the
        // computed DCIM/abcamera/<name>, so both are removed and cleaned.
        File targetFolder = getFolder(folderName);
        deleteRecursively(folder);
        boolean sameFolder = isSameFile(folder, targetFolder);
        if (!sameFolder) {
            deleteRecursively(targetFolder);
        }
        // cleanupFolder runs after the deletes to remove leftover trash files, their rows and the
        // emptied directory.
        cleanupFolder(context, folder);
        if (!sameFolder) {
            cleanupFolder(context, targetFolder);
        }

        // Stale MediaStore rows still count as deleted once the folders on disk are empty.
        boolean remaining = !listFolderVideos(context, folderName).isEmpty();
        if (remaining) {
            // Only the passed folder is checked here, plus the computed folder when it is a
            // separate one.
            File residual = folder;
            if (isEmptyDir(residual) && (sameFolder || isEmptyDir(targetFolder))) {
                remaining = false;
            }
        }
        // True once no videos are listed for the name or every folder involved is gone or empty.
        return !remaining;
    }

    /**
     * Deletes MediaStore rows for each media file under the folder, trying the typed collection
     * first and then the Files collection with trashed and pending rows included, and finally the
     * image rows of its relative path. Files on disk are left alone.
     */
    public static void deleteMediaStoreEntries(@NonNull Context context, @NonNull File folder) {
        String folderName = folder.getName();
        for (String path : collectPaths(folder)) {
            Uri uri = isImageFileName(path) ? findImageUri(context, path) : findVideoUri(context, path);
            if (uri == null) {
                uri = findFileUri(context, path);
            }
            deleteMediaUri(context, uri);
        }
        for (Uri uri : queryFolderImageUris(context, folderName)) {
            deleteMediaUri(context, uri);
        }
    }

    /**
     * The trailing slash makes prefix tests and LIKE patterns match only entries inside the
     * folder.
     */
    @NonNull
    public static String getDcimFolderPath() {
        return withTrailingSlash(getDcimFolder().getAbsolutePath());
    }

    // A session folder is invalid when it holds no video larger than the playable minimum.
    /** True for a path inside the app's own DCIM/abcamera folder, that is media its camera recorded. */
    public static boolean isAppCameraMedia(@Nullable String path) {
        // The trailing slash keeps a sibling folder such as DCIM/abcamera2 from matching.
        return !TextUtils.isEmpty(path) && path.startsWith(getDcimFolderPath());
    }

    /**
     * A missing folder, a plain file or DCIM/Camera is never invalid; otherwise a directory is
     * invalid when hasPlayableVideo finds no video file over MIN_PLAYABLE_BYTES at any depth.
     */
    public static boolean isInvalidLocalFolder(@Nullable File folder) {
        return folder != null
                && folder.exists()
                && folder.isDirectory()
                && !isCameraRoot(folder)
                && !hasPlayableVideo(folder);
    }

    /**
     * Deletes each invalid folder from disk and returns the ones that are really gone, in input
     * order. The loop stops at the first folder that survives deletion, so later folders are not
     * tried. Paths are collected before deleting, including those of the folder that stayed, and
     * scanned so the media scanner can update rows for the removed files.
     */
    @NonNull
    public static ArrayList<File> cleanupInvalidFolders(@NonNull Context context,
                                                        @Nullable Iterable<File> folders) {
        ArrayList<File> deletedFolders = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // A null input returns an empty list and scans nothing.
        if (folders == null) {
            return deletedFolders;
        }
        for (File folder : folders) {
            if (!isInvalidLocalFolder(folder)) {
                continue;
            }
            String folderPath = folder.getAbsolutePath();
            paths.addAll(collectPaths(folder));
            boolean deleted = deleteRecursively(folder);
            boolean exists = folder.exists();
            Log.i(LOG_TAG, "Cleanup invalid local abcamera folder: path=" + folderPath
                    + ", deleted=" + deleted + ", gone=" + !exists);
            // A surviving folder ends the loop and is not added to the result.
            if (exists) {
                break;
            }
            deletedFolders.add(folder);
        }
        if (!paths.isEmpty()) {
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    paths.toArray(new String[0]), null, null);
        }
        return deletedFolders;
    }

    /**
     * Storage Access Framework counterpart of cleanupInvalidFolders: the names of invalid folders
     * are matched against direct children of the abcamera document in the granted tree, and each
     * matching directory is deleted depth-first. Returns true when there was nothing to delete or
     * every delete succeeded, and false when abcamera is not found, a delete fails or a call
     * throws.
     */
    public static boolean cleanupTreeFolders(@NonNull Context context,
                                             @NonNull Uri treeUri,
                                             @Nullable Iterable<File> folders) {
        Set<String> names = new LinkedHashSet<>();
        if (folders != null) {
            for (File folder : folders) {
                if (isInvalidLocalFolder(folder)) {
                    names.add(folder.getName());
                }
            }
        }
        if (names.isEmpty()) {
            return true;
        }
        try {
            // getTreeDocumentId throws for a URI that is not a tree URI; the catch below turns
            // that into false.
            String rootDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            String abcameraDocumentId = findAbCameraDocumentId(context, treeUri, rootDocumentId);
            if (TextUtils.isEmpty(abcameraDocumentId)) {
                return false;
            }
            boolean allDeleted = true;
            for (DocumentEntry child : listDocumentEntries(context, treeUri, abcameraDocumentId)) {
                if (child == null || !child.isDirectory() || !names.contains(child.displayName)) {
                    continue;
                }
                boolean deleted = deleteDocumentTree(context, treeUri, child.documentId);
                allDeleted = allDeleted && deleted;
            }
            return allDeleted;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cleanup invalid folders with tree failed: " + treeUri, e);
            return false;
        }
    }

    /**
     * Same tree deletion as cleanupTreeFolders, but folders are chosen by isDeletableFolder, which
     * needs no video on disk or in MediaStore, rather than by size. That test queries MediaStore
     * once per folder before the tree is touched.
     */
    public static boolean cleanupCacheFolders(@NonNull Context context,
                                              @NonNull Uri treeUri,
                                              @Nullable Iterable<File> folders) {
        Set<String> names = new LinkedHashSet<>();
        if (folders != null) {
            for (File folder : folders) {
                if (folder == null || !isDeletableFolder(context, folder)) {
                    continue;
                }
                names.add(folder.getName());
            }
        }
        if (names.isEmpty()) {
            return true;
        }

        try {
            String rootDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
            String abcameraDocumentId = findAbCameraDocumentId(context, treeUri, rootDocumentId);
            if (TextUtils.isEmpty(abcameraDocumentId)) {
                Log.w(LOG_TAG, "Cleanup tree does not contain abcamera folder: " + treeUri);
                return false;
            }

            boolean allDeleted = true;
            for (DocumentEntry child : listDocumentEntries(context, treeUri, abcameraDocumentId)) {
                if (child == null || !child.isDirectory() || !names.contains(child.displayName)) {
                    continue;
                }
                boolean deleted = deleteDocumentTree(context, treeUri, child.documentId);
                allDeleted = allDeleted && deleted;
            }
            return allDeleted;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Cleanup orphan cache folders with tree failed: " + treeUri, e);
            return false;
        }
    }

    /**
     * Writes the bitmap to a uniquely named cache file, publishes it as a JPEG into the session
     * folder, and always deletes the cache file in finally. Success means publishImage returned a
     * result; the compress result itself is not checked, but publishFile rejects a missing or
     * empty file.
     */
    public static boolean saveCoverToCache(@NonNull Context context,
                                           @Nullable Bitmap bitmap,
                                           @NonNull String folderName,
                                           @NonNull String fileName) {
        if (bitmap == null) {
            return false;
        }

        // The timestamp keeps concurrent saves from sharing one cache file.
        File file = new File(context.getCacheDir(), "abcamera_cover_" + System.currentTimeMillis() + ".jpeg");
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            // Quality 90 of 0 to 100; the stream is flushed before publishing so the copy reads
            // the full image.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            PublishedMedia published = publishImage(context, file, folderName, fileName);
            return published != null;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Save cover bitmap failed", e);
            return false;
        } finally {
            closeQuietly(outputStream);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Writes the cover directly into the session folder with no MediaStore row or scan. Success
     * needs compress to report true and a non-empty file afterwards. The name gets a .jpeg suffix
     * unless it already ends in one.
     */
    public static boolean saveLocalCover(@Nullable Bitmap bitmap,
                                         @NonNull String folderName,
                                         @NonNull String coverName) {
        if (bitmap == null) {
            return false;
        }

        String fileName = ensureSuffix(sanitizeFileName(coverName), ".jpeg");
        File file = new File(getFolder(folderName), fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.w(LOG_TAG, "Create local cover folder failed: " + parent.getAbsolutePath());
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            return compressed && file.exists() && file.length() > 0L;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Save local cover bitmap failed: " + file.getAbsolutePath(), e);
            return false;
        } finally {
            closeQuietly(outputStream);
        }
    }

    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * The walk continues past failures and reports true only when every entry went; a null or
     * missing target counts as deleted.
     */
    public static boolean deleteRecursively(@Nullable File target) {
        if (target == null || !target.exists()) {
            return true;
        }
        boolean allSuccess = true;
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    // The recursive call comes first so that an earlier failure does not skip the
                    // remaining children.
                    allSuccess = deleteRecursively(child) && allSuccess;
                }
            }
        }

        boolean deleted = target.delete();
        if (!deleted && target.exists()) {
            Log.w(LOG_TAG, "Delete file failed: " + target.getAbsolutePath());
        }
        return allSuccess && deleted;
    }

    /**
     * Deletes the image's MediaStore row, if one is found, and its file, then runs cleanupFolder
     * on the parent, which removes the whole folder when no video file is left in it. The row
     * counts as handled if the delete reported rows or the URI no longer resolves.
     */
    public static boolean deleteImageFile(@NonNull Context context, @Nullable String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return true;
        }
        Uri uri = findImageUri(context, imagePath);
        boolean mediaDeleted = uri == null || deleteMediaUri(context, uri);
        // A delete can report 0 while the row is already gone, so existence is checked separately.
        boolean uriGone = uri == null || !uriExists(context, uri);
        File file = new File(imagePath);
        boolean fileDeleted = !file.exists() || file.delete();
        File parent = file.getParentFile();
        cleanupFolder(context, parent);
        return (mediaDeleted || uriGone) && fileDeleted;
    }

    /**
     * Same flow as deleteImageFile through the Video collection; removing the last video makes
     * cleanupFolder delete the parent folder, covers included.
     */
    public static boolean deleteVideoFile(@NonNull Context context, @Nullable String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return true;
        }
        Uri uri = findVideoUri(context, videoPath);
        boolean mediaDeleted = uri == null || deleteMediaUri(context, uri);
        boolean uriGone = uri == null || !uriExists(context, uri);
        File file = new File(videoPath);
        boolean fileDeleted = !file.exists() || file.delete();
        File parent = file.getParentFile();
        cleanupFolder(context, parent);
        return (mediaDeleted || uriGone) && fileDeleted;
    }

    /**
     * Lists a session's videos newest first, MediaStore rows first and then files on disk. Because
     * the local pass skips paths already present, a row found in both keeps its MediaStore data,
     * including its URI. The name Camera reads DCIM/Camera instead of a session folder.
     */
    @NonNull
    public static ArrayList<VideoInfo> listFolderVideos(@NonNull Context context, @NonNull String sessionName) {
        LinkedHashMap<String, VideoInfo> mediaVideos = new LinkedHashMap<>();
        if (isCameraFolderName(sessionName)) {
            collectVideosFromMediaStore(context, CAMERA_FOLDER_NAME, getCameraRelativePath(), getCameraFolder(), mediaVideos);
            collectLocalVideos(getCameraFolder(), mediaVideos);
            ArrayList<VideoInfo> cameraResult = new ArrayList<>(mediaVideos.values());
            Collections.sort(cameraResult, new Comparator<VideoInfo>() {
                @Override
                public int compare(VideoInfo left, VideoInfo right) {
                    // sortKey parses the date string; unparsable dates become 0 and sort last.
                    return Long.compare(sortKey(right), sortKey(left));
                }
            });
            return cameraResult;
        }

        collectFolderVideos(context, sessionName, mediaVideos);
        collectLocalVideosFor(sessionName, mediaVideos);

        ArrayList<VideoInfo> result = new ArrayList<>(mediaVideos.values());
        Collections.sort(result, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo left, VideoInfo right) {
                return Long.compare(sortKey(right), sortKey(left));
            }
        });
        return result;
    }

    /**
     * Disk-only listing for quick display: no MediaStore query and, unlike collectLocalVideos,
     * durations are probed only for segment-named files. Results come newest first by file
     * modification time.
     */
    @NonNull
    public static ArrayList<VideoInfo> listVideoInfosLocal(@NonNull String sessionName) {
        LinkedHashMap<String, VideoInfo> mediaVideos = new LinkedHashMap<>();
        if (isCameraFolderName(sessionName)) {
            collectFastLocalVideos(getCameraFolder(), mediaVideos);
        } else {
            collectFastLocalVideos(getFolder(sessionName), mediaVideos);
        }
        ArrayList<VideoInfo> result = new ArrayList<>(mediaVideos.values());
        Collections.sort(result, new Comparator<VideoInfo>() {
            @Override
            public int compare(VideoInfo left, VideoInfo right) {
                return Long.compare(sortKey(right), sortKey(left));
            }
        });
        return result;
    }

    /**
     * Every .mp4 and image file under the target at any depth, trashed and hidden names included,
     * as absolute paths.
     */
    @NonNull
    public static ArrayList<String> collectPaths(@Nullable File target) {
        ArrayList<String> paths = new ArrayList<>();
        collectMediaPaths(target, paths);
        return paths;
    }

    /**
     * Prefers a path the app can open and read, then the row's URI, then a URI looked up by path,
     * and finally the path itself, which may be null or empty.
     */
    @Nullable
    public static String infoUriString(@NonNull Context context, @Nullable VideoInfo info) {
        if (info == null) {
            return null;
        }
        String path = info.getPath();
        if (isReadableNonEmptyFile(path)) {
            return path;
        }
        Uri uri = info.getUri();
        if (uri == null) {
            uri = findVideoUri(context, path);
        }
        return uri != null ? uri.toString() : path;
    }

    /**
     * The stored size first, then the file length, then the provider's SIZE column or descriptor
     * size; 0 when nothing is known.
     */
    public static long getInfoSize(@NonNull Context context, @Nullable VideoInfo info) {
        if (info == null) {
            return 0L;
        }
        if (info.getSize() > 0L) {
            return info.getSize();
        }
        String path = info.getPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0L) {
                return file.length();
            }
        }
        Uri uri = info.getUri();
        if (uri == null) {
            uri = findVideoUri(context, path);
        }
        return getSizeFromProvider(context, uri);
    }

    /**
     * Returns one of three types, Uri, File or String, or null, so callers must check which.
     * Unlike infoUriString, an existing URI wins over a readable path.
     */
    @Nullable
    public static Object getInfoLocation(@NonNull Context context, @Nullable VideoInfo info) {
        if (info == null) {
            return null;
        }
        Uri uri = info.getUri();
        if (uri != null) {
            return uri;
        }
        String path = info.getPath();
        if (isReadableNonEmptyFile(path)) {
            return new File(path);
        }
        Uri fallbackUri = findVideoUri(context, path);
        if (fallbackUri != null) {
            return fallbackUri;
        }
        return TextUtils.isEmpty(path) ? null : path;
    }

    /**
     * Sums sizeOf over each folder; a null iterable gives 0.
     */
    public static long totalSize(@Nullable Iterable<File> folders) {
        if (folders == null) {
            return 0L;
        }
        long total = 0L;
        for (File folder : folders) {
            total += sizeOf(folder);
        }
        return total;
    }

    /**
     * Recursive byte count of a file or directory tree; missing or unlistable entries add 0.
     */
    public static long sizeOf(@Nullable File target) {
        if (target == null || !target.exists()) {
            return 0L;
        }
        if (target.isFile()) {
            return Math.max(0L, target.length());
        }
        File[] children = target.listFiles();
        if (children == null) {
            return 0L;
        }
        long total = 0L;
        for (File child : children) {
            total += sizeOf(child);
        }
        return total;
    }

    /**
     * Adds a FolderRecord for each folder under DCIM/abcamera that has a readable, non-trashed
     * video row. On Q and later the folder is the first segment after DCIM/abcamera/ in
     * RELATIVE_PATH; below Q it is the DATA path's parent name. Query failures are logged and
     * leave the map as it was.
     */
    public static void collectMediaStoreFolders(@NonNull Context context,
                                                @NonNull LinkedHashMap<String, FolderRecord> folders) {
        String[] projection = getProjection();
        String selection;
        String[] selectionArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + " LIKE ?";
            // LIKE with a trailing % matches every relative path that starts with DCIM/abcamera/,
            // nested folders included.
            selectionArgs = new String[]{getDcimRelativeRoot() + "%"};
        } else {
            String dcimPath = getDcimFolderPath();
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            selectionArgs = new String[]{dcimPath + "%"};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
            );
            if (cursor == null) {
                return;
            }

            int columnId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int columnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int columnDisplayName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            // Columns missing from a projection or API level come back as -1, and every read below
            // checks for that.
            int columnRelativePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    ? cursor.getColumnIndex(MediaStore.Video.Media.RELATIVE_PATH) : -1;
            cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int columnDateModified = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            // IS_TRASHED exists only from R; on older levels every row counts as not trashed.
            int columnIsTrashed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? cursor.getColumnIndex(MediaStore.Video.Media.IS_TRASHED) : -1;

            while (cursor.moveToNext()) {
                if (isTrashedRow(cursor, columnIsTrashed)) {
                    continue;
                }
                String path = columnData >= 0 ? cursor.getString(columnData) : null;
                String relativePath = columnRelativePath >= 0 ? cursor.getString(columnRelativePath) : null;
                String displayName = columnDisplayName >= 0 ? cursor.getString(columnDisplayName) : null;
                // Either the display name or the DATA file name must be a visible .mp4; rows with
                // neither are skipped.
                if (!isVideoFileName(displayName)
                        && !isVideoFileName(path == null ? null : new File(path).getName())) {
                    continue;
                }

                // Example: RELATIVE_PATH "DCIM/abcamera/trip/" gives "trip"; a row directly in
                // DCIM/abcamera gives "" and is skipped.
                String folderName = folderNameOf(path, relativePath);
                if (TextUtils.isEmpty(folderName)) {
                    continue;
                }

                // When DATA is missing, the path is rebuilt from the folder name and display name.
                String videoPath = resolveRecordPathIn(folderName, displayName, path);
                // DATE_MODIFIED is in seconds; FolderRecord.lastModified is kept in milliseconds
                // to match File.lastModified.
                long lastModified = columnDateModified >= 0 ? cursor.getLong(columnDateModified) * 1000L : 0L;
                long mediaId = columnId >= 0 ? cursor.getLong(columnId) : 0L;
                Uri mediaUri = mediaId > 0L
                        ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId)
                        : null;
                // Unreadable rows are left in MediaStore because the state may be temporary; they
                // simply do not mark the folder as having content.
                boolean playableRow = isReadable(context, videoPath, mediaUri);
                if (!playableRow) {
                    Log.w(LOG_TAG, "Ignore temporarily unreadable MediaStore folder row without deleting it: folder=" + folderName
                            + ", path=" + videoPath + ", uri=" + mediaUri);
                    continue;
                }

                FolderRecord record = folders.get(folderName);
                if (record == null) {
                    record = new FolderRecord(folderName);
                    folders.put(folderName, record);
                }
                record.hasContent = true;
                record.lastModified = Math.max(record.lastModified, lastModified);
                if (!TextUtils.isEmpty(videoPath)) {
                    // Pointing the record at the real parent lets listFolders return the directory
                    // that holds the file, which can differ from the computed session folder.
                    File videoParent = new File(videoPath).getParentFile();
                    if (videoParent != null) {
                        record.folder = videoParent;
                    }
                }
                record.mediaIds.add(mediaId);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Query MediaStore folders failed", e);
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Adds a single Camera record when DCIM/Camera has any video in MediaStore or on disk. Its
     * time is the newest VideoInfo date, and its ids come from the row URIs; URIs without a
     * numeric id are skipped.
     */
    public static void collectCameraFolder(@NonNull Context context,
                                           @NonNull LinkedHashMap<String, FolderRecord> folders) {
        LinkedHashMap<String, VideoInfo> cameraVideos = new LinkedHashMap<>();
        collectVideosFromMediaStore(context, CAMERA_FOLDER_NAME, getCameraRelativePath(), getCameraFolder(), cameraVideos);
        collectLocalVideos(getCameraFolder(), cameraVideos);
        if (cameraVideos.isEmpty()) {
            return;
        }
        FolderRecord record = new FolderRecord(CAMERA_FOLDER_NAME);
        record.folder = getCameraFolder();
        record.hasContent = true;
        for (VideoInfo info : cameraVideos.values()) {
            record.lastModified = Math.max(record.lastModified, parseInfoTime(info));
            Uri uri = info.getUri();
            if (uri != null) {
                try {
                    record.mediaIds.add(ContentUris.parseId(uri));
                } catch (Exception ignored) {
                }
            }
        }
        folders.put(CAMERA_FOLDER_NAME, record);
    }

    /**
     * Adds or updates a record for each DCIM/abcamera subfolder that holds a video file at any
     * depth. lastModified uses the directory's own timestamp, not its files'.
     */
    public static void collectFolderDirs(@NonNull Context context,
                                         @NonNull LinkedHashMap<String, FolderRecord> folders) {
        File[] children = getDcimFolder().listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null || !child.isDirectory() || !hasVideoFile(child)) {
                continue;
            }
            String folderName = child.getName();
            FolderRecord record = folders.get(folderName);
            if (record == null) {
                record = new FolderRecord(folderName);
                folders.put(folderName, record);
            }
            record.folder = child;
            record.hasContent = true;
            record.lastModified = Math.max(record.lastModified, child.lastModified());
        }
    }

    /**
     * Session-folder form of collectVideosFromMediaStore using the session's relative path and
     * computed folder.
     */
    public static void collectFolderVideos(@NonNull Context context,
                                           @NonNull String sessionName,
                                           @NonNull LinkedHashMap<String, VideoInfo> result) {
        collectVideosFromMediaStore(context, sessionName, relativePathOf(sessionName), getFolder(sessionName), result);
    }

    /**
     * Adds each visible .mp4 directly in the folder that is not yet in the map. Every file is
     * opened to read its duration, which makes this slower than collectFastLocalVideos.
     * Segment-named parts that isInvalidRecord rejects are skipped.
     */
    public static void collectLocalVideos(@NonNull File folder,
                                          @NonNull LinkedHashMap<String, VideoInfo> result) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null || !child.isFile() || !isVideoFileName(child.getName())
                    || SegmentedRecordUtil.isMergeTempFile(child.getName())) {
                continue;
            }
            String path = child.getAbsolutePath();
            if (result.containsKey(path)) {
                continue;
            }
            long size = child.length();
            long durationRaw = VideoDurationUtil.getDurationMillis(path);
            // When the probe gives no duration, segment files estimate it from their name and
            // modification time; see resolveDurationValue.
            long duration = resolveDurationValue(child.getName(), path, child.lastModified(), durationRaw);
            if (isInvalidRecord(child.getName(), path, size, duration)) {
                Log.w(LOG_TAG, "Skip invalid local record part: path=" + path
                        + ", size=" + size + ", durationMs=" + duration);
                continue;
            }
            VideoInfo info = new VideoInfo();
            info.setPath(path);
            info.setName(child.getName());
            info.setSize(size);
            info.setDate(String.valueOf(child.lastModified()));
            // Durations come from a long; the cast to int keeps only the low 32 bits.
            info.setDuration((int) duration);
            result.put(path, info);
        }
    }

    /**
     * Like collectLocalVideos, but empty files are skipped and only segment-named files are probed
     * for duration and validity; other files keep no duration set.
     */
    public static void collectFastLocalVideos(@NonNull File folder,
                                              @NonNull LinkedHashMap<String, VideoInfo> result) {
        File[] children = folder.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child == null || !child.isFile() || !isVideoFileName(child.getName())
                    || SegmentedRecordUtil.isMergeTempFile(child.getName())) {
                continue;
            }
            long size = child.length();
            if (size <= 0L) {
                continue;
            }

            String path = child.getAbsolutePath();
            long duration = 0L;
            if (SegmentedRecordUtil.isSegmentFileName(child.getName())) {
                duration = VideoDurationUtil.getDurationMillis(path);
                duration = resolveDurationValue(child.getName(), path, child.lastModified(), duration);
                if (isInvalidRecord(child.getName(), path, size, duration)) {
                    Log.w(LOG_TAG, "Skip invalid fast local record part: path=" + path
                            + ", size=" + size + ", durationMs=" + duration);
                    continue;
                }
            }

            if (result.containsKey(path)) {
                continue;
            }
            VideoInfo info = new VideoInfo();
            info.setPath(path);
            info.setName(child.getName());
            info.setSize(size);
            info.setDate(String.valueOf(child.lastModified()));
            if (duration > 0L) {
                // Clamped so the int cast cannot wrap for values over Integer.MAX_VALUE
                // milliseconds.
                info.setDuration((int) Math.min(Integer.MAX_VALUE, duration));
            }
            result.put(path, info);
        }
    }

    /**
     * Disk half of listFolderVideos for a session folder.
     */
    public static void collectLocalVideosFor(@NonNull String sessionName,
                                             @NonNull LinkedHashMap<String, VideoInfo> result) {
        collectLocalVideos(getFolder(sessionName), result);
    }

    /**
     * Reads Video rows for one folder into the map keyed by path. On Q and later RELATIVE_PATH
     * must equal the given path exactly, so nested folders are left out; below Q a DATA prefix
     * match includes them. Rows already in the map, trashed rows, merge temp names and segment
     * parts judged invalid are skipped; query failures are logged.
     */
    public static void collectVideosFromMediaStore(@NonNull Context context,
                                                   @NonNull String sessionName,
                                                   @NonNull String relativePath,
                                                   @NonNull File folder,
                                                   @NonNull LinkedHashMap<String, VideoInfo> result) {
        String[] projection = getProjection();
        String selection;
        String[] selectionArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            selectionArgs = new String[]{relativePath};
        } else {
            String folderPath = folder.getAbsolutePath();
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            // The trailing slash keeps a folder named "trip" from also matching "trip2".
            selectionArgs = new String[]{withTrailingSlash(folderPath) + "%"};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    selection,
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
            );
            if (cursor == null) {
                return;
            }

            int columnId = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int columnData = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int columnDisplayName = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
            int columnSize = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            int columnDateModified = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
            int columnDuration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int columnWidth = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
            int columnHeight = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
            int columnIsTrashed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? cursor.getColumnIndex(MediaStore.Video.Media.IS_TRASHED) : -1;

            while (cursor.moveToNext()) {
                if (isTrashedRow(cursor, columnIsTrashed)) {
                    continue;
                }
                long mediaId = columnId >= 0 ? cursor.getLong(columnId) : 0L;
                String displayName = columnDisplayName >= 0 ? cursor.getString(columnDisplayName) : "";
                if (!isVideoFileName(displayName) || SegmentedRecordUtil.isMergeTempFile(displayName)) {
                    continue;
                }

                String path = columnData >= 0 ? cursor.getString(columnData) : null;
                // Q and later can return rows without DATA; the path is then rebuilt from the
                // folder and display name.
                path = resolveRecordPath(folder, displayName, path);
                if (TextUtils.isEmpty(path) || !isVideoFileName(new File(path).getName())) {
                    continue;
                }
                if (result.containsKey(path)) {
                    continue;
                }

                Uri uri = mediaId > 0L
                        ? ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId)
                        : null;
                long size = columnSize >= 0 ? cursor.getLong(columnSize) : 0L;
                if (size <= 0L) {
                    // A SIZE of 0 is common for rows still being written, so the file length or
                    // provider descriptor is tried next.
                    size = resolveFileSize(context, path, uri);
                }
                // An unreadable row is kept only when a positive size is known, on the assumption
                // that reading may work later.
                boolean playable = isReadable(context, path, uri);
                if (!playable) {
                    Log.w(LOG_TAG, "Keep MediaStore row during transient unreadable state: path=" + path
                            + ", uri=" + uri + ", size=" + size);
                    if (size <= 0L) {
                        continue;
                    }
                }

                // The DATE_MODIFIED value in seconds is scaled to milliseconds; without the column
                // the file's own timestamp is used.
                long lastModified = columnDateModified >= 0 ? cursor.getLong(columnDateModified) * 1000L : new File(path).lastModified();
                long durationRaw = columnDuration >= 0 ? cursor.getLong(columnDuration) : 0L;
                // Duration comes from the DURATION column, then a probe of the path, then of the
                // URI, and finally the segment-name estimate.
                long duration = resolveDurationValue(displayName, path, lastModified,
                        resolveDurationMs(context, path, uri, durationRaw));
                if (isInvalidRecord(displayName, path, size, duration)) {
                    Log.w(LOG_TAG, "Skip invalid or pending record part without deleting it: path=" + path
                            + ", size=" + size + ", durationMs=" + duration);
                    continue;
                }
                VideoInfo info = new VideoInfo();
                info.setPath(path);
                info.setUri(uri);
                info.setName(TextUtils.isEmpty(displayName) ? new File(path).getName() : displayName);
                info.setSize(size);
                info.setDate(String.valueOf(lastModified));
                info.setDuration((int) duration);
                if (columnWidth >= 0) {
                    info.setWidth(cursor.getInt(columnWidth));
                }
                if (columnHeight >= 0) {
                    info.setHeight(cursor.getInt(columnHeight));
                }

                result.put(path, info);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Query MediaStore videos failed", e);
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * IDs of every Images row in the session's relative path on Q and later, or under its folder
     * path below Q; ids of 0 or less are dropped, and failures give an empty list.
     */
    @NonNull
    public static ArrayList<Uri> queryFolderImageUris(@NonNull Context context,
                                                      @NonNull String sessionName) {
        ArrayList<Uri> result = new ArrayList<>();
        String selection;
        String[] selectionArgs;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
            selectionArgs = new String[]{relativePathOf(sessionName)};
        } else {
            String folderPath = getFolder(sessionName).getAbsolutePath();
            selection = MediaStore.MediaColumns.DATA + " LIKE ?";
            selectionArgs = new String[]{withTrailingSlash(folderPath) + "%"};
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    selection,
                    selectionArgs,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC"
            );
            if (cursor == null) {
                return result;
            }

            int columnId = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
            while (cursor.moveToNext()) {
                long id = columnId >= 0 ? cursor.getLong(columnId) : 0L;
                if (id > 0L) {
                    result.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                }
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Query folder image uris failed", e);
        } finally {
            closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Lists the direct children of one document in a tree. Entries without an id or name are
     * dropped, and any query failure yields an empty list, which deleteDocumentTree relies on when
     * it lists a plain file.
     */
    @NonNull
    public static ArrayList<DocumentEntry> listDocumentEntries(@NonNull Context context,
                                                               @NonNull Uri treeUri,
                                                               @NonNull String parentDocumentId) {
        ArrayList<DocumentEntry> result = new ArrayList<>();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentDocumentId);
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    childrenUri,
                    new String[]{
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_MIME_TYPE
                    },
                    null,
                    null,
                    null
            );
            if (cursor == null) {
                return result;
            }

            int columnDocumentId = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID);
            int columnDisplayName = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            int columnMimeType = cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE);

            while (cursor.moveToNext()) {
                String documentId = columnDocumentId >= 0 ? cursor.getString(columnDocumentId) : null;
                String displayName = columnDisplayName >= 0 ? cursor.getString(columnDisplayName) : null;
                String mimeType = columnMimeType >= 0 ? cursor.getString(columnMimeType) : null;
                if (TextUtils.isEmpty(documentId) || TextUtils.isEmpty(displayName)) {
                    continue;
                }
                result.add(new DocumentEntry(documentId, displayName, mimeType));
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "List document children failed: " + parentDocumentId, e);
        } finally {
            closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Returns the tree root itself when its id already ends at an abcamera folder, otherwise the
     * first child directory named abcamera in any letter case. Only one level is searched.
     * Example: a root id ending in ":DCIM" finds its "abcamera" child; a root at the storage top
     * level does not reach DCIM/abcamera.
     */
    @Nullable
    public static String findAbCameraDocumentId(@NonNull Context context,
                                                @NonNull Uri treeUri,
                                                @Nullable String rootDocumentId) {
        if (TextUtils.isEmpty(rootDocumentId)) {
            return null;
        }
        if (isAbCameraPath(rootDocumentId)) {
            return rootDocumentId;
        }

        for (DocumentEntry child : listDocumentEntries(context, treeUri, rootDocumentId)) {
            if (child == null || !child.isDirectory()) {
                continue;
            }
            if (TREE_FOLDER_NAME.equalsIgnoreCase(child.displayName)) {
                return child.documentId;
            }
        }
        return null;
    }

    /**
     * Returns the first persisted writable grant whose tree reaches an abcamera folder; grants
     * that are not tree URIs throw inside the loop and are skipped.
     */
    @Nullable
    public static Uri findWritableTreeUri(@NonNull Context context) {
        for (UriPermission permission : context.getContentResolver().getPersistedUriPermissions()) {
            if (permission == null || !permission.isWritePermission()) {
                continue;
            }
            Uri treeUri = permission.getUri();
            try {
                String rootDocumentId = DocumentsContract.getTreeDocumentId(treeUri);
                if (!TextUtils.isEmpty(findAbCameraDocumentId(context, treeUri, rootDocumentId))) {
                    return treeUri;
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Case-insensitive suffix test on a document id. Example: "primary:DCIM/abcamera" matches
     * ":dcim/abcamera"; because "/abcamera" is also accepted, any folder id ending in that name
     * matches.
     */
    public static boolean isAbCameraPath(@Nullable String documentId) {
        if (TextUtils.isEmpty(documentId)) {
            return false;
        }
        String normalized = documentId.toLowerCase(Locale.US);
        return normalized.endsWith(":dcim/abcamera")
                || normalized.endsWith("/dcim/abcamera")
                || normalized.endsWith("/abcamera")
                || normalized.endsWith(":abcamera");
    }

    /**
     * Depth-first: children are deleted before the document itself. A child failure makes the
     * result false but does not stop the rest, and an exception from deleting this document
     * returns false.
     */
    public static boolean deleteDocumentTree(@NonNull Context context,
                                             @NonNull Uri treeUri,
                                             @NonNull String documentId) {
        boolean allSuccess = true;
        for (DocumentEntry child : listDocumentEntries(context, treeUri, documentId)) {
            if (child == null) {
                continue;
            }
            allSuccess = deleteDocumentTree(context, treeUri, child.documentId) && allSuccess;
        }

        Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
        try {
            return DocumentsContract.deleteDocument(context.getContentResolver(), documentUri)
                    && allSuccess;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Delete document failed: " + documentId, e);
            return false;
        }
    }

    /**
     * One child row of a tree query; mimeType may be null, and then isDirectory is false.
     */
    public static final class DocumentEntry {
        public final String documentId;
        public final String displayName;
        public final String mimeType;

        public DocumentEntry(@NonNull String documentId,
                             @NonNull String displayName,
                             @Nullable String mimeType) {
            this.documentId = documentId;
            this.displayName = displayName;
            this.mimeType = mimeType;
        }

        public boolean isDirectory() {
            return DocumentsContract.Document.MIME_TYPE_DIR.equals(mimeType);
        }
    }

    /**
     * Chooses suffix and MIME type from the video flag: .mp4 and video/mp4, or .jpeg and
     * image/jpeg.
     */
    @Nullable
    public static PublishedMedia publishByType(@NonNull Context context,
                                               @NonNull File sourceFile,
                                               @NonNull String sessionName,
                                               @NonNull String fileName,
                                               boolean isVideo) {
        return publishFile(context, sourceFile, sessionName, fileName, isVideo,
                isVideo ? ".mp4" : ".jpeg", isVideo ? MIME_MP4 : MIME_JPEG);
    }

    /**
     * Publishes a source file into the session folder under the sanitized name with the suffix. A
     * source already at the target is not copied, only looked up or scanned. On Q and later the
     * bytes go through MediaStore; below Q the file is copied and scanned. Returns null for a
     * missing or empty source or a failed copy.
     */
    @Nullable
    public static PublishedMedia publishFile(@NonNull Context context,
                                             @NonNull File sourceFile,
                                             @NonNull String sessionName,
                                             @NonNull String fileName,
                                             boolean isVideo,
                                             @NonNull String extension,
                                             @NonNull String mimeType) {
        if (!sourceFile.exists() || sourceFile.length() <= 0L) {
            return null;
        }

        String finalName = ensureSuffix(sanitizeFileName(fileName), extension);
        File targetFile = new File(getFolder(sessionName), finalName);
        if (isSameFile(sourceFile, targetFile)) {
            String path = targetFile.getAbsolutePath();
            Uri uri = isVideo ? findVideoUri(context, path) : findImageUri(context, path);
            if (uri == null) {
                // The scan is asynchronous, so the returned URI stays null even once the row
                // exists.
                scanFile(context, targetFile, mimeType);
            }
            return new PublishedMedia(uri, targetFile.getAbsolutePath());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // finalName is passed as the file name, so the MediaStore path does not sanitize or
            // append again.
            return publishMediaStore(context, sourceFile, sessionName, finalName, isVideo, extension, mimeType);
        }

        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            // copyFile overwrites an existing target.
            copyFile(sourceFile, targetFile);
            scanFile(context, targetFile, mimeType);
            // The lookup right after an asynchronous scan may not find the new row yet, giving a
            // null URI.
            return new PublishedMedia(isVideo
                    ? findVideoUri(context, targetFile.getAbsolutePath())
                    : findImageUri(context, targetFile.getAbsolutePath()),
                    targetFile.getAbsolutePath());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Publish legacy media failed: " + targetFile.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Replaces any row with the same relative path and display name, inserts a pending row,
     * streams the source into it, then clears IS_PENDING and sets a new DATE_MODIFIED. On any
     * exception the pending row is removed and publishLegacyCopy writes the file directly instead.
     */
    @Nullable
    public static PublishedMedia publishMediaStore(@NonNull Context context,
                                                   @NonNull File sourceFile,
                                                   @NonNull String sessionName,
                                                   @NonNull String fileName,
                                                   boolean isVideo,
                                                   @NonNull String extension,
                                                   @NonNull String mimeType) {
        ContentResolver resolver = context.getContentResolver();
        Uri collectionUri = isVideo
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String relativePath = relativePathOf(sessionName);
        // Deleting the old row first makes the new one replace it instead of sitting beside it; a
        // failed delete is ignored.
        Uri oldUri = findUriByRelativePath(context, collectionUri, relativePath, fileName);
        if (oldUri != null) {
            try {
                resolver.delete(oldUri, null, null);
            } catch (Exception ignored) {
            }
        }

        ContentValues values = isVideo
                ? buildPendingValues(sessionName, fileName, sourceFile.length(), extension, mimeType)
                : buildMediaValues(sessionName, fileName, sourceFile.length(), mimeType, extension);
        Uri pendingUri = null;
        try {
            pendingUri = resolver.insert(collectionUri, values);
            if (pendingUri == null) {
                return null;
            }
            OutputStream outputStream = resolver.openOutputStream(pendingUri);
            if (outputStream == null) {
                // Without a stream the pending row would stay hidden forever, so it is removed.
                resolver.delete(pendingUri, null, null);
                return null;
            }
            try {
                // copyStream closes the FileInputStream itself; the finally closes the output.
                copyStream(new FileInputStream(sourceFile), outputStream);
            } finally {
                closeQuietly(outputStream);
            }

            // Clearing IS_PENDING is what makes the row visible; if the update throws, the catch
            // removes the row.
            ContentValues ready = new ContentValues();
            ready.put(MediaStore.MediaColumns.IS_PENDING, 0);
            ready.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
            resolver.update(pendingUri, ready, null, null);
            return new PublishedMedia(pendingUri,
                    new File(getFolder(sessionName), fileName).getAbsolutePath());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Publish MediaStore media failed: " + fileName, e);
            if (pendingUri != null) {
                try {
                    resolver.delete(pendingUri, null, null);
                } catch (Exception ignored) {
                }
            }
            return publishLegacyCopy(context, sourceFile, sessionName, fileName, isVideo, extension, mimeType);
        }
    }

    /**
     * Movies/abcamera counterpart of publishMediaStore, using createPendingVideoUri for the insert
     * and publishLegacyVideo as the fallback.
     */
    @Nullable
    public static PublishedMedia publishToMediaStore(@NonNull Context context,
                                                     @NonNull File sourceFile,
                                                     @NonNull File targetFile,
                                                     @NonNull String fileName) {
        ContentResolver resolver = context.getContentResolver();
        Uri oldUri = findUriByRelativePath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                getMoviesRelativePath(), fileName);
        if (oldUri != null) {
            try {
                resolver.delete(oldUri, null, null);
            } catch (Exception ignored) {
            }
        }

        Uri pendingUri = null;
        try {
            pendingUri = createPendingVideoUri(context, fileName, sourceFile.length());
            if (pendingUri == null) {
                return null;
            }
            OutputStream outputStream = resolver.openOutputStream(pendingUri);
            if (outputStream == null) {
                resolver.delete(pendingUri, null, null);
                return null;
            }
            try {
                copyStream(new FileInputStream(sourceFile), outputStream);
            } finally {
                closeQuietly(outputStream);
            }

            ContentValues ready = new ContentValues();
            ready.put(MediaStore.MediaColumns.IS_PENDING, 0);
            ready.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000L);
            resolver.update(pendingUri, ready, null, null);
            return new PublishedMedia(pendingUri, targetFile.getAbsolutePath());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Publish gallery video failed: " + fileName, e);
            if (pendingUri != null) {
                try {
                    resolver.delete(pendingUri, null, null);
                } catch (Exception ignored) {
                }
            }
            return publishLegacyVideo(context, sourceFile, targetFile, fileName);
        }
    }

    /**
     * Fallback for failed MediaStore publishing: creates the folder, copies unless source and
     * target are the same file, scans, and looks the row up by path. The URI may be null because
     * the scan runs asynchronously. Success is logged at warning level.
     */
    @Nullable
    public static PublishedMedia publishLegacyCopy(@NonNull Context context,
                                                   @NonNull File sourceFile,
                                                   @NonNull String sessionName,
                                                   @NonNull String fileName,
                                                   boolean isVideo,
                                                   @NonNull String extension,
                                                   @NonNull String mimeType) {
        String finalName = ensureSuffix(sanitizeFileName(fileName), extension);
        File targetFile = new File(getFolder(sessionName), finalName);
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Log.w(LOG_TAG, "Create legacy publish folder failed: " + parent.getAbsolutePath());
            return null;
        }
        try {
            if (!isSameFile(sourceFile, targetFile)) {
                copyFile(sourceFile, targetFile);
            }
            scanFile(context, targetFile, mimeType);
            Uri uri = isVideo
                    ? findVideoUri(context, targetFile.getAbsolutePath())
                    : findImageUri(context, targetFile.getAbsolutePath());
            Log.w(LOG_TAG, "Publish fallback by legacy copy success. path="
                    + targetFile.getAbsolutePath() + ", uri=" + uri);
            return new PublishedMedia(uri, targetFile.getAbsolutePath());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Publish fallback by legacy copy failed: " + targetFile.getAbsolutePath(), e);
            return null;
        }
    }

    /**
     * Copy-and-scan publisher for Movies/abcamera; returns null when the folder cannot be created
     * or the copy fails.
     */
    @Nullable
    public static PublishedMedia publishLegacyVideo(@NonNull Context context,
                                                    @NonNull File sourceFile,
                                                    @NonNull File targetFile,
                                                    @NonNull String fileName) {
        File parent = targetFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return null;
        }
        try {
            if (!isSameFile(sourceFile, targetFile)) {
                copyFile(sourceFile, targetFile);
            }
            scanFile(context, targetFile, MIME_MP4);
            return new PublishedMedia(findVideoUri(context, targetFile.getAbsolutePath()), targetFile.getAbsolutePath());
        } catch (Exception e) {
            Log.w(LOG_TAG, "Publish legacy gallery video failed: " + fileName, e);
            return null;
        }
    }

    /**
     * True only when the provider reports at least one deleted row. A null URI, zero rows, a
     * SecurityException for rows the app may not delete, and any other failure all give false
     * without throwing.
     */
    public static boolean deleteMediaUri(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        try {
            int count = context.getContentResolver().delete(uri, null, null);
            if (count <= 0) {
                Log.w(LOG_TAG, "Delete media uri returned 0: " + uri);
            }
            return count > 0;
        } catch (SecurityException e) {
            Log.w(LOG_TAG, "No permission to delete media uri: " + uri, e);
            return false;
        } catch (Exception e) {
            Log.w(LOG_TAG, "Delete media uri failed: " + uri, e);
            return false;
        }
    }

    /**
     * One _ID query; a query error counts as not existing.
     */
    public static boolean uriExists(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns._ID},
                    null,
                    null,
                    null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Tries the SIZE column first, then the stat size of an opened descriptor, which reports -1
     * when unknown and is clamped to 0. Both steps swallow failures.
     */
    public static long getSizeFromProvider(@NonNull Context context, @Nullable Uri uri) {
        if (uri == null) {
            return 0L;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.SIZE},
                    null,
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                long size = cursor.getLong(0);
                if (size > 0L) {
                    return size;
                }
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
        }

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            if (descriptor == null) {
                return 0L;
            }
            return Math.max(0L, descriptor.getStatSize());
        } catch (Exception ignored) {
            return 0L;
        } finally {
            closeQuietly(descriptor);
        }
    }

    /**
     * A readable local file is enough; otherwise the URI must open for reading.
     */
    public static boolean isReadable(@NonNull Context context, @Nullable String path, @Nullable Uri uri) {
        if (isReadableNonEmptyFile(path)) {
            return true;
        }
        if (uri == null) {
            return false;
        }

        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            return descriptor != null;
        } catch (Exception ignored) {
            return false;
        } finally {
            closeQuietly(descriptor);
        }
    }

    /**
     * Opening and reading one byte proves read access, which exists and length alone do not.
     * Missing, non-regular or empty files fail before any open.
     */
    public static boolean isReadableNonEmptyFile(@Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists() || !file.isFile() || file.length() <= 0L) {
            return false;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return inputStream.read() >= 0;
        } catch (Exception ignored) {
            return false;
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * File length first, provider size second; 0 when neither is known.
     */
    public static long resolveFileSize(@NonNull Context context, @Nullable String path, @Nullable Uri uri) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile() && file.length() > 0L) {
                return file.length();
            }
        }
        return getSizeFromProvider(context, uri);
    }

    /**
     * Tries the metadata value, then a probe of the path, then a probe of the content URI; 0 when
     * all give nothing.
     */
    public static long resolveDurationMs(@NonNull Context context, @Nullable String path,
                                         @Nullable Uri uri, long metadataDuration) {
        if (metadataDuration > 0L) {
            return metadataDuration;
        }
        long fromFile = TextUtils.isEmpty(path) ? 0L : VideoDurationUtil.getDurationMillis(path);
        if (fromFile > 0L) {
            return fromFile;
        }
        return uri == null ? 0L : VideoDurationUtil.getVideoDuration(context, uri.toString());
    }

    // Segment files without a known duration fall back to lastModified minus the start time in their name.
    public static long resolveDurationValue(@Nullable String displayName, @Nullable String path,
                                            long lastModified, long duration) {
        if (duration > 0L) {
            return duration;
        }
        // The display name is preferred and the path's file name used when it is empty.
        String name = TextUtils.isEmpty(displayName)
                ? (TextUtils.isEmpty(path) ? null : new File(path).getName()) : displayName;
        if (!SegmentedRecordUtil.isSegmentFileName(name) || lastModified <= 0L) {
            return duration;
        }
        // Example: a name whose parsed start is 10000 and a lastModified of 12500 give a duration
        // of 2500 ms; a start of 0 or a start not before lastModified keeps the original duration.
        long startMs = SegmentedRecordUtil.parseStartTimeMillis(name);
        if (startMs <= 0L || lastModified <= startMs) {
            return duration;
        }
        return Math.max(0L, lastModified - startMs);
    }

    /**
     * Only segment-named files can be invalid; SegmentedRecordUtil.shouldDiscard decides from size
     * and duration, and every other file passes.
     */
    public static boolean isInvalidRecord(@Nullable String displayName, @Nullable String path,
                                          long size, long durationMs) {
        String name = TextUtils.isEmpty(displayName)
                ? (TextUtils.isEmpty(path) ? null : new File(path).getName()) : displayName;
        return SegmentedRecordUtil.isSegmentFileName(name)
                && SegmentedRecordUtil.shouldDiscard(size, durationMs);
    }

    /**
     * Exact DATA match that includes trashed and pending rows on R and later.
     */
    @Nullable
    public static Uri queryUriByDataStrict(@NonNull Context context,
                                           @NonNull Uri collectionUri,
                                           @NonNull String path) {
        return queryUriBySelection(context, collectionUri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{path},
                true);
    }

    /**
     * Null below Q, where the RELATIVE_PATH column does not exist.
     */
    @Nullable
    public static Uri findUriByRelativePathStrict(@NonNull Context context,
                                                  @NonNull Uri collectionUri,
                                                  @NonNull String relativePath,
                                                  @NonNull String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return queryUriByRelativePath(context, collectionUri, relativePath, fileName, true);
    }

    /**
     * Deduplicates by the URI's string form and keeps insertion order in the list.
     */
    public static void addUriUnique(@NonNull Set<String> targetKeys,
                                    @NonNull ArrayList<Uri> uris,
                                    @Nullable Uri uri) {
        if (uri == null) {
            return;
        }
        if (targetKeys.add(uri.toString())) {
            uris.add(uri);
        }
    }

    /**
     * For each path, tries the typed collection and then the Files collection, which also matches
     * trashed and pending rows, and adds unique results.
     */
    public static void addPathUrisWithFallback(@NonNull Context context,
                                               @Nullable ArrayList<String> paths,
                                               @NonNull Set<String> targetKeys,
                                               @NonNull ArrayList<Uri> uris) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            Uri uri = isImageFileName(path) ? findImageUri(context, path) : findVideoUri(context, path);
            if (uri == null) {
                uri = findFileUri(context, path);
            }
            addUriUnique(targetKeys, uris, uri);
        }
    }

    /**
     * Strict typed lookups only, with no Files fallback.
     */
    public static void addPathUris(@NonNull Context context,
                                   @Nullable ArrayList<String> paths,
                                   @NonNull Set<String> targetKeys,
                                   @NonNull ArrayList<Uri> uris) {
        if (paths == null || paths.isEmpty()) {
            return;
        }
        for (String path : paths) {
            Uri uri = isImageFileName(path) ? findImageUriStrict(context, path)
                    : findVideoUriStrict(context, path);
            addUriUnique(targetKeys, uris, uri);
        }
    }

    /**
     * Union of URIs for a folder, without duplicates: rows for its files on disk, rows of its
     * listed videos, and image rows of its relative path. Nothing is deleted.
     */
    @NonNull
    public static ArrayList<Uri> collectUrisForDir(@NonNull Context context, @Nullable File folder) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (folder == null) {
            return uris;
        }
        LinkedHashSet<String> targetKeys = new LinkedHashSet<>();
        String folderName = folder.getName();
        ArrayList<String> paths = collectPaths(folder);
        addPathUrisWithFallback(context, paths, targetKeys, uris);

        ArrayList<VideoInfo> videos = listFolderVideos(context, folderName);
        for (VideoInfo info : videos) {
            if (info == null) {
                continue;
            }
            Uri uri = info.getUri();
            if (uri == null) {
                uri = findVideoUri(context, info.getPath());
            }
            addUriUnique(targetKeys, uris, uri);
        }

        for (Uri imageUri : queryFolderImageUris(context, folderName)) {
            addUriUnique(targetKeys, uris, imageUri);
        }
        return uris;
    }

    /**
     * Like collectUrisForDir, but path lookups include trashed and pending rows and there is no
     * Files fallback.
     */
    @NonNull
    public static ArrayList<Uri> collectStrictUrisForDir(@NonNull Context context, @Nullable File folder) {
        ArrayList<Uri> uris = new ArrayList<>();
        if (folder == null) {
            return uris;
        }
        LinkedHashSet<String> targetKeys = new LinkedHashSet<>();
        ArrayList<String> paths = collectPaths(folder);
        addPathUris(context, paths, targetKeys, uris);

        String folderName = folder.getName();
        ArrayList<VideoInfo> videos = listFolderVideos(context, folderName);
        for (VideoInfo info : videos) {
            if (info == null) {
                continue;
            }
            Uri uri = info.getUri();
            if (uri == null) {
                uri = findVideoUriStrict(context, info.getPath());
            }
            addUriUnique(targetKeys, uris, uri);
        }

        for (Uri imageUri : queryFolderImageUris(context, folderName)) {
            addUriUnique(targetKeys, uris, imageUri);
        }
        return uris;
    }

    /**
     * Walks the tree and, for each file whose name isTrashedName accepts, deletes its MediaStore
     * row through the Files collection and then the file. Directories are only walked, never
     * removed here.
     */
    public static void deleteOrphanTrash(@NonNull Context context, @Nullable File root) {
        if (root == null || !root.exists()) {
            return;
        }
        if (root.isDirectory()) {
            File[] children = root.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                deleteOrphanTrash(context, child);
            }
            return;
        }
        if (!isTrashedName(root.getName())) {
            return;
        }
        Uri uri = findFileUri(context, root.getAbsolutePath());
        if (uri == null) {
            Log.w(LOG_TAG, "Missing MediaStore uri for orphan trash media: " + root.getAbsolutePath());
        } else {
            deleteMediaUri(context, uri);
        }
        boolean deleted = root.delete();
        if (!deleted && root.exists()) {
            Log.w(LOG_TAG, "Delete orphan trash media failed: " + root.getAbsolutePath());
        }
    }

    /**
     * Removes trash files and their rows, then deletes the whole folder with its MediaStore
     * entries once no video file remains on disk at any depth. DCIM/Camera is never touched, and
     * leftover MediaStore video rows do not stop the deletion.
     */
    public static void cleanupFolder(@NonNull Context context, @Nullable File folder) {
        if (folder == null || isCameraRoot(folder)) {
            return;
        }
        // Trash goes first so that leftover trashed media does not keep the folder alive.
        deleteOrphanTrash(context, folder);
        String folderName = folder.getName();
        if (hasVideoFile(folder)) {
            return;
        }
        ArrayList<VideoInfo> remaining = listFolderVideos(context, folderName);
        if (!remaining.isEmpty()) {
            Log.i(LOG_TAG, "Remove empty session folder despite stale MediaStore videos: "
                    + folder.getAbsolutePath());
        }
        deleteMediaStoreEntries(context, folder);
        if (!deleteRecursively(folder) && folder.exists()) {
            Log.w(LOG_TAG, "Cleanup orphan folder failed: " + folder.getAbsolutePath());
        }
    }

    /**
     * Disk-only: deletes the folder when no video file is inside at any depth, without touching
     * MediaStore.
     */
    public static void deleteIfNoVideo(@Nullable File folder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        if (!hasVideoFile(folder)) {
            deleteRecursively(folder);
        }
    }

    /**
     * Example: ".trashed-123-a.mp4" or ".trashed-123-b.jpeg" is trash; a trash prefix on any other
     * type is not.
     */
    public static boolean isTrashedName(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String normalized = name.toLowerCase(Locale.US);
        return normalized.startsWith(".trashed-")
                && (isMp4Name(normalized) || isImageFileName(normalized));
    }

    /**
     * Recursive and size-blind: any visible .mp4 that is not a merge temp file counts, even an
     * empty one.
     */
    public static boolean hasVideoFile(@NonNull File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            if (child.isDirectory() && hasVideoFile(child)) {
                return true;
            }
            if (child.isFile() && isVideoFileName(child.getName())
                    && !SegmentedRecordUtil.isMergeTempFile(child.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Like hasVideoFile, but a file must be larger than MIN_PLAYABLE_BYTES.
     */
    public static boolean hasPlayableVideo(@NonNull File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child == null) {
                continue;
            }
            if (child.isDirectory() && hasPlayableVideo(child)) {
                return true;
            }
            if (child.isFile() && child.length() > MIN_PLAYABLE_BYTES
                    && isVideoFileName(child.getName())
                    && !SegmentedRecordUtil.isMergeTempFile(child.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletable only when both disk and MediaStore hold no video for the folder's name;
     * DCIM/Camera is excluded.
     */
    public static boolean isDeletableFolder(@NonNull Context context, @Nullable File folder) {
        return folder != null
                && folder.exists()
                && folder.isDirectory()
                && !isCameraRoot(folder)
                && !hasVideoFile(folder)
                && listFolderVideos(context, folder.getName()).isEmpty();
    }

    /**
     * Dates set in this class are millisecond strings; a null, empty or non-numeric date gives 0.
     */
    public static long parseInfoTime(@Nullable VideoInfo info) {
        if (info == null || TextUtils.isEmpty(info.getDate())) {
            return 0L;
        }
        try {
            return Long.parseLong(info.getDate());
        } catch (Exception ignored) {
            return 0L;
        }
    }

    public static long sortKey(VideoInfo info) {
        return parseInfoTime(info);
    }

    /**
     * Canonical paths resolve symlinks and ".." segments; if that throws, plain absolute paths are
     * compared.
     */
    public static boolean isSameFile(@NonNull File first, @NonNull File second) {
        try {
            return first.getCanonicalFile().equals(second.getCanonicalFile());
        } catch (Exception ignored) {
            return first.getAbsolutePath().equals(second.getAbsolutePath());
        }
    }

    public static boolean isCameraFolderName(@Nullable String folderName) {
        return CAMERA_FOLDER_NAME.equals(folderName);
    }

    /**
     * Compares absolute paths without resolving symlinks.
     */
    public static boolean isCameraRoot(@Nullable File folder) {
        if (folder == null) {
            return false;
        }
        try {
            return getCameraFolder().getAbsolutePath().equals(folder.getAbsolutePath());
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * A missing folder counts as empty; a regular file or an unlistable directory does not.
     */
    public static boolean isEmptyDir(@Nullable File folder) {
        if (folder == null || !folder.exists()) {
            return true;
        }
        if (!folder.isDirectory()) {
            return false;
        }
        File[] children = folder.listFiles();
        return children != null && children.length == 0;
    }

    /**
     * Looks only at direct children. Returns the newest of the folder's own time and its non-empty
     * video files' times, or 0 when there is no such video, which callers treat as no content.
     */
    public static long folderLastModified(@NonNull File folder) {
        File[] children = folder.listFiles();
        if (children == null) {
            return 0L;
        }
        long result = Math.max(0L, folder.lastModified());
        boolean hasPlayableVideo = false;
        for (File child : children) {
            if (child == null || !child.isFile() || child.length() <= 0L
                    || !isVideoFileName(child.getName())
                    || SegmentedRecordUtil.isMergeTempFile(child.getName())) {
                continue;
            }
            result = Math.max(result, child.lastModified());
            hasPlayableVideo = true;
        }
        return hasPlayableVideo ? result : 0L;
    }

    /**
     * A missing column (-1) or a read failure counts as not trashed.
     */
    public static boolean isTrashedRow(@NonNull Cursor cursor, int isTrashedColumn) {
        if (isTrashedColumn < 0) {
            return false;
        }
        try {
            return cursor.getInt(isTrashedColumn) != 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /** A plain file path, as opposed to an empty value or a content:// or file:// URI string. */
    public static boolean isFilePath(@Nullable String path) {
        return !TextUtils.isEmpty(path) && !path.contains("://");
    }

    /**
     * Case-insensitive, so "A.MP4" matches.
     */
    public static boolean isMp4Name(@Nullable String name) {
        return !TextUtils.isEmpty(name) && name.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /**
     * Leading-dot names, trashed ones included, are rejected.
     */
    public static boolean isVideoFileName(@Nullable String name) {
        if (!isMp4Name(name)) {
            return false;
        }
        String normalized = name.toLowerCase(Locale.US);
        return !normalized.startsWith(".")
                && !normalized.startsWith(".trashed-");
    }

    /**
     * Case-insensitive .jpeg, .jpg, .png or .gif.
     */
    public static boolean isImageFileName(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String normalized = name.toLowerCase(Locale.US);
        return normalized.endsWith(".jpeg")
                || normalized.endsWith(".jpg")
                || normalized.endsWith(".png")
                || normalized.endsWith(".gif");
    }

    /**
     * Default lookup through findUriByPath: exact DATA first, then relative path and name on Q and
     * later.
     */
    @Nullable
    public static Uri findImageUri(@NonNull Context context, @Nullable String path) {
        return findUriByPath(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path);
    }

    /**
     * Includes trashed and pending rows on R and later.
     */
    @Nullable
    public static Uri findImageUriStrict(@NonNull Context context, @Nullable String path) {
        return findUri(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, true);
    }

    @Nullable
    public static Uri findVideoUri(@NonNull Context context, @Nullable String path) {
        return findUriByPath(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path);
    }

    @Nullable
    public static Uri findVideoUriStrict(@NonNull Context context, @Nullable String path) {
        return findUri(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, true);
    }

    /** A photo's or video's row in its own media collection; trashed and pending rows, which do not play, are left out. */
    @Nullable
    public static Uri findMediaUri(@NonNull Context context, @Nullable String path) {
        return isImageFileName(path) ? findImageUri(context, path) : findVideoUri(context, path);
    }

    /**
     * Looks in the Files collection, which spans all media types, including trashed and pending
     * rows on R and later; the relative-path fallback has the same DCIM/abcamera form as findUri.
     */
    @Nullable
    public static Uri findFileUri(@NonNull Context context, @Nullable String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri collectionUri = MediaStore.Files.getContentUri("external");
        File file = new File(path);
        Uri direct = queryUriByDataStrict(context, collectionUri, file.getAbsolutePath());
        if (direct != null) {
            return direct;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File parent = file.getParentFile();
            String parentName = parent == null ? "" : parent.getName();
            return findUriByRelativePathStrict(context, collectionUri, relativePathOf(parentName), file.getName());
        }
        return null;
    }

    /**
     * Scanning is asynchronous with no callback, so a lookup right after it may not find the row
     * yet; a missing file is not scanned.
     */
    public static void scanFile(@NonNull Context context, @NonNull File file, @Nullable String mimeType) {
        if (!file.exists()) {
            return;
        }
        MediaScannerConnection.scanFile(
                context.getApplicationContext(),
                new String[]{file.getAbsolutePath()},
                TextUtils.isEmpty(mimeType) ? null : new String[]{mimeType},
                null
        );
    }

    @Nullable
    public static Uri findUriByPath(@NonNull Context context,
                                    @NonNull Uri collectionUri,
                                    @Nullable String path) {
        return findUri(context, collectionUri, path, false);
    }

    // strictOnly also matches trashed and pending rows on API 30+.
    @Nullable
    public static Uri findUri(@NonNull Context context,
                              @NonNull Uri collectionUri,
                              @Nullable String path,
                              boolean strictOnly) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        Uri direct = strictOnly
                ? queryUriByDataStrict(context, collectionUri, file.getAbsolutePath())
                : queryUriByData(context, collectionUri, file.getAbsolutePath());
        if (direct != null) {
            return direct;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File parent = file.getParentFile();
            String parentName = parent == null ? "" : parent.getName();
            return strictOnly
                    ? findUriByRelativePathStrict(context, collectionUri, relativePathOf(parentName), file.getName())
                    : findUriByRelativePath(context, collectionUri, relativePathOf(parentName), file.getName());
        }
        return null;
    }

    /**
     * Uses a plain query, so on R and later trashed and pending rows are left out.
     */
    @Nullable
    public static Uri queryUriByData(@NonNull Context context,
                                     @NonNull Uri collectionUri,
                                     @NonNull String path) {
        return queryUriBySelection(context, collectionUri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{path},
                false);
    }

    /**
     * Null below Q, where the RELATIVE_PATH column does not exist.
     */
    @Nullable
    public static Uri findUriByRelativePath(@NonNull Context context,
                                            @NonNull Uri collectionUri,
                                            @NonNull String relativePath,
                                            @NonNull String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        return queryUriByRelativePath(context, collectionUri, relativePath, fileName, false);
    }

    /**
     * Returns the first row matching both RELATIVE_PATH and DISPLAY_NAME; failures give null. With
     * includePending on R and later, a Bundle query is used because only it can carry the
     * match-trashed and match-pending flags.
     */
    @Nullable
    public static Uri queryUriByRelativePath(@NonNull Context context,
                                             @NonNull Uri collectionUri,
                                             @NonNull String relativePath,
                                             @NonNull String fileName,
                                             boolean includePending) {
        Cursor cursor = null;
        try {
            String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=? AND "
                    + MediaStore.MediaColumns.DISPLAY_NAME + "=?";
            String[] selectionArgs = new String[]{relativePath, fileName};
            if (includePending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
                cursor = context.getContentResolver().query(
                        collectionUri,
                        new String[]{MediaStore.MediaColumns._ID},
                        queryArgs,
                        null
                );
            } else {
                cursor = context.getContentResolver().query(
                        collectionUri,
                        new String[]{MediaStore.MediaColumns._ID},
                        selection,
                        selectionArgs,
                        null
                );
            }
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collectionUri, cursor.getLong(0));
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Generic form of the same lookup for any selection: the first matching row's URI, or null,
     * with trashed and pending rows included only when asked and on R and later.
     */
    @Nullable
    public static Uri queryUriBySelection(@NonNull Context context,
                                          @NonNull Uri collectionUri,
                                          @NonNull String selection,
                                          @NonNull String[] selectionArgs,
                                          boolean includePending) {
        Cursor cursor = null;
        try {
            if (includePending && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE);
                queryArgs.putInt(MediaStore.QUERY_ARG_MATCH_PENDING, MediaStore.MATCH_INCLUDE);
                cursor = context.getContentResolver().query(
                        collectionUri,
                        new String[]{MediaStore.MediaColumns._ID},
                        queryArgs,
                        null
                );
            } else {
                cursor = context.getContentResolver().query(
                        collectionUri,
                        new String[]{MediaStore.MediaColumns._ID},
                        selection,
                        selectionArgs,
                        null
                );
            }
            if (cursor != null && cursor.moveToFirst()) {
                return ContentUris.withAppendedId(collectionUri, cursor.getLong(0));
            }
        } catch (Exception ignored) {
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Requests RELATIVE_PATH only from Q and IS_TRASHED only from R, since querying a column the
     * platform lacks fails; readers look columns up by name and treat -1 as absent.
     */
    @NonNull
    public static String[] getProjection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.RELATIVE_PATH,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.IS_TRASHED
                };
            }
            return new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.RELATIVE_PATH,
                    MediaStore.Video.Media.SIZE,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.WIDTH,
                    MediaStore.Video.Media.HEIGHT
            };
        }
        return new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT
        };
    }

    /**
     * On Q and later returns the first segment after DCIM/abcamera/, so nested rows map to their
     * top session folder; otherwise, or when the relative path lies elsewhere, returns the DATA
     * path's immediate parent name.
     */
    @Nullable
    public static String folderNameOf(@Nullable String path, @Nullable String relativePath) {
        if (!TextUtils.isEmpty(relativePath) && relativePath.startsWith(getDcimRelativeRoot())) {
            String relative = relativePath.substring(getDcimRelativeRoot().length());
            int slash = relative.indexOf('/');
            return slash >= 0 ? relative.substring(0, slash) : relative;
        }
        if (!TextUtils.isEmpty(path)) {
            File parent = new File(path).getParentFile();
            return parent == null ? null : parent.getName();
        }
        return null;
    }

    /**
     * DATA wins when present; otherwise the display name is resolved in the given folder, and null
     * when both are missing.
     */
    @Nullable
    public static String resolveRecordPath(@NonNull File folder,
                                           @Nullable String displayName,
                                           @Nullable String dataPath) {
        if (!TextUtils.isEmpty(dataPath)) {
            return dataPath;
        }
        if (TextUtils.isEmpty(displayName)) {
            return null;
        }
        return new File(folder, displayName).getAbsolutePath();
    }

    @Nullable
    public static String resolveRecordPathIn(@NonNull String folderName,
                                             @Nullable String displayName,
                                             @Nullable String dataPath) {
        return resolveRecordPath(getFolder(folderName), displayName, dataPath);
    }

    /**
     * Collects with isMp4Name rather than isVideoFileName, so hidden and trashed media are
     * included for deletion.
     */
    public static void collectMediaPaths(@Nullable File target, @NonNull ArrayList<String> paths) {
        if (target == null || !target.exists()) {
            return;
        }
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                collectMediaPaths(child, paths);
            }
            return;
        }
        String name = target.getName();
        if (isMp4Name(name) || isImageFileName(name)) {
            paths.add(target.getAbsolutePath());
        }
    }

    /**
     * Only slashes are replaced, so a name cannot add path levels; a blank name becomes the
     * current millisecond time, a fresh value on each call.
     */
    @NonNull
    public static String sanitizeFolderName(@NonNull String sessionName) {
        String cleanName = sessionName.trim();
        if (TextUtils.isEmpty(cleanName)) {
            return String.valueOf(System.currentTimeMillis());
        }
        return cleanName.replace("/", "_");
    }

    /**
     * A blank name becomes "<millis>.mp4".
     */
    @NonNull
    public static String sanitizeFileName(@NonNull String fileName) {
        String cleanName = fileName.trim().replace("/", "_");
        if (TextUtils.isEmpty(cleanName)) {
            return System.currentTimeMillis() + ".mp4";
        }
        return cleanName;
    }

    /**
     * Only the name is lowercased for the test, so the suffix must be given in lowercase; "A.MP4"
     * with ".mp4" stays as it is.
     */
    @NonNull
    public static String ensureSuffix(@NonNull String name, @NonNull String suffix) {
        if (name.toLowerCase(Locale.US).endsWith(suffix)) {
            return name;
        }
        return name + suffix;
    }

    @NonNull
    public static String withTrailingSlash(@NonNull String value) {
        return value.endsWith("/") ? value : value + "/";
    }

    /**
     * Public Movies folder plus abcamera; used for gallery videos outside sessions.
     */
    @NonNull
    public static File getMoviesFolder() {
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                FOLDER_NAME
        );
    }

    /**
     * Public DCIM folder plus abcamera; every session folder sits directly inside it.
     */
    @NonNull
    public static File getDcimFolder() {
        return new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                FOLDER_NAME
        );
    }

    /**
     * MediaStore RELATIVE_PATH values use forward slashes and end with a slash, so this and the
     * paths below keep that form.
     */
    @NonNull
    public static String getDcimRelativeRoot() {
        return Environment.DIRECTORY_DCIM + "/" + FOLDER_NAME + "/";
    }

    @NonNull
    public static String getCameraRelativePath() {
        return Environment.DIRECTORY_DCIM + "/" + CAMERA_FOLDER_NAME + "/";
    }

    @NonNull
    public static String getMoviesRelativePath() {
        return Environment.DIRECTORY_MOVIES + "/" + FOLDER_NAME + "/";
    }

    /**
     * Example: "trip/1" gives DCIM/abcamera/trip_1/.
     */
    @NonNull
    public static String relativePathOf(@NonNull String sessionName) {
        return getDcimRelativeRoot() + sanitizeFolderName(sessionName) + "/";
    }

    /**
     * Opening the input before the try lets a missing source throw with nothing to close; once it
     * is open, both streams are closed even if the output fails to open.
     */
    public static void copyFile(@NonNull File sourceFile, @NonNull File targetFile) throws IOException {
        FileInputStream inputStream = new FileInputStream(sourceFile);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(targetFile);
            copyStream(inputStream, outputStream);
        } finally {
            closeQuietly(inputStream);
            closeQuietly(outputStream);
        }
    }

    // Closes the input stream when done; the output stream stays open for the caller.
    public static void copyStream(@NonNull InputStream inputStream,
                                  @NonNull OutputStream outputStream) throws IOException {
        // 1 MiB buffer; read returns -1 at end of stream, which ends the loop, and an output
        // failure propagates to the caller.
        byte[] buffer = new byte[1024 * 1024];
        try {
            int read;
            while ((read = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
        } finally {
            closeQuietly(inputStream);
        }
    }

    /**
     * Close failures are swallowed, which suits cleanup in finally blocks but hides write errors
     * reported only on close.
     */
    public static void closeQuietly(@Nullable Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
