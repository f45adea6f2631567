package com.ellevan.abcplus.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

/**
 * Media helpers.
 */
public final class AudioUtils {
    private AudioUtils() {
    }

    /**
     * Asks the media scanner to index a file, or the camera folder when path is null, so that new
     * recordings show in the media store.
     */
    public static void mediaScannerConnection(Context context, String path) {
        String target = path != null ? path
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        MediaScannerConnection.scanFile(context, new String[]{target}, null, null);
    }
}
