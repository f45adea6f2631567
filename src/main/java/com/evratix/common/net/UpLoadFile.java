/*
 * Turns a local file into an upload body that reports progress. A missing file throws IOException.
 * A still image larger than 1 MiB is re-encoded as a JPEG at quality 80, unless the caller skips
 * compression; the temporary JPEG is read into memory and deleted before the body is built. A file
 * that is not compressed, or that cannot be decoded, is sent as it is, with the MIME type guessed
 * from its extension.
 */
package com.evratix.common.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.MimeTypeMap;

import com.evratix.common.net.listener.ProgressRequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The body of a file upload, with progress. A picture over COMPRESS_OVER_BYTES is sent as a
 * JPEG of quality COMPRESS_QUALITY unless the caller skips compression.
 */
public class UpLoadFile {

    /**
     * Strictly greater than: a file of exactly 1 MiB is sent unchanged.
     */
    public static final long COMPRESS_OVER_BYTES = 1024 * 1024;
    public static final int COMPRESS_QUALITY = 80;

    public static ProgressRequestBody upLoadFileAndProgress(String filePath, ProgressRequestBody.ProgressRequestListener listener,
                                                            boolean skipCompress) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            throw new IOException("no file: " + filePath);
        }
        String mime = mimeOf(filePath);
        // GIFs are excluded because re-encoding as JPEG would lose their animation. For example, a
        // 3 MB PNG is compressed, while a 500 KB JPEG or a 2 MB GIF goes as it is.
        if (!skipCompress && mime.startsWith("image/") && !mime.equals("image/gif") && file.length() > COMPRESS_OVER_BYTES) {
            File compressed = compress(file);
            // A null result means the image could not be decoded, so the original file is sent
            // instead.
            if (compressed != null) {
                // The bytes are read into memory because the temporary file is deleted first; the
                // type is image/jpeg whatever the original format was.
                return new ProgressRequestBody(RequestBody.create(readAndDelete(compressed), MediaType.parse("image/jpeg")), listener);
            }
        }
        return new ProgressRequestBody(RequestBody.create(file, MediaType.parse(mime)), listener);
    }

    private static String mimeOf(String path) {
        int dot = path.lastIndexOf('.');
        String mime = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(path.substring(dot + 1).toLowerCase());
        return mime == null ? "application/octet-stream" : mime;
    }

    private static byte[] readAndDelete(File file) throws IOException {
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            // Loops because a single read may return fewer bytes than were asked for; reaching end
            // of stream early counts as an error.
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    throw new IOException("short read: " + file);
                }
                read += n;
            }
        } finally {
            // Deletes the file whether or not the read succeeded.
            file.delete();
        }
        return bytes;
    }

    private static File compress(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            return null;
        }
        // Created in the default temporary directory; readAndDelete removes it later.
        File out = File.createTempFile("upload", ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, stream);
        } finally {
            // Frees the decoded pixels even if writing the JPEG fails.
            bitmap.recycle();
        }
        return out;
    }
}
