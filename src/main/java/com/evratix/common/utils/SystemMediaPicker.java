/*
 * Builds intents that open the system photo picker or the document picker, reads the chosen URIs
 * back from the result, can take persistable read grants on them, and copies their content into
 * per-type folders under the app cache. A caller builds an intent with one of the create methods,
 * launches it, passes the result to extractResultUris, optionally to persistReadPermissions, then
 * copies each URI into the cache. Each copy works out a file name and extension, picks a free
 * file, streams the bytes, and trims that folder. The only shared state is those cache folders on
 * disk, which can also be trimmed on a background thread.
 */
package com.evratix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class SystemMediaPicker {

    public static final String CACHE_DIR_PICKED_IMAGES = "picked_images";
    public static final String CACHE_DIR_PICKED_VIDEOS = "picked_videos";
    public static final String CACHE_DIR_PICKED_AUDIO  = "picked_audio";

    /**
     * Used when the caller passes zero or a negative count, and as the system limit when that
     * limit cannot be read.
     */
    private static final int  DEFAULT_MAX_PICK_COUNT = 50;
    /**
     * One 1 MiB buffer is allocated for each copy and reused for every read in that copy.
     */
    private static final int  BUFFER_SIZE            = 1024 * 1024;
    /**
     * Trim policy: files past the newest 100, older than 7 days (604,800,000 ms) or pushing the
     * folder over 2 GiB are deleted, unless they are under 24 hours old.
     */
    private static final int CACHE_KEEP_COUNT = 100;
    private static final long CACHE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    private static final long CACHE_MAX_BYTES = 2L * 1024 * 1024 * 1024;
    private static final long CACHE_PROTECT_RECENT_MS = 24L * 60 * 60 * 1000;
    /**
     * Compared only against the running SDK level in isPickerOnlyMode.
     */
    public static final int ANDROID_16_API = 36;

    private SystemMediaPicker() {
    }

    @NonNull
    public static Intent createImagePickerIntent(boolean allowMultiple, int maxPickCount) {
        return createPickerIntent("image/*", allowMultiple, maxPickCount);
    }

    @NonNull
    public static Intent createVideoPickerIntent(boolean allowMultiple, int maxPickCount) {
        return createPickerIntent("video/*", allowMultiple, maxPickCount);
    }

    @NonNull
    public static Intent createAudioPickerIntent(boolean allowMultiple) {
        // Unlike images and video, audio always goes through the document picker on every API
        // level, with a persistable grant requested.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        return intent;
    }

    /**
     * 根据系统版本构建媒体选择 Intent。
     *
     * <ul>
     *   <li>Android 13+ (API 33+)：使用 {@link MediaStore#ACTION_PICK_IMAGES} 启用系统照片选择器</li>
     *   <li>Android 12 及以下：使用 {@link Intent#ACTION_OPEN_DOCUMENT} 兜底</li>
     * </ul>
     *
     * @param mimeType       媒体类型（如 "image/*", "video/*"）
     * @param allowMultiple  是否允许多选
     * @param maxPickCount   最大选择数量（Android 13+ 有效）
     * @return 选择器 Intent
     */
    @SuppressLint("InlinedApi")
    @NonNull
    private static Intent createPickerIntent(@NonNull String mimeType, boolean allowMultiple, int maxPickCount) {
        Intent intent;
        // Android 13+ 使用系统照片选择器，更低版本回退到 ACTION_OPEN_DOCUMENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType(mimeType);
            // 授予读取权限
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (allowMultiple) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                // The maximum is set only for multi-select, after clamping to the system limit.
                intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, clampPickCount(maxPickCount));
            }
        } else {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // 请求持久化权限
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * 判断是否处于 Android 16+ (API 36) 仅选择器模式。
     */
    public static boolean isPickerOnlyMode() {
        // True on API 36 and above; it checks only the SDK level and changes no intent built here.
        return Build.VERSION.SDK_INT >= ANDROID_16_API;
    }

    @NonNull
    public static List<Uri> extractResultUris(@Nullable Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        // Multi-select results come as ClipData, a single pick as getData; both are read, and
        // ClipData items come first in their given order.
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        Uri singleUri = data.getData();
        // A URI found in both places is added once; contains compares with equals.
        if (singleUri != null && !uris.contains(singleUri)) {
            uris.add(singleUri);
        }
        return uris;
    }

    public static void persistReadPermissions(@NonNull Context context, @NonNull List<Uri> uris) {
        for (Uri uri : uris) {
            if (uri == null) {
                continue;
            }
            try {
                // A failure is caught for each URI, so the remaining URIs are still tried.
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException | UnsupportedOperationException ignore) {
                // Some URIs do not support persistable permission, safe to ignore.
            }
        }
    }

    @NonNull
    public static File copyImageUriToCache(@NonNull Context context, @NonNull Uri uri) throws IOException {
        // The default extension is used only when neither the display name nor the MIME type
        // yields one.
        return copyUriToCache(context, uri, CACHE_DIR_PICKED_IMAGES, "jpg");
    }

    @NonNull
    public static File copyVideoUriToCache(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return copyUriToCache(context, uri, CACHE_DIR_PICKED_VIDEOS, "mp4");
    }

    @NonNull
    public static File copyAudioUriToCache(@NonNull Context context, @NonNull Uri uri) throws IOException {
        return copyUriToCache(context, uri, CACHE_DIR_PICKED_AUDIO, "mp3");
    }

    @NonNull
    public static File copyUriToCache(@NonNull Context context, @NonNull Uri uri, @NonNull String targetDirName, @NonNull String defaultExt) throws IOException {
        File targetDir = new File(resolveCacheRoot(context), targetDirName);
        // mkdirs is tried only when the folder is missing; failing to create it aborts before
        // anything is read.
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            throw new IOException("Cannot create cache dir: " + targetDir.getAbsolutePath());
        }
        String displayName = resolveDisplayName(context, uri);
        String ext = resolveExtension(context, uri, displayName, defaultExt);
        String normalizedName = sanitizeFileName(displayName);
        // A sanitized name with a dot is kept as is, with its own extension; otherwise a
        // timestamped name with the resolved extension is used, e.g. "photo" with MIME image/png
        // becomes "picked_<millis>.png".
        String finalName = TextUtils.isEmpty(normalizedName) || !normalizedName.contains(".")
                ? "picked_" + System.currentTimeMillis() + "." + ext
                : normalizedName;
        // The resolved extension is passed on for a name that has no usable suffix of its own.
        File targetFile = uniqueFile(targetDir, finalName, ext);

        // Both streams are closed on leaving the block, including when the copy throws.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             FileOutputStream out = new FileOutputStream(targetFile)) {
            if (in == null) {
                throw new IOException("Cannot open uri: " + uri);
            }
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1){ // 确保读取完整
                out.write(buffer, 0, read);
            }
        }
        // Trimming runs only after a successful copy; the new file is under 24 hours old, so it is
        // never deleted by this pass.
        trimOldCacheFiles(targetDir);
        return targetFile;
    }

    @SuppressLint("InlinedApi")
    private static int clampPickCount(int maxPickCount) {
        int systemMax = DEFAULT_MAX_PICK_COUNT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Any failure of the limit query falls back to 50, and a non-positive limit is
                // raised to 1.
                systemMax = Math.max(1, MediaStore.getPickImagesMaxLimit());
            } catch (Throwable ignore) {
                systemMax = DEFAULT_MAX_PICK_COUNT;
            }
        }
        // Example: a request of 0 becomes 50, and with a system limit of 100 the result is 50; a
        // request of 200 with a limit of 100 gives 100.
        int target = maxPickCount > 0 ? maxPickCount : DEFAULT_MAX_PICK_COUNT;
        return Math.max(1, Math.min(target, systemMax));
    }

    @NonNull
    private static File resolveCacheRoot(@NonNull Context context) {
        File externalCache = context.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so the internal
        // cache is used then.
        return externalCache != null ? externalCache : context.getCacheDir();
    }

    @Nullable
    public static String resolveDisplayName(@NonNull Context context, @NonNull Uri uri) {
        // Any error from the provider query is swallowed and the URI's last path segment is used,
        // which can itself be null.
        try (Cursor cursor = context.getContentResolver().query(
                uri,
                new String[]{OpenableColumns.DISPLAY_NAME},
                null,
                null,
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Throwable ignore) {
            // Display name is a fallback only.
        }
        return uri.getLastPathSegment();
    }

    @NonNull
    private static String resolveExtension(@NonNull Context context, @NonNull Uri uri, @Nullable String displayName, @NonNull String defaultExt) {
        // Lookup order is the display name's suffix, then the MIME type's mapped extension, then
        // the default.
        String extension = extensionFromName(displayName);
        if (!TextUtils.isEmpty(extension)) {
            return extension;
        }
        String mimeType = context.getContentResolver().getType(uri);
        if (!TextUtils.isEmpty(mimeType)) {
            String mimeExt = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            if (!TextUtils.isEmpty(mimeExt)) {
                return mimeExt.toLowerCase(Locale.US);
            }
        }
        // Dots are stripped from the default, so ".mp4" becomes "mp4".
        return defaultExt.replace(".", "").toLowerCase(Locale.US);
    }

    @Nullable
    private static String extensionFromName(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int index = name.lastIndexOf('.');
        // A name with no dot or ending in a dot gives null; "a.tar.gz" gives "gz" and ".nomedia"
        // gives "nomedia".
        if (index < 0 || index == name.length() - 1) {
            return null;
        }
        return name.substring(index + 1).toLowerCase(Locale.US);
    }

    @NonNull
    private static String sanitizeFileName(@Nullable String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Slashes, backslashes, the characters : * ? " < > | and CR/LF become underscores, so
        // "a/b.jpg" becomes "a_b.jpg".
        return name.replaceAll("[\\\\/:*?\"<>|\\r\\n]", "_");
    }

    @NonNull
    private static File uniqueFile(@NonNull File dir, @NonNull String fileName, @NonNull String fallbackExt) {
        File file = new File(dir, fileName);
        if (!file.exists()) {
            return file;
        }
        String suffix = "." + fallbackExt;
        String namePrefix = fileName;
        int dot = fileName.lastIndexOf('.');
        // A dot at index 0 is not treated as a suffix, so ".nomedia" keeps the whole name and gets
        // the fallback extension.
        if (dot > 0) {
            namePrefix = fileName.substring(0, dot);
            suffix = fileName.substring(dot);
        }
        // If "cat.jpg" exists, "cat_1.jpg", "cat_2.jpg" and so on are tried; after 9,999 taken
        // names a timestamp is used instead of a counter.
        for (int i = 1; i < 10_000; i++) {
            File candidate = new File(dir, namePrefix + "_" + i + suffix);
            if (!candidate.exists()) {
                return candidate;
            }
        }
        return new File(dir, namePrefix + "_" + System.currentTimeMillis() + suffix);
    }

    public static void cleanupPickerCache(@NonNull Context context) {
        File root = resolveCacheRoot(context);
        trimOldCacheFiles(new File(root, CACHE_DIR_PICKED_IMAGES));
        trimOldCacheFiles(new File(root, CACHE_DIR_PICKED_VIDEOS));
        trimOldCacheFiles(new File(root, CACHE_DIR_PICKED_AUDIO));
    }

    public static void cleanupPickerCacheAsync(@NonNull Context context) {
        // The thread keeps the application context rather than the passed one, falling back to the
        // passed context when that returns null.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(() -> cleanupPickerCache(appContext), "SystemMediaPickerCleanup").start();
    }

    private static void trimOldCacheFiles(@NonNull File dir) {
        // Only regular files are listed; null comes back when the folder is missing or cannot be
        // read.
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return;
        }
        // Newest first, so index i is the file's rank by recency and i >= 100 means it falls
        // outside the newest 100.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
        long now = System.currentTimeMillis();
        long usedBytes = 0L;
        // The total is summed once, then lowered only when a delete succeeds.
        for (File file : files) {
            if (file != null && file.isFile()) {
                usedBytes += Math.max(0L, file.length());
            }
        }
        // Walks from the oldest file, so size pressure removes the oldest files first and stops
        // once the total drops under the cap.
        for (int i = files.length - 1; i >= 0; i--) {
            File file = files[i];
            if (file == null || !file.isFile()) {
                continue;
            }
            // A modification time in the future gives age 0, which counts as recent and is
            // protected.
            long ageMs = Math.max(0L, now - file.lastModified());
            boolean tooManyCount = i >= CACHE_KEEP_COUNT;
            boolean tooOldCount = ageMs > CACHE_MAX_AGE_MS;
            boolean overCapacityCount = usedBytes > CACHE_MAX_BYTES;
            // Example: 150 files, all two days old and 10 MB in total, lose indices 100 to 149;
            // had they all been an hour old, none would go even past 2 GiB.
            if ((tooManyCount || tooOldCount || overCapacityCount) && ageMs >= CACHE_PROTECT_RECENT_MS) {
                long fileSize = Math.max(0L, file.length());
                if (file.delete()) {
                    usedBytes -= fileSize;
                }
            }
        }
    }
}
