// Stand-in for FFmpegKit's FFmpegKitConfig (not served): turns content URIs into file paths the machine's ffmpeg can use.
package com.arthenica.ffmpegkit;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FFmpegKitConfig {
    private static final Map<String, Uri> PENDING_WRITES = new ConcurrentHashMap<>();
    private static final Map<String, Context> PENDING_CONTEXTS = new ConcurrentHashMap<>();

    /** A path holding the URI's content, for ffmpeg to read. */
    public static String getSafParameterForRead(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // Copies all the content into a cache file first, unlike FFmpegKit, which returns a
            // saf: parameter so ffmpeg reads the URI's file descriptor directly.
            File copy = File.createTempFile("saf-read-", "", context.getCacheDir());
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                copy(in, out);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read " + uri, e);
        }
    }

    /** A path for ffmpeg to write to; after a successful run its content is written to the URI. */
    public static String getSafParameterForWrite(Context context, Uri uri) {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // ffmpeg writes to a temporary .mp4 that publishOutputs copies to the URI, not to the
            // URI's file descriptor as in FFmpegKit.
            File target = File.createTempFile("saf-write-", ".mp4", context.getCacheDir());
            PENDING_WRITES.put(target.getAbsolutePath(), uri);
            PENDING_CONTEXTS.put(target.getAbsolutePath(), context);
            return target.getAbsolutePath();
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot write " + uri, e);
        }
    }

    static void publishOutputs(String[] arguments) throws IOException {
        for (String argument : arguments) {
            Uri uri = PENDING_WRITES.remove(argument);
            if (uri == null) continue;
            Context context = PENDING_CONTEXTS.remove(argument);
            File file = new File(argument);
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = context.getContentResolver().openOutputStream(uri)) {
                copy(in, out);
            }
            file.delete();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
