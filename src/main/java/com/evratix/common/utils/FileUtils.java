package com.evratix.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Files of the app: its folders, saved pictures, sizes and clean-up.
 */
public class FileUtils {

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * The app's folder for downloads, made when missing.
     */
    public static String getBaseDownloadFolder(Context context) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = new File(context.getFilesDir(), "download");
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * The path of name in the app's folder dir, the folder made when missing.
     */
    public static String getPath(Context context, String dir, String name) {
        File root = context.getExternalFilesDir(null);
        File folder = new File(root == null ? context.getFilesDir() : root, dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * Saves the bitmap as a JPEG under the app's picture folder; returns its path, or null when it
     * could not be written.
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String name) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(getPath(context, "Pictures/", name.trim()));
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Copies the picture into the phone's album and tells the gallery; a failed copy is removed
     * from the album and thrown.
     */
    public static void insertPhotoToAlbumAndRefresh(Context context, File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                if (out != null) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            } catch (IOException e) {
                context.getContentResolver().delete(uri, null, null);
                throw e;
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * The file's size in MB; 0 when it does not exist.
     */
    public static double getFileMSize(String path) {
        if (!isFileExists(path)) {
            return 0;
        }
        return new File(path).length() / (1024.0 * 1024.0);
    }

    /**
     * Adds every file under path (folders walked) to files.
     */
    public static void getFiles(String path, List<File> files) {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                getFiles(child.getAbsolutePath(), files);
            } else {
                files.add(child);
            }
        }
    }

    public static boolean deleteFile(String path) {
        return isFileExists(path) && new File(path).delete();
    }

    /**
     * Deletes the folder with all it holds.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDir(child);
                } else {
                    child.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * The MD5 of a name (a url), as a file name that keeps the name's extension.
     */
    public static String md5FileName(String name) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(name.getBytes(StandardCharsets.UTF_8));
            String hash = String.format("%032x", new BigInteger(1, digest));
            int dot = name.lastIndexOf('.');
            int slash = name.lastIndexOf('/');
            String extension = dot > slash && name.length() - dot <= 5 ? name.substring(dot) : "";
            return hash + extension;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
