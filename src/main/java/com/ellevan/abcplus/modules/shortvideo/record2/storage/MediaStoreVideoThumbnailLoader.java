/*
 * Loads video thumbnails from the media store into ImageViews off the main thread, backed by an
 * in-memory cache sized in kilobytes. loadThumbnail shows a cache hit at once. Otherwise it wraps
 * decodeAndDeliver in a FutureTask, records it in pendingRequests keyed by view, and queues it on
 * a two-thread pool. The worker decodes with createThumbnail, caches the result and posts
 * deliverBitmap to the main thread, which applies the bitmap only if that request is still the
 * view's current one. cancelRequest and release abort in-flight work through each request's
 * CancellationSignal and future; release also stops the pool and empties the cache.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.storage;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LruCache;
import android.util.Size;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenrerix.shortvideo.media.VideoInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class MediaStoreVideoThumbnailLoader {
    public static final String PERF_TAG = "QuickClipAlbumPerf";
    public static final int THUMBNAIL_SIZE = 320;
    /**
     * 8 × 1024 = 8,192 KB, about 8 MB. A 320×320 RGB_565 bitmap takes 320 × 320 × 2 = 204,800
     * bytes, counted as 200 KB, so roughly 40 such thumbnails fit.
     */
    public static final int CACHE_SIZE_KB = 8 * 1024;
    /**
     * With both threads busy, up to 24 more tasks wait; the next one is rejected and its view gets
     * the placeholder.
     */
    public static final int MAX_QUEUE_SIZE = 24;

    public final ContentResolver contentResolver;
    public final ThreadPoolExecutor executor;
    public final LruCache<String, Bitmap> cache;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys let a discarded ImageView drop its entry. The synchronized wrapper guards single
     * calls, and release also locks it explicitly while copying the keys.
     */
    public final Map<ImageView, ThumbnailRequest> pendingRequests =
            Collections.synchronizedMap(new WeakHashMap<ImageView, ThumbnailRequest>());
    public final AtomicBoolean firstThumbnailRecorded = new AtomicBoolean(false);
    public final AtomicInteger thumbnailCount = new AtomicInteger(0);
    public final AtomicLong totalDurationMs = new AtomicLong(0L);
    public final AtomicLong maxDurationMs = new AtomicLong(0L);
    /**
     * Volatile so workers and main-thread checks see release at once; once true it is never reset.
     */
    public volatile boolean released;

    public MediaStoreVideoThumbnailLoader(@NonNull Context context) {
        contentResolver = context.getApplicationContext().getContentResolver();
        executor = new ThreadPoolExecutor(
                2,
                2,
                10L,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(MAX_QUEUE_SIZE),
                new ThumbnailThreadFactory(),
                new ThreadPoolExecutor.AbortPolicy());
        // Idle workers exit after 10 seconds, so the pool holds no threads while no thumbnails are
        // loading.
        executor.allowCoreThreadTimeOut(true);
        cache = new LruCache<String, Bitmap>(CACHE_SIZE_KB) {
            // Entry sizes are measured in kilobytes.
            @Override
            public int sizeOf(@NonNull String key, @NonNull Bitmap value) {
                try {
                    // Each entry counts at least 1 KB, so even tiny bitmaps use up budget; if the
                    // allocation size call throws, row bytes times height is used instead.
                    return Math.max(1, value.getAllocationByteCount() / 1024);
                } catch (RuntimeException ignored) {
                    return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
                }
            }
        };
    }

    public boolean isMediaStoreUri(@Nullable VideoInfo videoInfo) {
        if (videoInfo == null || videoInfo.getUri() == null) {
            return false;
        }
        Uri uri = videoInfo.getUri();
        // Only content URIs with the media authority qualify; file paths and other providers
        // return false.
        return ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && "media".equals(uri.getAuthority());
    }

    public void loadThumbnail(
            @NonNull VideoInfo videoInfo,
            @NonNull ImageView imageView,
            @DrawableRes int loadingRes,
            @DrawableRes int placeholderRes) {
        // Dropping the view's earlier request keeps a recycled list cell from later showing
        // another video's bitmap.
        cancelRequest(imageView);
        imageView.setImageResource(loadingRes);
        // After release, or when there is no URI, the view goes straight to the placeholder.
        if (released || videoInfo.getUri() == null) {
            imageView.setImageResource(placeholderRes);
            return;
        }

        String key = cacheKey(videoInfo);
        Bitmap cached = cache.get(key);
        // A recycled cached bitmap counts as a miss and is decoded again.
        if (cached != null && !cached.isRecycled()) {
            imageView.setImageBitmap(cached);
            return;
        }

        ThumbnailRequest request = new ThumbnailRequest(imageView, videoInfo, key, placeholderRes);
        // A FutureTask rather than a bare Runnable, so cancelRequest can both interrupt it and
        // remove it from the queue by identity.
        FutureTask<Void> future = new FutureTask<>(() -> {
            decodeAndDeliver(request);
            return null;
        });
        request.future = future;
        // The request is stored before execute, so a cancel issued right after can find it.
        pendingRequests.put(imageView, request);
        try {
            executor.execute(future);
        } catch (RejectedExecutionException execution) {
            // Rejection happens when the queue is full or the pool is shut down; the two-argument
            // remove drops only this exact request.
            pendingRequests.remove(imageView, request);
            imageView.setImageResource(placeholderRes);
        }
    }

    public void cancelRequest(@Nullable ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Removing the entry first means a later deliverBitmap finds a different or missing entry
        // and discards its bitmap.
        ThumbnailRequest request = pendingRequests.remove(imageView);
        if (request == null) {
            return;
        }
        request.cancellationSignal.cancel();
        FutureTask<Void> future = request.future;
        if (future != null) {
            future.cancel(true);
            // Removing the queued task frees its slot among the 24, so cancelled requests do not
            // cause new ones to be rejected.
            executor.remove(future);
        }
    }

    public void release() {
        if (released) {
            return;
        }
        // The flag is set before cancelling, so deliveries already posted are dropped and new
        // loads show placeholders.
        released = true;
        List<ImageView> imageViews;
        synchronized (pendingRequests) {
            // Keys are copied under the map's lock because cancelRequest removes entries, which
            // would break a live iteration.
            imageViews = new ArrayList<>(pendingRequests.keySet());
        }
        for (ImageView imageView : imageViews) {
            cancelRequest(imageView);
        }
        // This interrupts running decodes; later execute calls are rejected and fall back to the
        // placeholder.
        executor.shutdownNow();
        cache.evictAll();
    }

    public final void decodeAndDeliver(@NonNull ThumbnailRequest request) {
        long start = SystemClock.elapsedRealtime();
        Bitmap bitmap = null;
        try {
            bitmap = createThumbnail(request.videoInfo, request.cancellationSignal);
        } catch (Exception exception) {
            // Exceptions caused by cancellation are expected and are not logged.
            if (!request.cancellationSignal.isCanceled()) {
                Log.w(PERF_TAG, "thumbnail_failed uri=" + request.videoInfo.getUri(), exception);
            }
        }
        // A cancelled or interrupted result is not cached, timed or delivered.
        if (request.cancellationSignal.isCanceled() || Thread.currentThread().isInterrupted()) {
            return;
        }
        if (bitmap != null) {
            cache.put(request.key, bitmap);
        }
        // Failed decodes that produced null are still timed and delivered, so the view ends on the
        // placeholder.
        recordTiming(SystemClock.elapsedRealtime() - start);
        Bitmap finalBitmap = bitmap;
        mainHandler.post(() -> deliverBitmap(request, finalBitmap));
    }

    @Nullable
    public final Bitmap createThumbnail(@NonNull VideoInfo videoInfo, @NonNull CancellationSignal cancellationSignal)
            throws Exception {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bitmap bitmap = contentResolver.loadThumbnail(
                    videoInfo.getUri(),
                    new Size(THUMBNAIL_SIZE, THUMBNAIL_SIZE),
                    cancellationSignal);
            // Converting to RGB_565 halves memory for ARGB_8888 bitmaps, from 4 bytes per pixel to
            // 2, so about twice as many fit in the cache.
            if (bitmap != null && bitmap.getConfig() != Bitmap.Config.RGB_565) {
                Bitmap rgb565 = bitmap.copy(Bitmap.Config.RGB_565, false);
                // The original is recycled only when a distinct copy was made; if the copy fails,
                // the original is returned unchanged.
                if (rgb565 != null && rgb565 != bitmap) {
                    bitmap.recycle();
                    return rgb565;
                }
            }
            return bitmap;
        }

        // Before Android 10, the legacy thumbnail API looks the video up by its media row id and
        // decodes the mini kind as RGB_565.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return MediaStore.Video.Thumbnails.getThumbnail(
                contentResolver,
                videoInfo.getId(),
                MediaStore.Video.Thumbnails.MINI_KIND,
                options);
    }

    public final void deliverBitmap(@NonNull ThumbnailRequest request, @Nullable Bitmap bitmap) {
        // This runs on the main thread; the identity check drops results for views that were
        // cancelled or rebound to another request.
        if (released || pendingRequests.get(request.imageView) != request) {
            return;
        }
        pendingRequests.remove(request.imageView, request);
        if (bitmap == null || bitmap.isRecycled()) {
            request.imageView.setImageResource(request.placeholderRes);
            return;
        }
        request.imageView.setImageBitmap(bitmap);
    }

    public final void recordTiming(long durationMs) {
        // Only the first timed decode after construction logs this line.
        if (firstThumbnailRecorded.compareAndSet(false, true)) {
            Log.i(PERF_TAG, "first_thumbnail durationMs=" + durationMs);
        }
        int count = thumbnailCount.incrementAndGet();
        totalDurationMs.addAndGet(durationMs);
        maxDurationMs.accumulateAndGet(durationMs, Math::max);
        // Every 12th decode logs the running average. For example, 24 decodes totalling 1,200 ms
        // log avgMs=50. cacheKb is the cache size in kilobytes as counted by sizeOf.
        if (count % 12 == 0) {
            Log.i(
                    PERF_TAG,
                    "thumbnail_batch count=" + count
                            + " avgMs=" + (totalDurationMs.get() / count)
                            + " maxMs=" + maxDurationMs.get()
                            + " cacheKb=" + cache.size());
        }
    }

    @NonNull
    public final String cacheKey(@NonNull VideoInfo videoInfo) {
        // Size and date are part of the key, so a changed file at the same URI gets a new entry
        // instead of a stale thumbnail.
        return videoInfo.getUri() + ":" + videoInfo.getSize() + ":" + videoInfo.getDate();
    }

    public static final class ThumbnailRequest {
        public final ImageView imageView;
        public final VideoInfo videoInfo;
        public final String key;
        public final int placeholderRes;
        /**
         * The decode call and cancelRequest share this signal; cancelling it aborts a
         * loadThumbnail call in progress.
         */
        public final CancellationSignal cancellationSignal = new CancellationSignal();
        /**
         * Assigned after construction but before the request is put in the map or queued.
         */
        public FutureTask<Void> future;

        public ThumbnailRequest(ImageView imageView, VideoInfo videoInfo, String key, int placeholderRes) {
            this.imageView = imageView;
            this.videoInfo = videoInfo;
            this.key = key;
            this.placeholderRes = placeholderRes;
        }
    }

    public static final class ThumbnailThreadFactory implements ThreadFactory {
        public final AtomicInteger threadCounter = new AtomicInteger(1);

        private ThumbnailThreadFactory() {}

        @Override
        public Thread newThread(@NonNull Runnable runnable) {
            Thread thread = new Thread(() -> {
                // Priority is set inside the new thread because setThreadPriority applies to the
                // calling thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }, "media-thumb-" + threadCounter.getAndIncrement());
            // Daemon threads do not keep the process's virtual machine from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
