/*
 * Runs basketball shot detection in a separate Android service that clients reach through a
 * Messenger, handling each request in order on one HandlerThread. An analyze request carries an
 * RGBA or YUV420 frame over a pipe descriptor or SharedMemory. One of four readers copies it into
 * the reused frameBuffer and yields a Bitmap or a BasketballYuvFrame; the lazily built analyzer
 * then runs on it, and a result or error Bundle with stage timings goes back to message.replyTo.
 * Warm-up runs the analyzer on a gray 512x512 bitmap. A release request or any thrown failure
 * drops the analyzer and buffers, so the next request rebuilds them; shutdownWorker is the one
 * path that may also touch these fields from the calling thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.basketball;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.os.SystemClock;
import android.system.ErrnoException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class BasketballAiProcessService extends Service {

    /**
     * A pipe or shared-memory read that takes this many milliseconds or more is logged as a slow
     * warning; the threshold does not limit or cancel any work.
     */
    public static final long ANALYZE_SLOW_THRESHOLD_MS = 60L;
    /**
     * Side of the square bitmap used only for warm-up; in ARGB_8888 that is 512 x 512 x 4 =
     * 1,048,576 bytes of pixels.
     */
    public static final int BITMAP_SIDE = 512;

    /**
     * Created in onCreate and quit in onDestroy; its looper runs handleMessage for every incoming
     * Message.
     */
    @Nullable
    public HandlerThread workerThread;
    @Nullable
    public Handler handler;
    /**
     * Wraps handler, and its binder is what onBind returns, so a bind before onCreate or after
     * onDestroy yields null.
     */
    @Nullable
    public Messenger messenger;
    /**
     * Built on first use by getAnalyzer and set back to null by releaseResources, which also calls
     * release on it.
     */
    @Nullable
    public BasketballShotAnalyzer analyzer;
    /**
     * Reused across frames while byteCount stays the same; a frame of another size reallocates it,
     * and obtainBitmap or releaseResources sets it to null.
     */
    @Nullable
    public byte[] frameBuffer;
    /**
     * Shared by the RGBA readers and warm-up. A read of another size, or a warm-up after a
     * non-512x512 read, recycles it and replaces it, so a Bitmap returned earlier must not be held
     * past the next request.
     */
    @Nullable
    public Bitmap bitmap;
    /**
     * Heap wrapper over frameBuffer that feeds copyPixelsFromBuffer; it is checked against
     * frameBuffer before each use and rebuilt when it wraps a stale array.
     */
    @Nullable
    public ByteBuffer byteBuffer;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return messenger == null ? null : messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("BasketballAiProcess");
        workerThread.start();
        // Messages from all clients run here one at a time, which is why the fields above are used
        // without locks.
        handler = new Handler(workerThread.getLooper(), this::handleMessage);
        messenger = new Messenger(handler);
        SecureBasketballModelManager.logDetectionMonitor("stage=ai_process action=create");
    }

    @Override
    public void onDestroy() {
        SecureBasketballModelManager.logDetectionMonitor("stage=ai_process action=destroy");
        // The release goes first, while the looper still runs, so the posted release can execute
        // on the worker before quitSafely stops the looper.
        shutdownWorker();
        if (workerThread != null) {
            // quitSafely lets messages that are already due finish before the looper exits; the
            // references are then dropped, so onBind returns null.
            workerThread.quitSafely();
            workerThread = null;
        }
        handler = null;
        messenger = null;
        super.onDestroy();
    }

    /**
     * Dispatches on message.what. The four request codes return true as handled, and any other
     * code, including the reply codes, returns false and is left to the Handler's own
     * handleMessage.
     */
    public final boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case BasketballAiIpcProtocol.MSG_ANALYZE_FRAME:
                handleAnalyzeFrame(message);
                return true;
            case BasketballAiIpcProtocol.MSG_RESET:
                // getAnalyzer creates the analyzer first if it was released, so a reset also works
                // on a fresh instance.
                getAnalyzer().reset();
                return true;
            case BasketballAiIpcProtocol.MSG_WARMUP:
                handleWarmup(message);
                return true;
            case BasketballAiIpcProtocol.MSG_RELEASE:
                // Frees the analyzer and buffers but keeps the worker running; a later analyze or
                // warm-up rebuilds them through getAnalyzer.
                releaseResources();
                return true;
            default:
                return false;
        }
    }

    /**
     * Reads one frame, analyzes it and sends one reply, either MSG_ANALYSIS_RESULT or
     * MSG_ANALYSIS_ERROR, carrying the same frameId; a timing of -1 marks a stage that did not
     * run.
     */
    public final void handleAnalyzeFrame(@NonNull Message message) {
        Messenger replyTo = message.replyTo;
        // Without a reply target there is nowhere to send the outcome, so the frame is neither
        // read nor analyzed.
        if (replyTo == null) {
            return;
        }
        Bundle data = message.getData();
        // Sets the class loader so that the typed reads below can unparcel the Bundle's Parcelable
        // entries.
        data.setClassLoader(BasketballAiProcessService.class.getClassLoader());
        long frameId = data.getLong(BasketballAiIpcProtocol.FRAME_ID);
        long frameTimestampMs = data.getLong(BasketballAiIpcProtocol.FRAME_TIMESTAMP_MS);
        int width = data.getInt(BasketballAiIpcProtocol.FRAME_WIDTH);
        int height = data.getInt(BasketballAiIpcProtocol.FRAME_HEIGHT);
        int byteCount = data.getInt(BasketballAiIpcProtocol.FRAME_BYTE_COUNT);
        // Missing format or transport keys fall back to RGBA and pipe, so a sender that sets
        // neither key takes the RGBA pipe path.
        int frameFormat = data.getInt(
                BasketballAiIpcProtocol.FRAME_FORMAT,
                BasketballAiIpcProtocol.FORMAT_RGBA);
        int frameTransport = data.getInt(
                BasketballAiIpcProtocol.FRAME_TRANSPORT,
                BasketballAiIpcProtocol.TRANSPORT_PIPE);
        ParcelFileDescriptor frameFd = data.getParcelable(BasketballAiIpcProtocol.FRAME_FD);
        // SharedMemory exists only from API 27 on, so on older devices this stays null and a
        // shared-memory request returns null from its reader.
        SharedMemory frameSharedMemory = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
                ? data.getParcelable(BasketballAiIpcProtocol.FRAME_SHARED_MEMORY)
                : null;
        long frameStartMs = SystemClock.elapsedRealtime();
        FrameReadResult frameReadResult = null;
        try {
            // The format picks the reader first, then the transport. For example, FORMAT_YUV420
            // with TRANSPORT_PIPE goes to readYuvPipeFrame, and any format other than 2 is treated
            // as RGBA.
            frameReadResult = frameFormat == BasketballAiIpcProtocol.FORMAT_YUV420
                    ? frameTransport == BasketballAiIpcProtocol.TRANSPORT_SHARED_MEMORY
                    ? readYuvSharedMemoryFrame(frameSharedMemory, data, width, height, byteCount, frameId)
                    : readYuvPipeFrame(frameFd, data, width, height, byteCount, frameId)
                    : frameTransport == BasketballAiIpcProtocol.TRANSPORT_SHARED_MEMORY
                    ? readSharedMemoryFrame(frameSharedMemory, width, height, byteCount, frameId)
                    : readPipeFrame(frameFd, width, height, byteCount, frameId);
            // A null read means a missing descriptor or SharedMemory, or sizes that failed
            // validation; the reply reports zero analyze time and -1 for every stage.
            if (frameReadResult == null) {
                sendAnalysisError(
                        replyTo,
                        frameId,
                        "无法读取篮球AI画面",
                        false,
                        0L,
                        false,
                        -1L,
                        -1L,
                        -1L);
                return;
            }
            long detectStartMs = SystemClock.elapsedRealtime();
            BasketballShotAnalyzer currentAnalyzer = getAnalyzer();
            // Each read result holds exactly one of the two frame kinds, and a null yuvFrame
            // selects the bitmap entry point.
            BasketballShotAnalysisResult result = frameReadResult.yuvFrame == null
                    ? currentAnalyzer.analyzeBitmap(frameReadResult.bitmap, frameTimestampMs)
                    : currentAnalyzer.analyzeYuv(frameReadResult.yuvFrame, frameTimestampMs);
            // Both durations are clamped at zero like every duration here. Detect time covers
            // getAnalyzer plus the analysis, and analyze time also includes the frame read.
            long frameDetectMs = Math.max(0L, SystemClock.elapsedRealtime() - detectStartMs);
            long frameAnalyzeMs = Math.max(0L, SystemClock.elapsedRealtime() - frameStartMs);
            // A null result is treated as the model being unavailable; the analyzer's message,
            // checked by isFatalModelUnavailableMessage, decides the reply's fatal_unavailable
            // flag.
            if (result != null) {
                sendAnalysisResult(
                        replyTo,
                        frameId,
                        result,
                        frameAnalyzeMs,
                        currentAnalyzer.isShotActive(),
                        frameReadResult.pipeReadMs,
                        frameReadResult.bitmapMs,
                        frameDetectMs);
            } else {
                String errorMessage = currentAnalyzer.getUnavailableMessage();
                sendAnalysisError(
                        replyTo,
                        frameId,
                        errorMessage,
                        SecureBasketballModelManager.isFatalModelUnavailableMessage(errorMessage),
                        frameAnalyzeMs,
                        false,
                        frameReadResult.pipeReadMs,
                        frameReadResult.bitmapMs,
                        frameDetectMs);
            }
        } catch (Throwable throwable) {
            // Any Throwable lands here, including the EOF IOException from a pipe reader and an
            // ErrnoException from mapping shared memory.
            long frameAnalyzeMs = Math.max(0L, SystemClock.elapsedRealtime() - frameStartMs);
            SecureBasketballModelManager.logError("stage=ai_process action=analyze_failed frameId=" + frameId, throwable);
            // Dropping the analyzer and buffers after a failure means the next frame starts with a
            // newly built analyzer and new buffers instead of state left by the failed run.
            releaseResources();
            sendAnalysisError(
                    replyTo,
                    frameId,
                    "篮球AI进程检测异常",
                    false,
                    frameAnalyzeMs,
                    false,
                    frameReadResult == null ? -1L : frameReadResult.pipeReadMs,
                    frameReadResult == null ? -1L : frameReadResult.bitmapMs,
                    -1L);
        } finally {
            // The descriptor and SharedMemory are closed after every frame that reached the try,
            // whether the read succeeded, returned null or threw.
            closeQuietly(frameFd);
            closeSharedMemory(frameSharedMemory);
        }
    }

    /**
     * Does nothing on null or before API 27, and swallows runtime errors from close so that
     * cleanup in finally cannot throw after the reply was sent.
     */
    public static void closeSharedMemory(@Nullable SharedMemory sharedMemory) {
        if (sharedMemory == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            return;
        }
        try {
            sharedMemory.close();
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Runs the analyzer once on a gray bitmap and reports ok, a message and the elapsed time.
     * Unlike an analyze request, it still runs when replyTo is null and only skips the reply.
     */
    public final void handleWarmup(@NonNull Message message) {
        Messenger replyTo = message.replyTo;
        long startedAtMs = SystemClock.elapsedRealtime();
        boolean ok;
        String warmupMessage;
        try {
            // obtainBitmap may recycle a frame-sized bitmap and clear frameBuffer, so the next
            // frame read reallocates both.
            Bitmap warmupBitmap = obtainBitmap();
            BasketballShotAnalyzer currentAnalyzer = getAnalyzer();
            ok = currentAnalyzer.warmUp(warmupBitmap);
            // On success the message is the literal "ok"; otherwise it is the analyzer's
            // unavailable message.
            warmupMessage = ok ? "ok" : currentAnalyzer.getUnavailableMessage();
        } catch (Throwable throwable) {
            // A thrown failure reports the model manager's current unavailable message, and the
            // release below makes the next request rebuild the analyzer.
            ok = false;
            warmupMessage = SecureBasketballModelManager.currentModelUnavailableMessage();
            SecureBasketballModelManager.logError("stage=ai_process action=warmup_failed", throwable);
            releaseResources();
        }
        long warmupMs = Math.max(0L, SystemClock.elapsedRealtime() - startedAtMs);
        SecureBasketballModelManager.logDetectionMonitor(
                "stage=ai_process action=warmup_finish"
                        + " ok=" + ok
                        + " elapsedMs=" + warmupMs
                        + " message=" + warmupMessage);
        if (replyTo != null) {
            sendWarmupResult(replyTo, ok, warmupMessage, warmupMs);
        }
    }

    /**
     * Creates the analyzer from the application context on the first call and after each
     * releaseResources; every caller runs inside handleMessage on the worker, so no lock is taken.
     */
    @NonNull
    public final BasketballShotAnalyzer getAnalyzer() {
        if (analyzer == null) {
            analyzer = new BasketballShotAnalyzer(getApplicationContext());
        }
        return analyzer;
    }

    /**
     * Reads an RGBA frame of exactly width x height x 4 bytes from the pipe into frameBuffer, then
     * copies it into the shared bitmap. For example, a 640 x 480 frame needs a byteCount of
     * 1,228,800; any other count, a missing descriptor or a non-positive side returns null.
     */
    @Nullable
    public final FrameReadResult readPipeFrame(
            @Nullable ParcelFileDescriptor frameFd,
            int width,
            int height,
            int byteCount,
            long frameId) throws IOException {
        if (frameFd == null || width <= 0 || height <= 0 || byteCount != width * height * 4) {
            return null;
        }
        if (frameBuffer == null || frameBuffer.length != byteCount) {
            frameBuffer = new byte[byteCount];
        }

        long pipeReadStartMs = SystemClock.elapsedRealtime();
        try (FileInputStream inputStream = new FileInputStream(frameFd.getFileDescriptor())) {
            int offset = 0;
            // A pipe read may return fewer bytes than asked for, so the loop keeps reading until
            // the buffer is full; end of stream before that throws, which sends the frame to the
            // failure path in handleAnalyzeFrame.
            while (offset < frameBuffer.length) {
                int read = inputStream.read(frameBuffer, offset, frameBuffer.length - offset);
                if (read < 0) {
                    throw new IOException("unexpected EOF while reading frame");
                }
                offset += read;
            }
        }
        long pipeReadMs = Math.max(0L, SystemClock.elapsedRealtime() - pipeReadStartMs);
        // The warning is only logged, and the frame is still analyzed.
        if (pipeReadMs >= ANALYZE_SLOW_THRESHOLD_MS) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process action=slow_pipe_read"
                            + " frameId=" + frameId
                            + " bytes=" + byteCount
                            + " readMs=" + pipeReadMs);
        }

        long bitmapStartMs = SystemClock.elapsedRealtime();
        // The bitmap is replaced only when its size changed or it is gone, for example after
        // warm-up swapped in the 512x512 bitmap or after releaseResources cleared it.
        if (bitmap == null
                || bitmap.isRecycled()
                || bitmap.getWidth() != width
                || bitmap.getHeight() != height) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            byteBuffer = ByteBuffer.wrap(frameBuffer);
        }
        // The wrapper has to span the whole current frameBuffer, so it is rewrapped whenever its
        // capacity differs from byteCount or it wraps another array.
        ByteBuffer directBuffer = byteBuffer;
        if (directBuffer == null || directBuffer.capacity() != byteCount
                || directBuffer.array() != frameBuffer) {
            directBuffer = ByteBuffer.wrap(frameBuffer);
            byteBuffer = directBuffer;
        }
        // copyPixelsFromBuffer reads from the buffer's position and advances it, so without this
        // rewind the next frame would find no bytes remaining.
        directBuffer.rewind();
        directBuffer.limit(byteCount);
        bitmap.copyPixelsFromBuffer(directBuffer);
        long bitmapMs = Math.max(0L, SystemClock.elapsedRealtime() - bitmapStartMs);
        // The result points at the shared bitmap field, which the next request may overwrite or
        // recycle.
        return new FrameReadResult(bitmap, pipeReadMs, bitmapMs);
    }

    /**
     * Reads the three plane byte counts from the Bundle and requires each to be positive and their
     * sum to equal byteCount, for example 307200 + 76800 + 76800 = 460800. All planes are read in
     * one block and handed to a BasketballYuvFrame, with no pixel conversion in this method.
     */
    @Nullable
    public final FrameReadResult readYuvPipeFrame(
            @Nullable ParcelFileDescriptor frameFd,
            @NonNull Bundle data,
            int width,
            int height,
            int byteCount,
            long frameId) throws IOException {
        int yByteCount = data.getInt(BasketballAiIpcProtocol.Y_BYTE_COUNT);
        int uByteCount = data.getInt(BasketballAiIpcProtocol.U_BYTE_COUNT);
        int vByteCount = data.getInt(BasketballAiIpcProtocol.V_BYTE_COUNT);
        if (frameFd == null
                || width <= 0
                || height <= 0
                || yByteCount <= 0
                || uByteCount <= 0
                || vByteCount <= 0
                || byteCount != yByteCount + uByteCount + vByteCount) {
            return null;
        }
        if (frameBuffer == null || frameBuffer.length != byteCount) {
            frameBuffer = new byte[byteCount];
        }

        long pipeReadStartMs = SystemClock.elapsedRealtime();
        try (FileInputStream inputStream = new FileInputStream(frameFd.getFileDescriptor())) {
            int offset = 0;
            while (offset < frameBuffer.length) {
                int read = inputStream.read(frameBuffer, offset, frameBuffer.length - offset);
                if (read < 0) {
                    throw new IOException("unexpected EOF while reading yuv frame");
                }
                offset += read;
            }
        }
        long pipeReadMs = Math.max(0L, SystemClock.elapsedRealtime() - pipeReadStartMs);
        if (pipeReadMs >= ANALYZE_SLOW_THRESHOLD_MS) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process action=slow_pipe_read"
                            + " frameId=" + frameId
                            + " format=yuv420"
                            + " bytes=" + byteCount
                            + " readMs=" + pipeReadMs);
        }

        long bitmapStartMs = SystemClock.elapsedRealtime();
        // The three values after the rotation are 0, the Y count and the Y count plus the U count;
        // for the counts above they are 0, 307200 and 384000. frameBuffer itself is passed in and
        // is refilled by the next read.
        BasketballYuvFrame yuvFrame = new BasketballYuvFrame(
                frameBuffer,
                width,
                height,
                data.getInt(BasketballAiIpcProtocol.FRAME_ROTATION_DEGREES),
                0,
                yByteCount,
                yByteCount + uByteCount,
                yByteCount,
                uByteCount,
                vByteCount,
                data.getInt(BasketballAiIpcProtocol.Y_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.Y_PIXEL_STRIDE),
                data.getInt(BasketballAiIpcProtocol.U_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.U_PIXEL_STRIDE),
                data.getInt(BasketballAiIpcProtocol.V_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.V_PIXEL_STRIDE));
        // Here bitmapMs times only the construction of the BasketballYuvFrame, not a pixel copy
        // into a bitmap.
        long bitmapMs = Math.max(0L, SystemClock.elapsedRealtime() - bitmapStartMs);
        return new FrameReadResult(yuvFrame, pipeReadMs, bitmapMs);
    }

    /**
     * Shared-memory form of readPipeFrame: the region must hold at least width x height x 4 bytes,
     * and the first byteCount bytes are copied out of a read-only mapping into frameBuffer before
     * the same bitmap fill.
     */
    @Nullable
    public final FrameReadResult readSharedMemoryFrame(
            @Nullable SharedMemory sharedMemory,
            int width,
            int height,
            int byteCount,
            long frameId) throws ErrnoException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1
                || sharedMemory == null
                || width <= 0
                || height <= 0
                || byteCount != width * height * 4
                || sharedMemory.getSize() < byteCount) {
            return null;
        }
        if (frameBuffer == null || frameBuffer.length != byteCount) {
            frameBuffer = new byte[byteCount];
        }

        long sharedReadStartMs = SystemClock.elapsedRealtime();
        // The mapping is unmapped in finally even when get throws, and only frameBuffer is used
        // afterwards; handleAnalyzeFrame closes the SharedMemory itself.
        ByteBuffer mappedBuffer = sharedMemory.mapReadOnly();
        try {
            mappedBuffer.position(0);
            mappedBuffer.limit(byteCount);
            mappedBuffer.get(frameBuffer, 0, byteCount);
        } finally {
            SharedMemory.unmap(mappedBuffer);
        }
        // The timing goes into the pipeReadMs slot, so replies report it under the same key
        // whichever transport was used.
        long pipeReadMs = Math.max(0L, SystemClock.elapsedRealtime() - sharedReadStartMs);
        if (pipeReadMs >= ANALYZE_SLOW_THRESHOLD_MS) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process action=slow_shared_memory_read"
                            + " frameId=" + frameId
                            + " bytes=" + byteCount
                            + " readMs=" + pipeReadMs);
        }

        long bitmapStartMs = SystemClock.elapsedRealtime();
        if (bitmap == null
                || bitmap.isRecycled()
                || bitmap.getWidth() != width
                || bitmap.getHeight() != height) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            byteBuffer = ByteBuffer.wrap(frameBuffer);
        }
        ByteBuffer directBuffer = byteBuffer;
        if (directBuffer == null || directBuffer.capacity() != byteCount
                || directBuffer.array() != frameBuffer) {
            directBuffer = ByteBuffer.wrap(frameBuffer);
            byteBuffer = directBuffer;
        }
        directBuffer.rewind();
        directBuffer.limit(byteCount);
        bitmap.copyPixelsFromBuffer(directBuffer);
        long bitmapMs = Math.max(0L, SystemClock.elapsedRealtime() - bitmapStartMs);
        return new FrameReadResult(bitmap, pipeReadMs, bitmapMs);
    }

    /**
     * Combines the YUV validation of readYuvPipeFrame with the mapping of readSharedMemoryFrame;
     * the region may be larger than the summed plane counts, and only its first byteCount bytes
     * are read.
     */
    @Nullable
    public final FrameReadResult readYuvSharedMemoryFrame(
            @Nullable SharedMemory sharedMemory,
            @NonNull Bundle data,
            int width,
            int height,
            int byteCount,
            long frameId) throws ErrnoException {
        int yByteCount = data.getInt(BasketballAiIpcProtocol.Y_BYTE_COUNT);
        int uByteCount = data.getInt(BasketballAiIpcProtocol.U_BYTE_COUNT);
        int vByteCount = data.getInt(BasketballAiIpcProtocol.V_BYTE_COUNT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1
                || sharedMemory == null
                || width <= 0
                || height <= 0
                || yByteCount <= 0
                || uByteCount <= 0
                || vByteCount <= 0
                || byteCount != yByteCount + uByteCount + vByteCount
                || sharedMemory.getSize() < byteCount) {
            return null;
        }
        if (frameBuffer == null || frameBuffer.length != byteCount) {
            frameBuffer = new byte[byteCount];
        }

        long sharedReadStartMs = SystemClock.elapsedRealtime();
        ByteBuffer mappedBuffer = sharedMemory.mapReadOnly();
        try {
            mappedBuffer.position(0);
            mappedBuffer.limit(byteCount);
            mappedBuffer.get(frameBuffer, 0, byteCount);
        } finally {
            SharedMemory.unmap(mappedBuffer);
        }
        long pipeReadMs = Math.max(0L, SystemClock.elapsedRealtime() - sharedReadStartMs);
        if (pipeReadMs >= ANALYZE_SLOW_THRESHOLD_MS) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process action=slow_shared_memory_read"
                            + " frameId=" + frameId
                            + " format=yuv420"
                            + " bytes=" + byteCount
                            + " readMs=" + pipeReadMs);
        }

        long bitmapStartMs = SystemClock.elapsedRealtime();
        BasketballYuvFrame yuvFrame = new BasketballYuvFrame(
                frameBuffer,
                width,
                height,
                data.getInt(BasketballAiIpcProtocol.FRAME_ROTATION_DEGREES),
                0,
                yByteCount,
                yByteCount + uByteCount,
                yByteCount,
                uByteCount,
                vByteCount,
                data.getInt(BasketballAiIpcProtocol.Y_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.Y_PIXEL_STRIDE),
                data.getInt(BasketballAiIpcProtocol.U_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.U_PIXEL_STRIDE),
                data.getInt(BasketballAiIpcProtocol.V_ROW_STRIDE),
                data.getInt(BasketballAiIpcProtocol.V_PIXEL_STRIDE));
        long bitmapMs = Math.max(0L, SystemClock.elapsedRealtime() - bitmapStartMs);
        return new FrameReadResult(yuvFrame, pipeReadMs, bitmapMs);
    }

    /**
     * Returns the shared bitmap sized 512x512 and filled gray. On a resize, frameBuffer and
     * byteBuffer are cleared, so the next frame read allocates a new buffer and wrapper.
     */
    @NonNull
    public final Bitmap obtainBitmap() {
        if (bitmap == null || bitmap.isRecycled()
                || bitmap.getWidth() != BITMAP_SIDE
                || bitmap.getHeight() != BITMAP_SIDE) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = Bitmap.createBitmap(BITMAP_SIDE, BITMAP_SIDE, Bitmap.Config.ARGB_8888);
            byteBuffer = null;
            frameBuffer = null;
        }
        // The fill runs on every call, so repeated warm-ups see the same pixels even when the
        // bitmap is reused.
        bitmap.eraseColor(Color.rgb(114, 114, 114));
        return bitmap;
    }

    /**
     * Called on the worker for MSG_RELEASE and after failures, and through shutdownWorker. It can
     * run repeatedly, because each step checks or clears its own reference.
     */
    public final void releaseResources() {
        if (analyzer != null) {
            analyzer.release();
            analyzer = null;
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        byteBuffer = null;
        frameBuffer = null;
    }

    // Releases on the worker thread and waits up to 1500 ms for it to finish.
    public final void shutdownWorker() {
        Handler currentHandler = handler;
        // With no handler, or when already on the worker's own looper, the release runs inline;
        // posting and then waiting there would block the very thread that has to run it.
        if (currentHandler == null || currentHandler.getLooper() == Looper.myLooper()) {
            releaseResources();
            return;
        }

        final Object releaseLock = new Object();
        // The one-element array lets the lambda set the flag, and both sides read and write it
        // under releaseLock, which is also the monitor for wait and notifyAll.
        final boolean[] completed = new boolean[]{false};
        boolean posted = currentHandler.post(() -> {
            try {
                releaseResources();
            } finally {
                synchronized (releaseLock) {
                    completed[0] = true;
                    releaseLock.notifyAll();
                }
            }
        });
        // post returns false when the looper is quitting, so the release runs on the calling
        // thread instead of being lost.
        if (!posted) {
            releaseResources();
            return;
        }

        final long deadlineMs = SystemClock.elapsedRealtime() + 1500L;
        synchronized (releaseLock) {
            // Spurious wakeups are handled by rechecking completed and recomputing the remaining
            // time against the fixed deadline.
            while (!completed[0]) {
                long remainingMs = deadlineMs - SystemClock.elapsedRealtime();
                if (remainingMs <= 0L) {
                    break;
                }
                try {
                    releaseLock.wait(remainingMs);
                } catch (InterruptedException ignored) {
                    // The interrupt flag is restored and waiting stops; the posted release may
                    // still finish later on the worker.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        // A timeout only logs a warning; onDestroy then quits the looper with quitSafely, which
        // still runs the release already in the queue.
        if (!completed[0]) {
            SecureBasketballModelManager.logDetectionMonitorWarn(
                    "stage=ai_process action=release_timeout timeoutMs=1500");
        }
    }

    /**
     * Close errors are ignored, because the descriptor is only being discarded after the frame.
     */
    public static void closeQuietly(@Nullable ParcelFileDescriptor parcelFileDescriptor) {
        if (parcelFileDescriptor == null) {
            return;
        }
        try {
            parcelFileDescriptor.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Packs the Parcelable result with frameId, the stage timings and the analyzer's active-shot
     * flag into one MSG_ANALYSIS_RESULT reply.
     */
    public static void sendAnalysisResult(
            @NonNull Messenger replyTo,
            long frameId,
            @NonNull BasketballShotAnalysisResult result,
            long analyzeMs,
            boolean activeShotWindow,
            long pipeReadMs,
            long bitmapMs,
            long detectMs) {
        Message reply = Message.obtain(null, BasketballAiIpcProtocol.MSG_ANALYSIS_RESULT);
        Bundle data = new Bundle();
        data.putLong(BasketballAiIpcProtocol.FRAME_ID, frameId);
        data.putParcelable(BasketballAiIpcProtocol.RESULT, result);
        data.putLong(BasketballAiIpcProtocol.ANALYZE_MS, analyzeMs);
        data.putLong(BasketballAiIpcProtocol.AI_PIPE_READ_MS, pipeReadMs);
        data.putLong(BasketballAiIpcProtocol.AI_BITMAP_MS, bitmapMs);
        data.putLong(BasketballAiIpcProtocol.AI_DETECT_MS, detectMs);
        data.putBoolean(BasketballAiIpcProtocol.ACTIVE_SHOT_WINDOW, activeShotWindow);
        reply.setData(data);
        sendReply(replyTo, reply);
    }

    /**
     * Uses the same timing and flag keys as a result reply, with message and fatal_unavailable in
     * place of the result, so both reply kinds can be read with the same timing keys.
     */
    public static void sendAnalysisError(
            @NonNull Messenger replyTo,
            long frameId,
            @NonNull String errorMessage,
            boolean fatalUnavailable,
            long analyzeMs,
            boolean activeShotWindow,
            long pipeReadMs,
            long bitmapMs,
            long detectMs) {
        Message reply = Message.obtain(null, BasketballAiIpcProtocol.MSG_ANALYSIS_ERROR);
        Bundle data = new Bundle();
        data.putLong(BasketballAiIpcProtocol.FRAME_ID, frameId);
        data.putString(BasketballAiIpcProtocol.MESSAGE, errorMessage);
        data.putBoolean(BasketballAiIpcProtocol.FATAL_UNAVAILABLE, fatalUnavailable);
        data.putLong(BasketballAiIpcProtocol.ANALYZE_MS, analyzeMs);
        data.putLong(BasketballAiIpcProtocol.AI_PIPE_READ_MS, pipeReadMs);
        data.putLong(BasketballAiIpcProtocol.AI_BITMAP_MS, bitmapMs);
        data.putLong(BasketballAiIpcProtocol.AI_DETECT_MS, detectMs);
        data.putBoolean(BasketballAiIpcProtocol.ACTIVE_SHOT_WINDOW, activeShotWindow);
        reply.setData(data);
        sendReply(replyTo, reply);
    }

    /**
     * The warm-up duration travels under ANALYZE_MS, and MESSAGE holds "ok" on success despite the
     * parameter name.
     */
    public static void sendWarmupResult(
            @NonNull Messenger replyTo,
            boolean ok,
            @NonNull String errorMessage,
            long warmupMs) {
        Message reply = Message.obtain(null, BasketballAiIpcProtocol.MSG_WARMUP_RESULT);
        Bundle data = new Bundle();
        data.putBoolean(BasketballAiIpcProtocol.WARMUP_OK, ok);
        data.putString(BasketballAiIpcProtocol.MESSAGE, errorMessage);
        data.putLong(BasketballAiIpcProtocol.ANALYZE_MS, warmupMs);
        reply.setData(data);
        sendReply(replyTo, reply);
    }

    /**
     * A failed send, such as to a client whose process has died, is logged and dropped; there is
     * no retry, and the caller is not told.
     */
    public static void sendReply(@NonNull Messenger replyTo, @NonNull Message reply) {
        try {
            replyTo.send(reply);
        } catch (RemoteException exception) {
            SecureBasketballModelManager.logWarn("stage=ai_process action=reply_failed", exception);
        }
    }

    /**
     * Holds one read frame as either a Bitmap or a BasketballYuvFrame, never both, together with
     * the read time and the bitmap or wrapper build time; the constructor that is used decides
     * which field is null.
     */
    public static final class FrameReadResult {
        @Nullable
        public final Bitmap bitmap;
        @Nullable
        public final BasketballYuvFrame yuvFrame;
        public final long pipeReadMs;
        public final long bitmapMs;

        public FrameReadResult(@NonNull Bitmap bitmap, long pipeReadMs, long bitmapMs) {
            this.bitmap = bitmap;
            this.yuvFrame = null;
            this.pipeReadMs = pipeReadMs;
            this.bitmapMs = bitmapMs;
        }

        public FrameReadResult(@NonNull BasketballYuvFrame yuvFrame, long pipeReadMs, long bitmapMs) {
            this.bitmap = null;
            this.yuvFrame = yuvFrame;
            this.pipeReadMs = pipeReadMs;
            this.bitmapMs = bitmapMs;
        }
    }

}
