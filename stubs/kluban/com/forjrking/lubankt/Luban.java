// Stand-in for KLuban's Luban (not served): shrinks an image file, scaling it down to at most 1280 px on the long
// side and re-encoding it, unless it is already under the ignoreBy size.
package com.forjrking.lubankt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.function.Function;

public class Luban {
    private static final int MAX_SIDE = 1280;

    private final Context context;
    private Uri sourceUri;
    private String sourcePath;
    private int ignoreByKb = 100;
    private String outPutDir;
    private Function<String, String> renamer;

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Fragment fragment) {
        return new Luban(fragment.requireContext());
    }

    public static Luban with(LifecycleOwner owner) {
        return new Luban(owner instanceof Fragment ? ((Fragment) owner).requireContext() : null);
    }

    public Luban load(Uri uri) {
        sourceUri = uri;
        return this;
    }

    public Luban load(String path) {
        sourcePath = path;
        return this;
    }

    /** Files up to this many KB are kept as they are. */
    public Luban ignoreBy(int kb) {
        ignoreByKb = kb;
        return this;
    }

    public Luban setOutPutDir(String dir) {
        outPutDir = dir;
        return this;
    }

    /** Names the output from the source's name. */
    public Luban rename(Function<String, String> renamer) {
        this.renamer = renamer;
        return this;
    }

    /** Compresses now and returns the output file. */
    public File get() throws IOException {
        String sourceName = sourcePath != null ? new File(sourcePath).getName() : sourceUri.getLastPathSegment();
        byte[] bytes;
        try (InputStream in = sourcePath != null ? new FileInputStream(sourcePath) : context.getContentResolver().openInputStream(sourceUri)) {
            if (in == null) throw new IOException("cannot open " + sourceUri);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[64 * 1024];
            int n;
            while ((n = in.read(chunk)) != -1) buffer.write(chunk, 0, n);
            bytes = buffer.toByteArray();
        }
        File dir = outPutDir != null ? new File(outPutDir)
                : context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir"));
        dir.mkdirs();
        String name = renamer != null ? renamer.apply(sourceName) : "luban_" + System.currentTimeMillis() + "_" + sourceName;
        File output = new File(dir, name);
        try (OutputStream out = new FileOutputStream(output)) {
            if (bytes.length <= ignoreByKb * 1024L) {
                out.write(bytes);
                return output;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (bitmap == null) throw new IOException("not an image: " + sourceName);
            String lower = name.toLowerCase();
            Bitmap.CompressFormat format = lower.endsWith(".png") ? Bitmap.CompressFormat.PNG
                    : lower.endsWith(".webp") ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.JPEG;
            bitmap.compress(format, 60, out);
            bitmap.recycle();
        }
        return output;
    }
}
