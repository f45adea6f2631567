/*
 * Static helpers for the recording feature: recursive deletion of files and folders, path and
 * storage lookups that pass straight through to AbCameraMediaRepository, file-name and size
 * queries, duration formatting, and JPEG saving of cover bitmaps. deleteDirectory, deleteChildren
 * and deleteFileOrDirectory call one another, so one call walks a whole tree depth first. No state
 * is kept between calls.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class RecordCommonUtil {
    public static final String rootDirName = "bcamera";
    public static final String videosDirName = "record_videos";

    /**
     * Deletes every entry of an existing directory but not the directory itself; a missing path or
     * a plain file is rejected with IllegalArgumentException. A failure on one entry does not stop
     * the loop, and only the last IOException caught is rethrown once all entries were tried.
     */
    public static void deleteChildren(File parent) throws IOException {
        if (!parent.exists()) {
            throw new IllegalArgumentException(parent + " does not exist");
        }
        if (!parent.isDirectory()) {
            throw new IllegalArgumentException(parent + " is not a directory");
        }

        File[] files = parent.listFiles();
        // On a confirmed directory a null listing means an I/O error, so it is reported rather
        // than treated as an empty folder.
        if (files == null) {
            throw new IOException("Failed to list contents of " + parent);
        }

        IOException exception = null;
        for (File file : files) {
            try {
                deleteFileOrDirectory(file);
            } catch (IOException e) {
                exception = e;
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    public static String[] parseStringArray(String value) {
        return AbCameraMediaRepository.prepareOutputPaths(value);
    }

    /**
     * A missing directory is a no-op. Children go first because File.delete fails on a non-empty
     * directory, so a child folder kept by the apk_path rule makes deleting its parent throw.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }

        deleteChildren(directory);

        if (!directory.delete()) {
            throw new IOException("Unable to delete directory " + directory + ".");
        }
    }

    public static void deleteFileOrDirectory(File fileOrDirectory) throws IOException {
        if (fileOrDirectory.isDirectory()) {
            // Directories ending in "/apk_path" are left in place
            if (!fileOrDirectory.getAbsolutePath().endsWith("/apk_path")) {
                deleteDirectory(fileOrDirectory);
            }
            return;
        }

        // Existence is read before deleting so a failed delete can be reported as
        // FileNotFoundException for a missing file and IOException otherwise.
        boolean exists = fileOrDirectory.exists();
        if (!fileOrDirectory.delete()) {
            if (!exists) {
                throw new FileNotFoundException("File does not exist: " + fileOrDirectory);
            }
            throw new IOException("Unable to delete file: " + fileOrDirectory);
        }
    }

    public static String getStorageRoot() {
        return AbCameraMediaRepository.getDcimFolderPath();
    }

    public static String buildPath(String path) {
        return AbCameraMediaRepository.getMp4Path(path);
    }

    /**
     * Keeps the last path segment up to its final dot, e.g. "/a/clip.v2.mp4" gives "clip.v2"; a
     * name with no dot comes back whole.
     */
    public static String getFileNameWithoutExtension(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return "";
        }
        String fileName = new File(filePath).getName();
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex == -1) {
            return fileName;
        }
        return fileName.substring(0, dotIndex);
    }

    /**
     * Size in whole kilobytes, truncated by integer division: 1500 bytes gives 1. A missing path,
     * a directory or any exception also yields 0, so 0 does not prove the file is absent.
     */
    public static long getFileSizeKb(String path) {
        FileInputStream stream = null;
        FileChannel channel = null;
        long sizeKb = 0L;

        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                stream = new FileInputStream(file);
                channel = stream.getChannel();
                sizeKb = channel.size() / 1024L;
            }
        } catch (Exception ignored) {
        } finally {
            try {
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (Exception ignored) {
            }
        }

        return sizeKb;
    }

    /**
     * Resolves <root>/bcamera/record_videos, creating both levels when absent; mkdirs results are
     * not checked, and an exception returns an empty-path File instead of null.
     */
    public static File getRecordVideoDir() {
        try {
            File root = new File(FileDirUtil.Companion.getRootDir(AppApplication.getAppInstance()), rootDirName);
            if (!root.exists()) {
                root.mkdirs();
            }

            File recordDir = new File(root, videosDirName);
            if (!recordDir.exists()) {
                recordDir.mkdirs();
            }

            return recordDir;
        } catch (Exception ignored) {
            return new File("");
        }
    }

    public static String resolveMediaPath(String path) {
        return AbCameraMediaRepository.getMp4Path(path);
    }

    /** Name of the folder that holds the recording, e.g. the session timestamp. */
    public static String getRecordDirName(String path) {
        // E.g. "/x/session1/clip.mp4" gives "session1"; a bare name such as "clip.mp4" has no
        // parent.
        File parent = new File(path).getParentFile();
        return parent == null ? "" : parent.getName();
    }

    public static String getStorageDir() {
        return getStorageRoot();
    }

    /**
     * Whole seconds are split into hours, minutes and seconds, leaving out zero parts: 3725000 ms
     * is 3725 s, 1 hour with 125 s left, 2 minutes with 5 s left, so "1h2m5s"; 3605000 gives
     * "1h5s".
     */
    public static String formatDuration(long millis) {
        String result = "";
        long remain = millis / 1000;

        long hour = remain / 3600;
        if (hour > 0) {
            result += (hour + "h");
        }
        remain -= hour * 3600;

        long min = remain / 60;
        if (min > 0) {
            result += (min + "m");
        }
        remain -= min * 60;

        if (remain > 0) {
            result += (remain + "s");
        }

        return result;
    }

    /**
     * Writes JPEG at quality 90, creating parent folders and replacing existing content. Failures
     * are only logged, so callers get no signal that nothing was written.
     */
    public static void saveBitmapToFile(Bitmap bm, String path) {
        FileOutputStream out = null;
        if (null == bm) {
            Log.e("tag_publish", "saveBitmapFile bitmap = null");
            return;
        }
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.getParentFile().mkdirs();
                f.createNewFile();
            }
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            Log.e("tag_publish", "saveBitmapFile  IOException");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("tag_publish", "saveBitmapFile  IOException !");
            }
        }
    }

    /**
     * For a longer side of at least 1280 px the just-written file is decoded with inSampleSize 2,
     * halving each side (1920x1080 becomes 960x540), and saved over the same path. A null bitmap
     * is logged by saveBitmapToFile, then fails on getWidth and lands in the catch.
     */
    public static void saveVideoCover(Bitmap bm, String path) {
        try {
            saveBitmapToFile(bm, path);
            int maxSize = Math.max(bm.getWidth(), bm.getHeight());
            // Large covers are re-saved at half resolution
            if (maxSize >= 1280) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inSampleSize = 2;
                Bitmap halfSizeBitmap = BitmapFactory.decodeFile(path, opt);
                if (halfSizeBitmap != null) {
                    saveBitmapToFile(halfSizeBitmap, path);
                    Log.i("CommonUtil", "cover image size = " + halfSizeBitmap.getByteCount() * 1.0 / 1024 / 1024);
                }
            }
        } catch (Exception e) {
            Log.e("CommonUtil", "saveVideoCover() exception");
        }
    }

}
