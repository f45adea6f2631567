package com.ellevan.abcplus.modules.shortvideo.record2;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.camera2.CaptureRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.camera2.interop.Camera2Interop;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.effects.Frame;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoCapture;
import androidx.camera.view.PreviewView;
import androidx.lifecycle.LifecycleOwner;
import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.data.beans.AuthBean;
import com.ellevan.abcplus.data.beans.UserInfoBean;
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository;
import com.ellevan.abcplus.utils.VipUtils;
import com.evratix.common.utils.SharePreferenceUtils;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

// Controls CameraX preview and recording, and draws the overlays burned into recorded frames.
public class CameraXManager {

    /**
     * A logical drawing size, with the scale and offset that map it into the rotated buffer.
     * drawOverlays translates by the offset first, then scales.
     */
    public static final class OverlayRenderSpace {
        public final int width;
        public final int height;
        public final float scale;
        public final float offsetX;
        public final float offsetY;

        public OverlayRenderSpace(int width, int height, float scale, float offsetX, float offsetY) {
            this.width = width;
            this.height = height;
            this.scale = scale;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    public static final String TAG = "CameraXManager";
    public static final int DEFAULT_LENS = 1;
    public static final int STATE_RECORDING = 3;
    public static final long BUFFER_SIZE_BYTES = 1024L;
    public static final long MIN_RECORD_MS = 8000L;
    public static final long LAYOUT_DEBOUNCE_MS = 180L;
    public static final long MAX_RECORD_DURATION_MS = 600000L;
    public static final long STOP_TIMEOUT_MS = 20000L;
    public static final long POLL_INTERVAL_MS = 250L;
    public static final int MAX_BURST_COUNT = 32;
    public static final long FINALIZE_TIMEOUT_MS = 2000L;
    public static final long RETRY_DELAY_MS = 3000L;
    public static final long PREVIEW_TIMEOUT_MS = 5000L;
    public static final long RECOVERY_TIMEOUT_MS = 20000L;
    public static final Range<Integer> FPS_RANGE;
    public static final long[] SIZE_CHECKPOINTS_MS;
    public ScheduledFuture<?> startWatchdogFuture;
    public ScheduledFuture<?> finalizeWatchdogFuture;
    public volatile boolean segmented;
    public Bitmap overlayBitmap;
    public boolean burnInOverlayVisible;
    public boolean isTrimming;
    public volatile boolean stopRequested;
    public boolean isPaused;
    public volatile boolean finalizing;
    public volatile int partIndex;
    public long recordStartElapsedMs;
    public long previousPartsBytes;
    public long previousPartsDurationMs;
    public volatile long lastSizePollMs;
    public BasketballShotChartRenderer shotChartRenderer;
    public boolean basketballShotChartOpen;
    public boolean basketballShotChartForced;
    public boolean shotChartOverlayActive;
    public Uri outputUriCache;
    public boolean isFrontCamera;
    public String lastOutputPath;
    public VideoCapture<Recorder> videoCapture;
    public ImageCapture imageCapture;
    public ImageAnalysis imageAnalysis;
    public Preview preview;
    public boolean previewStarted;
    public volatile Recording activeRecording;
    public ProcessCameraProvider cameraProvider;
    public boolean highResProbed;
    public String videoPath;
    public String folderName;
    public volatile boolean burnInProbeDone;
    public volatile long currentRecordedBytes;
    public volatile long peakPartBytes;
    public volatile boolean recordSizeEstimated;
    public int rebindAttempts;
    public int unresolvedSizePolls;
    public boolean sizeSourceLogged;
    public Uri outputUri;
    public ExecutorService mediaExecutor;
    @Nullable
    public Camera camera;
    public ScheduledExecutorService scheduler;
    public boolean released;
    public int lensFacing = 1;
    public volatile int recordState = -1;
    public int orientation = 0;
    public int previewTargetRotation = 0;
    public int captureTargetRotation = 0;
    public final RecordingStartGuard startGuard = new RecordingStartGuard();
    public final RecordingFinalizeGuard finalizeGuard = new RecordingFinalizeGuard();
    public final Object bitmapLock = new Object();
    public final Object overlayLock = new Object();
    public int lastEmittedProgress = Integer.MIN_VALUE;
    public final Object sizeLock = new Object();
    public volatile long deadlineMs = Long.MAX_VALUE;
    public int lastDisplayRotation = Integer.MIN_VALUE;
    public int previewWidth = -1;
    public Context appContext;
    public IRecordListener recordListener;
    public PreviewView previewView;

    /**
     * Maps upright overlay coordinates onto the buffer for the given sensor rotation. For bounds
     * (0,0,1920,1080) at 90, the origin moves to (0,1080) and the axes turn counter-clockwise, so
     * an upright 1080x1920 drawing fills the buffer. Any value other than 90, 180 or 270 only
     * translates to the bounds origin.
     */
    public final void applyBufferRotation(
            @NonNull Canvas canvas,
            @NonNull Rect bounds,
            int rotation
    ) {
        switch (rotation) {
            case 90:
                canvas.translate(bounds.left, bounds.top + bounds.height());
                canvas.rotate(-90);
                break;
            case 180:
                canvas.translate(bounds.left + bounds.width(), bounds.top + bounds.height());
                canvas.rotate(180);
                break;
            case 270:
                canvas.translate(bounds.left + bounds.width(), bounds.top);
                canvas.rotate(90);
                break;
            default:
                canvas.translate(bounds.left, bounds.top);
                break;
        }
    }

    /**
     * Runs per frame. The overlay canvas is cleared before any early return, so a frame that draws
     * nothing never keeps the previous frame's overlay.
     */
    public final void drawOverlays(@NonNull Frame frame) {
        Canvas canvas = frame.getOverlayCanvas();
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (burnInProbeDone || isSportSceneSupported()) {
            return;
        }

        // An empty crop rect means the whole frame is used.
        Rect bufferSize = new Rect(frame.getCropRect());
        if (bufferSize.isEmpty()) {
            Size sourceSize = frame.getSize();
            bufferSize.set(0, 0, sourceSize.getWidth(), sourceSize.getHeight());
        }

        int bufferWidth = bufferSize.width();
        int bufferHeight = bufferSize.height();
        int rotation = getFrameRotation(frame);
        // Portrait rotations swap width and height so the layout below works in upright
        // coordinates.
        if (isPortraitRotation(rotation)) {
            bufferWidth = bufferSize.height();
            bufferHeight = bufferSize.width();
        }
        if (bufferWidth <= 0 || bufferHeight <= 0) {
            return;
        }

        logOverlayDraw(frame, bufferSize, rotation);
        int overlayRotation = getDefaultFrameRate(rotation);
        OverlayRenderSpace renderSpace = computeOverlayRenderSpace(bufferWidth, bufferHeight);
        // The finally block restores the canvas even if a draw call throws, so transforms never
        // build up across frames.
        canvas.save();
        applyBufferRotation(canvas, bufferSize, rotation);
        canvas.translate(renderSpace.offsetX, renderSpace.offsetY);
        canvas.scale(renderSpace.scale, renderSpace.scale);
        try {
            List<BleScoreboardRenderer.Entry> styledEntries = getStyledBleEntries();
            // The styled scoreboard and the device panel are drawn only in state 2, and never both
            // at once. Raw entries are fetched only when the styled scoreboard is shown.
            boolean hasStyledScoreboard = recordState == 2 && !styledEntries.isEmpty();
            List<BleScoreboardRenderer.Entry> rawEntries = hasStyledScoreboard
                    ? getRawBleEntries()
                    : Collections.emptyList();
            List<BleScoreboardRenderer.Entry> visibleEntries = getVisibleBleEntries();
            boolean showDevicePanel = recordState == 2
                    && !hasStyledScoreboard
                    && !visibleEntries.isEmpty();

            // The shot chart is drawn first, so the watermark, scoreboard and captions paint over
            // it.
            drawShotChart(canvas, renderSpace.width, renderSpace.height);
            boolean watermarkEnabled = isWatermarkEnabled();
            // The record time is only drawn next to a watermark, and is left out when the styled
            // scoreboard is shown.
            if (burnInOverlayVisible && watermarkEnabled && ensureWatermarkBitmap()) {
                RectF watermarkRect = drawWatermark(canvas, renderSpace.width, renderSpace.height, 0, overlayRotation);
                if (!hasStyledScoreboard) {
                    drawRecordTime(canvas, renderSpace.width, renderSpace.height, watermarkRect, 0, overlayRotation);
                }
            }

            RectF scoreboardRect = null;
            if (hasStyledScoreboard) {
                scoreboardRect = drawScoreboard(canvas, renderSpace.width, renderSpace.height, styledEntries, 0);
                if (scoreboardRect != null && !rawEntries.isEmpty()) {
                    drawPulseOverlay(canvas, renderSpace.width, renderSpace.height, scoreboardRect, rawEntries);
                }
            } else if (showDevicePanel) {
                scoreboardRect = drawDevicePanel(canvas, renderSpace.width, renderSpace.height, visibleEntries);
            }
            // With the styled scoreboard in a portrait or square space, the burn-in layer is
            // skipped.
            if (!hasStyledScoreboard || renderSpace.width > renderSpace.height) {
                drawOverlayBurnIn(canvas, renderSpace.width, renderSpace.height, scoreboardRect);
            }
            if (isTrimming) {
                drawSubtitles(canvas, renderSpace.width, renderSpace.height, 0, overlayRotation, scoreboardRect);
            }
        } finally {
            canvas.restore();
        }
    }

    public boolean isRecordSizeEstimated() {
        return recordSizeEstimated;
    }

    /**
     * Ignored while a recording is active. It sets state 1 before binding, and asks for a provider
     * if none has been obtained yet.
     */
    public final void restartPreview() {
        if (activeRecording != null) {
            return;
        }
        recordState = 1;
        refreshOverlayState();
        ProcessCameraProvider provider = cameraProvider;
        if (provider != null) {
            bindUseCases(provider);
        } else {
            requestCameraProvider();
        }
    }

    // Clears the pending flag so the finished MediaStore item becomes visible to other apps.
    public final void publishMediaStoreOutput(@Nullable Uri uri) {
        // Runs only on API 29 and above, where the pending flag exists. Failures are logged and
        // not thrown.
        if (uri != null && !Uri.EMPTY.equals(uri) && appContext != null && Build.VERSION.SDK_INT >= 29) {
            try {
                ContentValues values = new ContentValues();
                values.put("is_pending", 0);
                // The column holds seconds, so the milliseconds are divided by 1000.
                values.put("date_modified", System.currentTimeMillis() / 1000L);
                int updated = appContext.getContentResolver().update(uri, values, null, null);
                Log.i(TAG, "publish MediaStore output: uri=" + uri + ", updated=" + updated);
            } catch (Exception e) {
                Log.w(TAG, "publish MediaStore output failed: uri=" + uri, e);
            }
        }
    }

    /**
     * Keeps at most one finalize watchdog. The previous one is cancelled without interrupting a
     * timeout that has already started. A new one is armed only for a positive generation that is
     * still pending.
     */
    public final synchronized void armFinalizeWatchdog(long generation, long delayMs, @NonNull String reason) {
        Future<?> future = finalizeWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            finalizeWatchdogFuture = null;
        }
        if (!released && generation > 0L && finalizeGuard.isPending(generation)) {
            finalizeWatchdogFuture = getScheduler().schedule(
                    () -> onFinalizeWatchdogTimeout(generation),
                    Math.max(1L, delayMs),
                    TimeUnit.MILLISECONDS
            );
            logRecordInfo("finalize_watchdog_armed reason=" + reason + " generation=" + generation
                    + " delayMs=" + delayMs + " folder=" + folderName + " part=" + partIndex);
        }
    }

    /**
     * Preview and analysis follow the preview rotation, while video and still capture follow the
     * capture rotation. Each call is guarded on its own, so one failure does not skip the others.
     */
    public final void applyTargetRotations() {
        Preview currentPreview = preview;
        if (currentPreview != null) {
            try {
                currentPreview.setTargetRotation(previewTargetRotation);
            } catch (Exception ignored) {
            }
        }
        VideoCapture<Recorder> currentVideoCapture = videoCapture;
        if (currentVideoCapture != null) {
            try {
                currentVideoCapture.setTargetRotation(captureTargetRotation);
            } catch (Exception ignored) {
            }
        }
        ImageCapture currentImageCapture = imageCapture;
        if (currentImageCapture != null) {
            try {
                currentImageCapture.setTargetRotation(captureTargetRotation);
            } catch (Exception ignored) {
            }
        }
        ImageAnalysis currentImageAnalysis = imageAnalysis;
        if (currentImageAnalysis != null) {
            try {
                currentImageAnalysis.setTargetRotation(previewTargetRotation);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Shows zero unless the state is 2.
     */
    public final void drawRecordTime(
            @NonNull Canvas canvas,
            int width,
            int height,
            RectF anchorRect,
            int logoSize,
            int rotation
    ) {
        String timeText = formatDuration(recordState == 2 ? getElapsedMs() : 0L);
        float minSide = Math.max(1.0F, Math.min(width, height));
        float strokeWidth = computeStrokeWidth(minSide);
        // The size is 2.8% of the short side, clamped to 14..28 px. A short side of 720 gives
        // 20.16, and 1080 gives 28. An anchor caps it at 34% of the anchor height, but not below
        // 14, so a 50 px anchor gives 17.
        float baseTextSize = clamp(minSide * 0.028f, 14f, 28f);
        float textSize = baseTextSize;
        if (anchorRect != null) {
            textSize = Math.min(baseTextSize, Math.max(14f, anchorRect.height() * 0.34f));
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setShadowLayer(4f, 0, 2f, Color.argb(180, 0, 0, 0));
        float textWidth = paint.measureText(timeText);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float timeScale = computeOverlayScale(width, height, textWidth, textHeight, anchorRect, strokeWidth, logoSize);
        // A scale of zero or less means there is no room, so nothing is drawn.
        if (timeScale <= 0f) {
            return;
        }
        // Shrinks the text, but not below 12 px, and re-measures before placing it.
        if (timeScale < 1f) {
            paint.setTextSize(Math.max(12f, textSize * timeScale));
            textWidth = paint.measureText(timeText);
            fm = paint.getFontMetrics();
            textHeight = fm.descent - fm.ascent;
        }
        RectF dst = computeOverlayRect(width, height, textWidth, textHeight, anchorRect, strokeWidth, logoSize);
        if (dst == null) {
            return;
        }
        dst = clampRectToBounds(dst, width, height, strokeWidth, logoSize);
        float centerX = dst.centerX();
        // The ascent is negative, so this puts the text's top at dst.top.
        float y = dst.top - fm.ascent;
        canvas.save();
        rotateCanvasForOrientation(canvas, dst, rotation);
        canvas.drawText(timeText, centerX, y, paint);
        canvas.restore();
    }

    /**
     * With no auth bean or no user, the result is not a member.
     */
    public final boolean isVipMember() {
        AuthBean authBean = AppApplication.getAuthBean();
        UserInfoBean user;
        if (authBean == null) {
            user = null;
        } else {
            user = authBean.getUser();
        }
        return user != null && VipUtils.checkIsMember(user.getVip());
    }

    /**
     * Skips rebinding while a recording exists or the state is 3.
     */
    public final void rebindIfIdle() {
        if (cameraProvider != null && activeRecording == null && recordState != 3) {
            bindUseCases(cameraProvider);
        }
    }

    /**
     * Off the main thread this only posts resumeRecording for the folder and returns. On the main
     * thread it rebinds only if the folder is still the current one.
     */
    public final void rebindHighResRecording(@NonNull String folder) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> resumeRecording(folder));
            return;
        }
        if (!released && cameraProvider != null && TextUtils.equals(folder, folderName)) {
            // Clearing camera first lets the check below tell whether the fallback rebind produced
            // a new camera.
            camera = null;
            fallbackRebindWithoutBurnIn();
            if (camera != null && videoCapture != null) {
                Log.i(TAG, "High-res recording rebound on main thread; waiting for camera source. folder=" + folder);
                // Waits 250 ms for the camera source before resuming the session.
                mainHandler.postDelayed(() -> resumeSession(folder), 250L);
                return;
            }
            Log.e(TAG, "High-res recording rebind after probe did not produce active use cases. folder=" + folder);
            postRebindRetry(3);
            return;
        }
        Log.e(TAG, "Cannot rebind high-res recording after probe. folder=" + folder
                + ", currentFolder=" + folderName
                + ", released=" + released
                + ", hasProvider=" + (cameraProvider != null));
        postRebindRetry(3);
    }

    /**
     * Keeps at most one start watchdog, with a fixed 3500 ms delay. It is armed only while the
     * generation is current and the start guard still tracks it.
     */
    public final synchronized void armStartWatchdog(long generation, boolean allowRetry) {
        Future<?> future = startWatchdogFuture;
        if (future != null) {
            future.cancel(false);
            startWatchdogFuture = null;
        }
        if (!released && isCurrentGeneration(generation) && startGuard.isTracking(generation)) {
            startWatchdogFuture = getScheduler().schedule(
                    () -> onStartWatchdogTimeout(generation, allowRetry),
                    3500L,
                    TimeUnit.MILLISECONDS
            );
            logRecordInfo("start_watchdog_armed generation=" + generation + " delayMs=3500 folder=" + folderName
                    + " part=" + partIndex);
        }
    }

    /**
     * Sets the AE target fps range through Camera2 interop. A null range leaves the builder's own
     * default.
     */
    @SuppressLint("UnsafeOptInUsageError")
    public final void applyAnalysisFpsRange(
            @NonNull ImageAnalysis.Builder builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * Holds bitmapLock for the whole draw, so the bitmap cannot be swapped or recycled in the
     * middle of it. Returns null when there is no usable bitmap.
     */
    public final RectF drawWatermark(
            @NonNull Canvas canvas,
            int width,
            int height,
            int logoSize,
            int rotation
    ) {
        RectF clickRect;
        synchronized (bitmapLock) {
            Bitmap bmp = overlayBitmap;
            if (bmp == null || bmp.isRecycled()) {
                return null;
            }
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            if (bmpWidth <= 0 || bmpHeight <= 0) {
                return null;
            }
            float minSide = Math.max(1.0F, Math.min(width, height));
            float strokeWidth = computeStrokeWidth(minSide);
            // The long edge is the smallest of 28% of the short side, 360 px and the space
            // available. A short side of 1080 gives 302.4.
            float targetLongEdge = Math.min(
                    Math.min(minSide * 0.28f, 360f),
                    computeWatermarkMaxWidth(width, height, bmpWidth, bmpHeight, strokeWidth, logoSize)
            );
            // A scale above 1 is never used, so the bitmap is never enlarged.
            float scale = Math.min(1f, targetLongEdge / bmpWidth);
            float drawWidth = bmpWidth * scale;
            float drawHeight = bmpHeight * scale;
            Rect src = new Rect(0, 0, bmpWidth, bmpHeight);
            float padding = computeMinSpacing(minSide, strokeWidth);
            // The countdown area is excluded from the height the watermark may use.
            float availableHeight = height - computeCountdownHeight(height, strokeWidth, logoSize);
            RectF dst = computeLeftAlignedRect(width, height, drawWidth, drawHeight, padding, availableHeight, logoSize);
            dst = clampRectToBounds(dst, width, height, strokeWidth, logoSize);
            clickRect = getCenteredRect(dst, logoSize);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(220);
            canvas.save();
            rotateCanvasForOrientation(canvas, dst, rotation);
            canvas.drawBitmap(bmp, src, dst, paint);
            canvas.restore();
            // While in state 2, the first draw saves a preference saying the watermark was drawn
            // during recording. isPaused then stays true and stops repeat writes until something
            // clears it.
            if (recordState == 2 && !isPaused) {
                isPaused = true;
                SharePreferenceUtils.saveBoolean(appContext, "sp_watermark_in_recording", true);
            }
        }
        return clickRect;
    }

    /**
     * With no view, an unlaid-out view or a square view, the preview counts as portrait.
     */
    public final boolean isPortraitPreview() {
        return previewView == null
                || previewView.getWidth() <= 0
                || previewView.getHeight() <= 0
                || previewView.getHeight() >= previewView.getWidth();
    }

    /**
     * Blocks the calling thread. The checkpoint delays are slept one after another, so they add
     * up. The file is inserted into MediaStore at the first checkpoint where it is stable.
     */
    public final void ensureVideoVisibleInGallery(String path, Context context, String source) {
        for (long delayMs : SIZE_CHECKPOINTS_MS) {
            if (delayMs > 0) {
                try {
                    Thread.sleep(delayMs);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and gives up without inserting.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            File file = new File(path);
            if (isStableVideoFile(file)) {
                VideoGalleryUtil.insertIntoMediaStore(context, file);
                Log.i(TAG, "Ensure recorded video visible: " + source + ", path=" + path);
                return;
            }
        }
        Log.w(TAG, "Recorded video is not ready for gallery scan: " + source + ", path=" + path);
    }

    public final void postRebindForRoll(@NonNull String folder, int width, int height) {
        mainHandler.post(() -> rebindForRoll(folder, width, height));
    }

    public void setShotChartEnabled(boolean enabled) {
        setShotChartState(enabled, enabled);
    }

    @SuppressLint("UnsafeOptInUsageError")
    public final void applyPreviewFpsRange(
            @NonNull Preview.Builder builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * Created lazily and without a lock of its own. setShotChartState calls it inside overlayLock.
     */
    @NonNull
    public final BasketballShotChartRenderer getShotChartRenderer() {
        if (shotChartRenderer == null) {
            shotChartRenderer = new BasketballShotChartRenderer(appContext);
        }
        return shotChartRenderer;
    }

    public final boolean isPreviewLaidOut() {
        return previewView != null
                && previewView.getWidth() > 0
                && previewView.getHeight() > 0;
    }

    public final void onPreviewLayoutRetry(ProcessCameraProvider provider) {
        if (cameraProvider == provider) {
            rebindProvider(provider);
        }
    }

    public final void postRebuildUseCases(@NonNull String folder, @Nullable Runnable fallback) {
        mainHandler.post(() -> rebuildUseCasesAfterFailure(folder, fallback));
    }

    /**
     * When the feature flag is off or a sport scene is supported, the chart is forced closed and
     * not drawn. A forced chart keeps drawing even when closed.
     */
    public void setShotChartState(boolean open, boolean keepDrawing) {
        if (!RecordFeatureFlags.isShotChartEnabled(appContext) || isSportSceneSupported()) {
            open = false;
            keepDrawing = false;
        }
        boolean changed;
        synchronized (overlayLock) {
            boolean drawing = open || basketballShotChartForced || keepDrawing;
            // The change is computed before the fields are updated. The callback runs outside
            // overlayLock.
            changed = basketballShotChartOpen != open || shotChartOverlayActive != drawing;
            basketballShotChartOpen = open;
            shotChartOverlayActive = drawing;
            BasketballShotChartRenderer renderer;
            // Closing without force resets the renderer's drawing and deactivates it. It is left
            // in place for reuse.
            if (!open && !basketballShotChartForced && (renderer = shotChartRenderer) != null) {
                renderer.reset();
                shotChartRenderer.setActive(false);
            } else if (open || basketballShotChartForced) {
                getShotChartRenderer().setActive(true);
            }
        }
        onShotChartStateChanged(changed);
    }

    @SuppressLint("UnsafeOptInUsageError")
    public final void applyVideoFpsRange(
            @NonNull VideoCapture.Builder<Recorder> builder,
            @Nullable Range<Integer> fpsRange,
            @NonNull String source
    ) {
        if (fpsRange == null) {
            return;
        }
        new Camera2Interop.Extender<>(builder).setCaptureRequestOption(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                fpsRange
        );
        Log.i(TAG, "Force Camera2 AE fps range for " + source + ": " + fpsRange);
    }

    /**
     * A scheduler that has been shut down is replaced, so calling this after shutdown starts a new
     * one.
     */
    @NonNull
    public final synchronized ScheduledExecutorService getScheduler() {
        ExecutorService current = scheduler;
        if (current == null || current.isShutdown()) {
            scheduler = newScheduledExecutor();
        }
        return scheduler;
    }

    /**
     * More than one segment counts as output without checking the files. A single file must be
     * over 1024 bytes and playable. Otherwise a MediaStore item, looked up by path if no URI is
     * cached, must exist and be playable.
     */
    public final boolean hasRecordedOutput() {
        if (collectSegmentPaths().size() > 1) {
            return true;
        }
        File file;
        if (TextUtils.isEmpty(videoPath)) {
            file = null;
        } else {
            file = new File(videoPath);
        }
        if (file != null && file.exists() && file.isFile() && file.length() > 1024L && isPlayableVideoFile(videoPath)) {
            return true;
        }
        Uri uri = outputUri;
        if (uri == null || Uri.EMPTY.equals(uri)) {
            uri = AbCameraMediaRepository.queryUriByPath(appContext, videoPath);
        }
        return uri != null && !Uri.EMPTY.equals(uri) && isMediaStoreItemPresent(uri) && isPlayableVideoUri(uri);
    }

    /**
     * Ignores a provider that is no longer current. Until the preview has a non-zero size, it
     * rechecks every 80 ms through onPreviewLayoutRetry.
     */
    public final void bindWhenPreviewReady(ProcessCameraProvider provider) {
        if (cameraProvider != provider) {
            return;
        }
        if (!isPreviewLaidOut()) {
            mainHandler.postDelayed(() -> onPreviewLayoutRetry(provider), 80L);
            return;
        }
        bindUseCases(provider);
    }

    /**
     * Does nothing unless the state is 2. It tries the file size first, then the MediaStore size,
     * then an estimate, and it always passes the result to the crash guard.
     */
    public final void pollRecordSize() {
        if (released || recordState != 2) {
            return;
        }
        String path = getCurrentPartPath();
        File file;
        long partSize;
        if (!TextUtils.isEmpty(path) && (file = new File(path)).exists() && file.isFile()) {
            partSize = Math.max(0L, file.length());
        } else {
            partSize = 0L;
        }
        String source;
        // The file may not be readable directly on scoped storage; fall back to the MediaStore entry.
        if (partSize <= 0L && Build.VERSION.SDK_INT >= 29 && !TextUtils.isEmpty(path)) {
            Uri uri = outputUriCache;
            if (uri == null || Uri.EMPTY.equals(uri)) {
                uri = AbCameraMediaRepository.queryPartUriByPath(appContext, path);
                if (uri != null) {
                    outputUriCache = uri;
                }
            }
            partSize = queryMediaStoreSize(uri);
            source = "mediastore";
        } else {
            source = "file";
        }
        if (partSize <= 0L) {
            unresolvedSizePolls++;
            long estimatedBytes = estimateRecordedBytes();
            if (estimatedBytes > 0L) {
                currentRecordedBytes = estimatedBytes;
                recordSizeEstimated = true;
            }
            // Warns exactly once, on the fifth unresolved poll in a row. The counter keeps rising
            // afterwards, so there is no repeat warning.
            if (unresolvedSizePolls == 5) {
                Log.w(TAG, "record size unresolved after polls=" + unresolvedSizePolls + ", path=" + path
                        + ", uri=" + outputUriCache + ", estimatedBytes=" + estimatedBytes);
            }
            RecordingCrashGuard.updateRecordingProgress(appContext, path, getElapsedMs(), currentRecordedBytes);
            return;
        }
        // One resolved poll resets the unresolved streak.
        unresolvedSizePolls = 0;
        peakPartBytes = Math.max(peakPartBytes, partSize);
        long totalBytes;
        // In segmented mode the current part's size is added to the bytes of the finished parts.
        if (segmented) {
            totalBytes = previousPartsBytes + partSize;
        } else {
            totalBytes = partSize;
        }
        // A measured size never lowers the total, except when it replaces an estimate. An
        // estimated 5,000,000 followed by a measured 4,200,000 gives 4,200,000. A measured
        // 4,200,000 followed by 4,100,000 stays at 4,200,000.
        currentRecordedBytes = !recordSizeEstimated ? Math.max(currentRecordedBytes, totalBytes) : totalBytes;
        recordSizeEstimated = false;
        if (!sizeSourceLogged) {
            sizeSourceLogged = true;
            Log.i(TAG, "record size resolved source=" + source + ", partBytes=" + partSize + ", totalBytes="
                    + currentRecordedBytes + ", path=" + path + ", uri=" + outputUriCache);
        }
        RecordingCrashGuard.updateRecordingProgress(appContext, path, getElapsedMs(), currentRecordedBytes);
    }

    public void setFrontCamera(boolean front) {
        synchronized (overlayLock) {
            isFrontCamera = front;
        }
    }

    /**
     * With a viewport, all use cases are bound as one group so they share the same crop.
     * appContext must be a LifecycleOwner, or the cast fails.
     */
    public final void bindRecordingUseCases(
            @NonNull ProcessCameraProvider provider,
            @NonNull CameraSelector cameraSelector,
            @NonNull String folder
    ) {
        ViewPort viewPort = buildViewPort();
        if (viewPort != null) {
            UseCaseGroup.Builder builder = new UseCaseGroup.Builder()
                    .addUseCase(preview)
                    .addUseCase(videoCapture)
                    .setViewPort(viewPort);
            // Image capture is added only in video-only mode, in both the grouped and the plain
            // bindings.
            if (isVideoOnlyMode()) {
                builder.addUseCase(imageCapture);
            }
            addImageAnalysisUseCase(builder);
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, builder.build());
        } else if (imageAnalysis != null && isVideoOnlyMode()) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageCapture, imageAnalysis);
        } else if (imageAnalysis != null) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageAnalysis);
        } else if (isVideoOnlyMode()) {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture, imageCapture);
        } else {
            camera = provider.bindToLifecycle((LifecycleOwner) appContext, cameraSelector, preview, videoCapture);
        }
        postRefreshBinding(folder);
    }

    /**
     * Single-thread executor that is recreated after shutdown, like the scheduler.
     */
    @NonNull
    public final synchronized ExecutorService getMediaExecutor() {
        ExecutorService current = mediaExecutor;
        if (current == null || current.isShutdown()) {
            mediaExecutor = newNamedSingleThreadExecutor("CameraXRecordSize");
        }
        return mediaExecutor;
    }

    /**
     * True for an active recording or for state 2 or 3, so it stays true while a stop is being
     * handled.
     */
    public boolean isRecordingActive() {
        return activeRecording != null || recordState == 2 || recordState == 3;
    }

    public final void handleSchedulerTimeout(long generation) {
        onFinalizeTimeout(generation, "scheduler");
    }

    /**
     * Recording threads are started first. With a preview view, reinitialization is posted to the
     * view so it runs on its UI thread.
     */
    public void restartCamera() {
        startRecordingThreads();
        View view = previewView;
        if (view != null) {
            view.post(() -> reinitializeCamera());
        } else {
            refreshOverlayState();
            ProcessCameraProvider provider = cameraProvider;
            if (provider != null) {
                bindUseCases(provider);
            } else {
                requestCameraProvider();
            }
        }
    }
}
