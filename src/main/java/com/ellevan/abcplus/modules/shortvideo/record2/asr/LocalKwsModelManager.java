/*
 * Downloads a zip of keyword-spotting model files into the app's private files directory and
 * returns a ModelFiles view of the five files once they are in place. prepare runs under one
 * static lock. If every file and the ready marker already exist, it returns the cached directory
 * at once. Otherwise it downloads the archive, extracts only the known file names flat into a
 * temporary directory, checks that all five are present, moves that directory into place and
 * writes the marker last. Because the marker comes last, a run that fails partway leaves a
 * directory that isReady rejects, so the next call starts over.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.asr;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 本地语音 KWS 模型：下载 zip 并解压到 app 私有文件目录。
 *
 * encoder：encoder-epoch-12-avg-2-chunk-16-left-64.int8.onnx
 */
final class LocalKwsModelManager {

    /**
     * Resolves the five expected file paths inside one directory; it only builds File objects, and
     * the disk is touched only when a check method runs.
     */
    public static final class ModelFiles {
        final File modelDir;
        final File encoder;
        final File decoder;
        final File joiner;
        final File tokens;
        final File keywords;

        public ModelFiles(@NonNull File modelDir) {
            this.modelDir = modelDir;
            encoder = new File(modelDir, ENCODER);
            decoder = new File(modelDir, DECODER);
            joiner = new File(modelDir, JOINER);
            tokens = new File(modelDir, TOKENS);
            keywords = new File(modelDir, KEYWORDS);
        }

        /**
         * True only when all five model files exist; the ready marker is not needed, which is why
         * prepare uses this on the freshly extracted temporary directory.
         */
        public boolean hasRequiredFiles() {
            return encoder.exists()
                    && decoder.exists()
                    && joiner.exists()
                    && tokens.exists()
                    && keywords.exists();
        }

        /**
         * Adds the marker check on top of hasRequiredFiles; prepare writes the marker only after
         * the files sit in their final directory, so this is the test for a finished install.
         */
        public boolean isReady() {
            return hasRequiredFiles() && new File(modelDir, READY_MARK).exists();
        }
    }

    private static final String TAG = "LocalKwsModel";

    /**
     * Names the final model directory, the temporary directory and the archive file under
     * local_kws, and is the text written into the marker; changing it points prepare at a new
     * directory, so an install under the old name is not found.
     */
    private static final String MODEL_VERSION = "kws_wenetspeech_int8_v1";
    private static final String READY_MARK = "ready.version";
    private static final String ENCODER = "encoder-epoch-12-avg-2-chunk-16-left-64.int8.onnx";
    private static final String DECODER = "decoder-epoch-12-avg-2-chunk-16-left-64.int8.onnx";
    private static final String JOINER = "joiner-epoch-12-avg-2-chunk-16-left-64.int8.onnx";
    private static final String TOKENS = "tokens.txt";
    private static final String KEYWORDS = "keywords.txt";

    /**
     * Whitelist used by extractEntry: any zip entry whose base name is not in this set is skipped.
     */
    private static final Set<String> KEEP_FILES = new HashSet<>(Arrays.asList(
            ENCODER, DECODER, JOINER, TOKENS, KEYWORDS));

    /**
     * Serialises prepare across threads so two callers never download or replace the model
     * directory at the same time.
     */
    private static final Object LOCK = new Object();

    private static final String TRACE_TAG = "LocalKwsTrace";

    /**
     * Shared client for the model download; OkHttp applies the 90-second read timeout to each read
     * from the socket, not to the whole download.
     */
    private static final OkHttpClient downloadClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private LocalKwsModelManager() {
    }

    /**
     * Does blocking network and disk work, and throws IOException on a failed download, missing
     * files or a failed final check; on success the returned ModelFiles reports isReady true.
     */
    @NonNull
    public static ModelFiles prepare(@NonNull Context context) throws IOException {
        synchronized (LOCK) {
            File modelDir = getModelDir(context);
            ModelFiles existing = new ModelFiles(modelDir);
            if (existing.isReady()) {
                Log.i("LocalKwsTrace", "stage=model action=prepare result=cache_hit dir=" + modelDir.getAbsolutePath());
                return existing;
            }

            String url = "https://models.example/kws/kws-wenetspeech-int8-v1.zip";
            if (TextUtils.isEmpty(url)) {
                Log.w("LocalKwsTrace", "stage=model action=prepare result=failed reason=url_empty");
                throw new IOException("本地语音模型未配置");
            }

            File archive = new File(getBaseDir(context), "download_" + MODEL_VERSION + ".zip");
            Log.i("LocalKwsTrace", "stage=model action=download_start url=" + url);
            downloadArchive(url, archive);
            Log.i("LocalKwsTrace", "stage=model action=download_success bytes=" + archive.length()
                    + " file=" + archive.getAbsolutePath());

            File tmpDir = new File(getBaseDir(context), MODEL_VERSION + "_tmp");
            // Clears any partial extraction left by an earlier failed run, so stale files cannot
            // pass the completeness check below.
            deleteRecursively(tmpDir);
            // mkdirs returns false when the directory already exists, so the exists check keeps
            // that case from counting as a failure.
            if (!tmpDir.mkdirs() && !tmpDir.exists()) {
                Log.w("LocalKwsTrace", "stage=model action=prepare result=failed reason=mkdir_tmp_failed"
                        + " dir=" + tmpDir.getAbsolutePath());
                throw new IOException("无法创建本地语音模型目录");
            }
            Log.i("LocalKwsTrace", "stage=model action=extract_start archive=" + archive.getAbsolutePath());
            extractArchive(archive, tmpDir);

            ModelFiles extracted = new ModelFiles(tmpDir);
            // Checks presence only, not size or content; an archive that lacks any of the five
            // names stops here, before the current install is touched.
            if (!extracted.hasRequiredFiles()) {
                Log.w("LocalKwsTrace", "stage=model action=prepare result=failed reason=required_files_missing"
                        + " dir=" + tmpDir.getAbsolutePath());
                throw new IOException("本地语音模型文件不完整");
            }

            // The old install is removed before the move because renameTo onto an existing
            // directory is not guaranteed to succeed; if the rename still fails, the files are
            // copied and the temporary directory is removed.
            deleteRecursively(modelDir);
            if (!tmpDir.renameTo(modelDir)) {
                copyDirectory(tmpDir, modelDir);
                deleteRecursively(tmpDir);
            }
            // Written only after the files sit in modelDir, so isReady cannot become true for a
            // half-copied directory.
            File readyMark = new File(modelDir, READY_MARK);
            try (FileOutputStream out = new FileOutputStream(readyMark, false)) {
                out.write(MODEL_VERSION.getBytes());
            }
            // A failed delete is only logged; the next download opens the same file with append
            // false and overwrites it.
            if (!archive.delete()) {
                Log.w(TAG, "delete kws archive failed: " + archive.getAbsolutePath());
            }

            // Re-checks the final directory so that a failed copy or marker write surfaces as an
            // IOException rather than as an unusable ModelFiles.
            ModelFiles ready = new ModelFiles(modelDir);
            if (!ready.isReady()) {
                Log.w("LocalKwsTrace", "stage=model action=prepare result=failed reason=ready_check_failed"
                        + " dir=" + modelDir.getAbsolutePath());
                throw new IOException("本地语音模型准备失败");
            }
            Log.i("LocalKwsTrace", "stage=model action=prepare result=ready dir=" + modelDir.getAbsolutePath());
            return ready;
        }
    }

    @NonNull
    private static File getBaseDir(@NonNull Context context) {
        return new File(context.getFilesDir(), "local_kws");
    }

    @NonNull
    private static File getModelDir(@NonNull Context context) {
        return new File(getBaseDir(context), MODEL_VERSION);
    }

    /**
     * Streams the response body to target in 64 KiB chunks, overwriting any existing file; a
     * non-2xx status or an absent body throws IOException. A file left partly written is never
     * treated as ready, because extraction and the file checks come after the download.
     */
    private static void downloadArchive(@NonNull String url, @NonNull File target) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建本地语音模型缓存目录");
        }
        Request request = new Request.Builder().url(url).build();
        try (Response response = downloadClient.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                Log.w("LocalKwsTrace", "stage=model action=download_failed code=" + response.code());
                throw new IOException("本地语音模型下载失败：" + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                Log.w("LocalKwsTrace", "stage=model action=download_failed reason=empty_body");
                throw new IOException("本地语音模型下载失败");
            }
            try (InputStream in = body.byteStream();
                    FileOutputStream out = new FileOutputStream(target, false)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    private static void extractArchive(@NonNull File archive, @NonNull File outputDir) throws IOException {
        extractZip(archive, outputDir);
    }

    /**
     * Walks the zip entries in order and skips directory entries; closeEntry after each entry lets
     * getNextEntry move on even when extractEntry returned without reading.
     */
    private static void extractZip(@NonNull File archive, @NonNull File outputDir) throws IOException {
        try (InputStream fileIn = new BufferedInputStream(new FileInputStream(archive));
                ZipInputStream zipIn = new ZipInputStream(fileIn)) {
            ZipEntry entry;
            while ((entry = zipIn.getNextEntry()) != null) {
                if (!entry.isDirectory()) {
                    extractEntry(zipIn, entry.getName(), outputDir);
                }
                zipIn.closeEntry();
            }
        }
    }

    /**
     * Writes one entry to outputDir under its base name. An entry is skipped when its stripped
     * path is empty, contains '..' anywhere, or has a base name outside KEEP_FILES. When two
     * entries share a kept base name, the later one overwrites the earlier. The read loop ends at
     * -1, which ZipInputStream returns at the end of the current entry.
     */
    private static void extractEntry(@NonNull InputStream input, @NonNull String entryName,
            @NonNull File outputDir) throws IOException {
        String relative = stripTopLevelDirectory(entryName);
        if (TextUtils.isEmpty(relative) || relative.contains("..")) {
            return;
        }
        // Only the known model files are kept, flattened into the output directory.
        String base = new File(relative).getName();
        if (!KEEP_FILES.contains(base)) {
            return;
        }
        File outFile = new File(outputDir, base);
        File parent = outFile.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("无法创建本地语音模型文件目录");
        }
        try (FileOutputStream out = new FileOutputStream(outFile, false)) {
            byte[] buffer = new byte[65536];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        Log.i("LocalKwsTrace", "stage=model action=extract_entry file=" + base
                + " bytes=" + outFile.length());
    }

    @NonNull
    private static String stripTopLevelDirectory(@NonNull String entryName) {
        String normalized = entryName.replace('\\', '/');
        while (normalized.startsWith("./")) {
            normalized = normalized.substring(2);
        }
        int slash = normalized.indexOf('/');
        if (slash >= 0 && slash + 1 < normalized.length()) {
            return normalized.substring(slash + 1);
        }
        return normalized;
    }

    /**
     * Recursive copy used only when renameTo fails; existing target files are overwritten, and a
     * directory whose listing fails is created empty without raising an error.
     */
    private static void copyDirectory(@NonNull File source, @NonNull File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs()) {
                throw new IOException("无法创建本地语音模型目录");
            }
            File[] children = source.listFiles();
            if (children == null) {
                return;
            }
            for (File child : children) {
                copyDirectory(child, new File(target, child.getName()));
            }
        } else {
            try (FileInputStream in = new FileInputStream(source);
                    FileOutputStream out = new FileOutputStream(target, false)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }

    /**
     * Deletes children before the directory itself because File.delete fails on a non-empty
     * directory; failures are logged and not thrown, so callers carry on.
     */
    private static void deleteRecursively(@NonNull File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (!file.delete()) {
            Log.w(TAG, "delete file failed: " + file.getAbsolutePath());
        }
    }
}
