/*
 * Finds videos and prepares them for trimming using Android's MediaStore and
 * MediaMetadataRetriever. It covers full and paged MediaStore scans, a directory scan, thumbnail
 * strips, a cover frame, reads of dimensions and duration, and a clip step through VideoClipper.
 * The asynchronous loaders do their work on BackgroundExecutor or an RxJava io scheduler, and they
 * hand results to callbacks on that worker thread. Paged loading runs from loadVideoPage through
 * queryPageCursor, which tries Bundle arguments, then a LIMIT/OFFSET sort clause, then a full
 * query. It then passes each row through parseVideoInfoFromCursor, which filters the row and
 * builds a VideoInfo. The only shared state is the static thumbnail size, computed once from the
 * screen width when the class loads.
 */
package com.fenrerix.shortvideo.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.evratix.common.utils.DrawableProvider;
import com.evratix.common.utils.FileUtils;
import com.evratix.common.utils.log.LogUtils;
import com.fenrerix.shortvideo.filter.helper.MagicFilterType;
import com.fenrerix.shortvideo.interfaces.SingleCallback;
import com.fenrerix.shortvideo.interfaces.TrimVideoListener;
import com.fenrerix.shortvideo.media.VideoInfo;
import com.fenrerix.shortvideo.mediacodec.VideoClipper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TrimVideoUtil {

    public static final String TAG = "TrimVideoUtil";

    /**
     * Divides the usable screen width (screen width less 20dp) into the per-thumbnail width;
     * extractFrames itself takes one frame per second of video, not a fixed number of frames.
     */
    public static final int THUMB_COUNT = 15;

    public static final int MAX_RETRY = 4;

    /**
     * extractFrames multiplies the millisecond duration metadata by 1000 and divides by this
     * constant, so it takes one thumbnail per whole second.
     */
    public static final long MICROS_PER_SECOND = 1000000;

    //每个缩略图宽度
    public static int thumbWidth = (DeviceUtils.getScreenWidth() - DeviceUtils.dp2px(20)) / THUMB_COUNT;
    //每个缩略图高度
    public static final int thumbHeight = DeviceUtils.dp2px(60);


    /**
     * Only 0 to 9 get a leading zero: 7 gives "07", 12 gives "12", and -3 stays "-3";
     * formatDuration builds every field with it.
     */
    public static String toTwoDigitString(int time) {
        return (0 <= time && time < 10 ? "0" : "") + time;
    }

    public static int getThumbWidth() {
        return thumbWidth;
    }

    public static int getThumbHeight() {
        return thumbHeight;
    }

    /**
     * Queries one page of video media items.
     */
    public static VideoPageCursor queryVideoPage(ContentResolver contentResolver, int offset, int limit) {
        // The returned cursor, which may be null, belongs to the caller, who must close it;
        // loadVideoPage closes it in its finally block.
        return queryPageCursor(contentResolver, offset, limit);
    }

    /**
     * Reads one video media row into a VideoInfo.
     */
    public static VideoInfo readVideoInfo(Cursor cursor) {
        // Returns null for rows that parseVideoInfoFromCursor rejects, so callers must check for
        // null before adding.
        return parseVideoInfoFromCursor(cursor);
    }

    /**
     * Returns the video's date value as a number, or 0 when it is missing or invalid.
     */
    public static long getVideoDuration(VideoInfo videoInfo) {
        // Parses whatever was stored with setDate: DATE_ADDED text for MediaStore rows, or
        // lastModified milliseconds for directory scans. loadVideoPage sorts each page by this
        // value.
        return parseDurationField(videoInfo);
    }

    /**
     * Maps cursor progress to the 1-88 range, or 10 when the total is unknown.
     */
    public static int getProgressPercent(int processedCount, int totalCount) {
        return computeProgressPercent(processedCount, totalCount);
    }

    /**
     * 获取缓存缩略图
     *
     * @param context    context
     * @param uri        视频路径
     * @param thumbTasks 请求
     */
    public static void extractFrames(final Context context, final Uri uri, final SingleCallback<ArrayList<Bitmap>, Integer> thumbTasks) {

        // Frames collect here and go out in batches of three; the list is only touched inside the
        // background task.
        final ArrayList<Bitmap> thumbnailList = new ArrayList<>();
        // Runs asynchronously, so extractFrames returns at once and every callback fires on the
        // executor's thread, not on the caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(context, uri);
                    // Retrieve media duration in microseconds
                    String value = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // Duration metadata is in milliseconds, so multiplying by 1000 gives
                    // microseconds, the unit getFrameAtTime expects.
                    long duration = Long.parseLong(value) * 1000;
                    // One thumbnail per whole second, with a minimum of one. A 4500 ms clip gives
                    // 4500000 µs, numThumbs 4 and an interval of 1125000 µs, so frames come from
                    // 0, 1.125, 2.25 and 3.375 seconds. A zero duration gives one frame at time 0.
                    long numThumbs = duration < MICROS_PER_SECOND ? 1 : duration / MICROS_PER_SECOND;
                    final long interval = duration / numThumbs;
                    for (int i = 0; i < numThumbs; ++i) {
                        // OPTION_CLOSEST_SYNC snaps to the nearest key frame, so neighbouring
                        // thumbnails can show the same picture. Null frames are skipped and do not
                        // count toward a batch.
                        Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(i * interval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (bitmap != null) {
                            bitmap = BitmapUtils.scaleBitmap(bitmap, getThumbWidth(), getThumbHeight(), false);
                            thumbnailList.add(bitmap);
                            if (thumbnailList.size() == 3) {
                                // A clone is passed because the list is cleared right after. The
                                // second argument is the frame interval in microseconds, narrowed
                                // to int.
                                thumbTasks.onSingleCallback((ArrayList<Bitmap>) thumbnailList.clone(), (int) interval);
                                thumbnailList.clear();
                            }
                        }
                    }
                    // Sends the final partial batch of one or two frames; for example, four frames
                    // go out as batches of 3 and 1.
                    if (thumbnailList.size() > 0) {
                        thumbTasks.onSingleCallback((ArrayList<Bitmap>) thumbnailList.clone(), (int) interval);
                        thumbnailList.clear();
                    }
                } catch (final Throwable e) {
                    // Any failure, including a missing duration, is logged and no callback is made.
                    LogUtils.e(e, "Extract video frames failed");
                } finally {
                    try {
                        // Release runs on both success and failure, and its own exceptions are
                        // swallowed so they cannot replace the earlier outcome.
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                    }
                }
            }
        });
    }

    /**
     * Orders newest-added first, breaking ties by modification time and then by id, which gives a
     * total order; isCursorSorted checks a returned cursor against exactly this order.
     */
    public static String getVideoSortOrder() {
        return MediaStore.Video.Media.DATE_ADDED + " DESC, "
                + MediaStore.Video.Media.DATE_MODIFIED + " DESC, "
                + MediaStore.Video.Media._ID + " DESC";
    }

    /**
     * Maps progress into 1..88, leaving 90 for the completion report, and returns 10 for an
     * unknown total. For example, 50 of 200 gives ratio 0.25, and 1 + 0.25 * 87 = 22.75 rounds to
     * 23. Counts above the total are clamped to 88.
     */
    public static int computeProgressPercent(int processedCount, int totalCount) {
        if (totalCount <= 0) {
            return 10;
        }
        float ratio = (float) processedCount / (float) totalCount;
        ratio = Math.max(0f, Math.min(1f, ratio));
        return Math.max(1, Math.min(88, Math.round(1f + ratio * 87f)));
    }

    /**
     * Takes seconds, and every positive result includes hours. 125 gives "00:02:05". 3725 gives 62
     * minutes, so hours 1, minutes 2 and seconds 3725 - 3600 - 120 = 5, producing "01:02:05". 100
     * hours or more (360000 s and up) is capped at "99:59:59", and zero or negative input gives
     * "00:00" with no hours field.
     */
    public static String formatDuration(long durationSeconds) {
        if (durationSeconds <= 0) {
            return "00:00";
        }
        int total = (int) durationSeconds;
        int minutes = total / 60;
        if (minutes >= 60) {
            int hours = minutes / 60;
            if (hours > 99) {
                return "99:59:59";
            }
            minutes = minutes % 60;
            int seconds = (int) (durationSeconds - hours * 3600 - minutes * 60L);
            return toTwoDigitString(hours) + ":" + toTwoDigitString(minutes) + ":" + toTwoDigitString(seconds);
        }
        int seconds = total % 60;
        return "00:" + toTwoDigitString(minutes) + ":" + toTwoDigitString(seconds);
    }

    /**
     * Parses the compact UTC form with literal T and Z into epoch milliseconds. A string that does
     * not match throws a RuntimeException wrapping the ParseException; getTimeOffset catches it.
     */
    public static long parseMetadataDate(String metaDataDate) {
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Date date = sdf.parse(metaDataDate);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            throw new RuntimeException("Invalid date format", e);
        }
    }

    /***
     * 从文件夹获取视频文件
     *
     * @param context
     * @param path
     * @param videos
     */
    public static void loadVideoFilesFromDir(final Context context, final String path, SingleCallback<ArrayList<VideoInfo>, Integer> videos) {
        // Asynchronous; the callback fires on the executor thread with -1 as its second argument.
        // When the directory yields no files at all, no callback is made.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                ArrayList<File> fileList = new ArrayList<>();
                FileUtils.getFiles(path, fileList);
                if (fileList.size() > 0) {
                    //按修改时间倒序排序
                    Collections.sort(fileList, new Comparator<File>() {

                        @Override
                        public int compare(File o1, File o2) {
                            // The arguments are swapped so the most recently modified file comes
                            // first.
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        }
                    });
                    for (File file : fileList) {
                        // The suffix check is case-sensitive, so only names ending in lowercase
                        // ".mp4" are listed.
                        if (file.getName().endsWith(".mp4")) {
                            VideoInfo video = new VideoInfo();
                            video.setPath(file.getPath());
                            video.setName(file.getName());
                            video.setSize(file.length());
                            // The date is stored as lastModified milliseconds in text form, unlike
                            // MediaStore rows, which store DATE_ADDED.
                            video.setDate(file.lastModified() + "");
                            // Opens a separate retriever for each file; a file whose metadata
                            // cannot be read gets duration 0 but is still listed.
                            int duration = getDurationSeconds(file.getPath());
                            video.setDuration(duration);
                            videoInfos.add(video);
                        }
                    }
                    videos.onSingleCallback(new ArrayList<VideoInfo>(videoInfos), -1);
                }
            }
        });

    }


    /**
     * 从视频数据库加载视频文件，排除时长小于1秒的以及非视频类型的
     *
     * @param context
     */
    public static List<VideoInfo> queryAllVideos(Context context) {
        // Runs synchronously on the caller's thread. If any exception occurs, such as a missing
        // column, it returns the list built so far.
        List<VideoInfo> videoInfos = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        //按标题排序
        String sortOrder = MediaStore.Video.Media.TITLE;
        try {
            // A null projection requests every column, and rows come back ordered by title.
            Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    VideoInfo video = new VideoInfo();
                    //时间
                    int duration = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    video.setDuration(duration);
                    //原始文件ID
                    int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    video.setId(mediaId);
                    //文件类型
                    String mime_type = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    //获取原始路径
                    String _data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    video.setPath(_data);
                    //创建视频 Content Uri
                    Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + video.getId());
                    video.setUri(contentUri);
                    //路径为空或文件不存在时使用 Content Uri
                    if (TextUtils.isEmpty(video.getPath())) {
                        video.setPath(contentUri.toString());
                    } else if (!FileUtils.isFileExists(video.getPath())) {
                        video.setPath(contentUri.toString());
                    }


                    // A null or empty MIME type passes; only a non-empty type that does not start
                    // with "video/" is dropped.
                    if (!TextUtils.isEmpty(mime_type) && !mime_type.toLowerCase(Locale.getDefault()).startsWith("video/")) {
                        continue;
                    }
                    // Skips files whose path ends with this name.
                    if (video.getPath().endsWith("cydatra_compress.mp4")) {
                        continue;
                    }
                    //过滤时长小于1秒的视频
                    if (video.getDuration() < 1000) {
                        continue;
                    }
                    //添加时间
                    String _date = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    video.setDate(_date);
                    //文件名
                    String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                    video.setName(fileName);
                    //文件大小
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    video.setSize(size);

                    videoInfos.add(video);
                }
                cursor.close();
            }
            return videoInfos;
        } catch (Exception e) {
            e.printStackTrace();
            return videoInfos;
        }

    }


    /**
     * 从视频数据库加载视频文件，排除时长小于1秒的
     *
     * @param context
     * @param videos
     */
    public static void loadVideos(final Context context, SingleCallback<ArrayList<VideoInfo>, Integer> videos) {
        // Behaves like loadVideosWithProgress but reports no progress.
        loadVideosWithProgress(context, videos, null);
    }

    /**
     * Loads MediaStore videos and reports scan progress.
     */
    public static void loadVideosWithProgress(final Context context,
                                              SingleCallback<ArrayList<VideoInfo>, Integer> videos,
                                              VideoFileProgressCallback progressCallback) {
        // Callbacks fire on the executor thread. Results come as batches of 100 flagged 100, then
        // a last batch flagged -1 that may be empty. A null cursor or an exception instead gives a
        // final batch flagged 0.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                ContentResolver cr = context.getContentResolver();

                // No MIME_TYPE column is requested, so unlike queryAllVideos this scan applies no
                // MIME filter.
                String[] thumbColumns = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.WIDTH,
                        MediaStore.Video.Media.HEIGHT,
                        MediaStore.Video.Media.DISPLAY_NAME
                };
                //按修改时间倒序
                String sortOrder = MediaStore.Video.Media.DATE_MODIFIED + " desc";
                Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        thumbColumns, null, null, sortOrder);
                try {
                    if (cursor != null) {
                        // Counts every row, including rows filtered out later, so progress tracks
                        // rows scanned rather than videos kept.
                        int totalCount = Math.max(0, cursor.getCount());
                        int processedCount = 0;
                        int lastProgress = -1;
                        if (progressCallback != null) {
                            // Progress starts at 1 before any row is read.
                            progressCallback.onProgress(1, processedCount, totalCount);
                        }
                        while (cursor.moveToNext()) {
                            // Incremented before the filters run, so skipped rows still advance
                            // progress.
                            processedCount++;
                            if (progressCallback != null) {
                                int progress = getProgressPercent(processedCount, totalCount);
                                // Reports only when the rounded percentage changes, so even a
                                // 10000-row scan sends at most 88 updates inside the loop.
                                if (progress != lastProgress) {
                                    progressCallback.onProgress(progress, processedCount, totalCount);
                                    lastProgress = progress;
                                }
                            }
                            VideoInfo video = new VideoInfo();
                            //时间
                            int duration = (int) cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                            video.setDuration(duration);
                            //原始文件ID
                            int mediaId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                            video.setId(mediaId);
                            //获取原始路径
                            String _data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                            video.setPath(_data);
                            //创建视频 Content Uri
                            Uri contentUri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + video.getId());
                            video.setUri(contentUri);
                            //路径为空或文件不存在时使用 Content Uri
                            if (TextUtils.isEmpty(video.getPath())) {
                                video.setPath(contentUri.toString());
                            } else if (!FileUtils.isFileExists(video.getPath())) {
                                video.setPath(contentUri.toString());
                            }

                            if (video.getPath().endsWith("cydatra_compress.mp4")) {
                                continue;
                            }
                            //过滤时长小于1秒的视频
                            if (video.getDuration() < 1000) {
                                continue;
                            }

                            int width = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.WIDTH));
                            video.setWidth(width);
                            int height = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT));
                            video.setHeight(height);
                            //添加时间
                            String _date = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                            video.setDate(_date);
                            //文件名
                            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
                            video.setName(fileName);
                            //文件大小
                            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                            video.setSize(size);


                            videoInfos.add(video);

                            //每解析到100个返回一次
                            if (videoInfos.size() >= 100) {
                                videos.onSingleCallback(new ArrayList<VideoInfo>(videoInfos), 100);
                                videoInfos.clear();
                            }

                        }
                        if (progressCallback != null) {
                            // 90 marks completion; the 1..88 range used during scanning never
                            // reaches it.
                            progressCallback.onProgress(90, totalCount, totalCount);
                        }
                        videos.onSingleCallback(new ArrayList<VideoInfo>(videoInfos), -1);
                    } else {
                        if (progressCallback != null) {
                            progressCallback.onProgress(90, 0, 0);
                        }
                        // With a null cursor, the callback gets an empty list flagged 0.
                        videos.onSingleCallback(videoInfos, 0);
                    }
                } catch (Exception e) {
                    // If an exception occurs after some batches were sent, the rows gathered since
                    // the last batch are delivered flagged 0.
                    if (progressCallback != null) {
                        progressCallback.onProgress(90, 0, 0);
                    }
                    videos.onSingleCallback(videoInfos, 0);
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        // Runs on every path, including after an exception inside the loop.
                        cursor.close();
                    }
                }
            }

        });
    }

    /**
     * Parses the VideoInfo's date text as a long. Null info, empty text, or text that is not a
     * whole number gives 0; for example, "12345" gives 12345 and "12.5" gives 0.
     */
    public static long parseDurationField(VideoInfo videoInfo) {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.getDate())) {
            return 0L;
        }
        try {
            return Long.parseLong(videoInfo.getDate());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }


    /**
     * Metadata date minus the duration value, or 0 on failure.
     */
    public static long getTimeOffset(String redPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(redPath);
            String retrieverDateTime = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            // parseMetadataDate returns epoch milliseconds, and the value subtracted is the raw
            // duration metadata. A missing or unparseable date throws inside the try, so the
            // method returns 0.
            return parseMetadataDate(retrieverDateTime) - getDurationSeconds(redPath);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Duration metadata of the file, or 0 on failure.
     */
    public static int getDurationSeconds(String redPath) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        int seconds = 0;
        try {
            mediaMetadataRetriever.setDataSource(redPath);
            // METADATA_KEY_DURATION is reported in milliseconds, so a 3.5 s clip gives 3500.
            // Missing metadata makes parseInt throw, and the result stays 0.
            seconds = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
            }
        }
        return seconds;
    }

    /**
     * Prefixes non-http paths with file://; returns an empty string for paths shorter than 5 characters.
     */
    public static String toPlayableUri(String uri) {
        if (TextUtils.isEmpty(uri) || uri.length() < 5) {
            return "";
        }
        return uri.substring(0, 4).equalsIgnoreCase("http") ?
                uri : "file://" + uri;
    }


    /***
     * 分页读取视频
     * 1. 先使用 Bundle 传入 sort order、limit、offset 查询
     * 2. 不可用时在排序语句后加 LIMIT、OFFSET 查询
     * 3. 仍不可用时查询全部，再移动 cursor 到 offset
     *
     * @param context  context
     * @param offset   offset
     * @param limit    limit
     * @param callback callback
     */
    public static void loadVideoPage(Context context, int offset, int limit, VideoPageCallback callback) {
        // Only the application context is captured, so the background task keeps no reference to
        // the context passed in.
        Context appContext = context.getApplicationContext();
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                // A negative offset becomes 0, and a limit below 1 becomes 1.
                int safeOffset = Math.max(0, offset);
                int safeLimit = Math.max(1, limit);
                // One extra row is requested as a probe: its presence alone sets hasMore, and it
                // is never parsed.
                int queryLimit = safeLimit + 1;
                ArrayList<VideoInfo> videoInfos = new ArrayList<>();
                Cursor cursor = null;
                int scanned = 0;
                try {
                    ContentResolver contentResolver = appContext.getContentResolver();
                    VideoPageCursor pageCursor = queryVideoPage(contentResolver, safeOffset, queryLimit);
                    cursor = pageCursor.cursor;
                    if (cursor != null) {
                        // A fallback cursor holds the whole table, so it is placed at offset - 1
                        // and the first moveToNext lands on row offset; exact-page cursors already
                        // start at the page.
                        if (!pageCursor.isExactPage && safeOffset > 0) {
                            cursor.moveToPosition(safeOffset - 1);
                        }

                        while (scanned < queryLimit && cursor.moveToNext()) {
                            scanned++;
                            // With limit 20, the 21st row makes scanned 21, ends the loop, and
                            // later sets hasMore.
                            if (scanned > safeLimit) {
                                break;
                            }

                            // Rejected rows return null but still count toward scanned, so a page
                            // can hold fewer than limit videos while nextOffset still moves past
                            // them.
                            VideoInfo video = readVideoInfo(cursor);
                            if (video != null) {
                                videoInfos.add(video);
                            }
                        }
                    }
                } catch (Exception e) {
                    // The failure is logged, and the callback still fires with whatever was read.
                    LogUtils.e(e, "Load MediaStore video page failed");
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // With offset 40 and limit 20: scanning 21 rows gives hasMore true and nextOffset
                // 60, while scanning only 12 rows gives hasMore false and nextOffset 52.
                boolean hasMore = scanned > safeLimit;
                int nextOffset = safeOffset + Math.min(scanned, safeLimit);
                // Reorders only within this page, by the numeric date value descending and then by
                // id descending.
                Collections.sort(videoInfos, (o1, o2) -> {
                    int durationCompare = Long.compare(
                            getVideoDuration(o2),
                            getVideoDuration(o1)
                    );
                    if (durationCompare != 0) {
                        return durationCompare;
                    }
                    return Integer.compare(o2.getId(), o1.getId());
                });
                // Runs on the executor thread, once per loadVideoPage call, including after an
                // exception.
                callback.onPageLoaded(videoInfos, nextOffset, hasMore);
            }
        });
    }

    /**
     * videoInfos holds the accepted rows of one page. nextOffset is the offset to pass to the next
     * loadVideoPage call. hasMore is true when a row existed beyond the page.
     */
    public interface VideoPageCallback {
        void onPageLoaded(java.util.ArrayList<VideoInfo> videoInfos, int nextOffset, boolean hasMore);
    }


    /**
     * progress is 1 at the start, 1..88 while scanning, and 90 at the end. The counts are rows
     * processed and total cursor rows, and both are 0 when the cursor was null or the scan failed.
     */
    public interface VideoFileProgressCallback {
        void onProgress(int progress, int processedCount, int totalCount);
    }


    /**
     * 获取视频封面帧图
     *
     * @param context context
     * @param path    path
     */
    public static Observable<Bitmap> extractCoverFrame(Context context, String path) {
        // observeOn switches to the io scheduler before flatMap, so the retriever work runs there.
        // The emitted bitmap may be null when no frame could be decoded.
        return Observable.just(1)
                .observeOn(Schedulers.io())
                .flatMap(new Func1<Integer, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(Integer ignored) {
                        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

                        try {
                            // On Android Q and later, the data source is the content Uri obtained
                            // from DrawableProvider; on earlier versions it is the raw path.
                            if (com.evratix.common.utils.DeviceUtils.isAndroidQ) {
                                // 1. 获取视频的 Content URI
                                Uri contentUri = DrawableProvider.getVideoContentUri(context, path);
                                // 2. 使用 Content URI 设置数据源
                                metadataRetriever.setDataSource(context, contentUri);
                            } else {
                                // Android Q 以下使用文件路径设置数据源
                                metadataRetriever.setDataSource(path);
                            }
                        } catch (Exception e) {
                            // A failure to set the source is only logged, and frame extraction is
                            // still attempted on the same retriever.
                            e.printStackTrace();
                            LogUtils.d("视频解析错误:" + path);
                        }
                        Bitmap bitmap;
                        try {
                            // With no arguments, getFrameAtTime picks a representative frame; if
                            // that returns null or throws, a key frame near 1 µs is tried. An
                            // exception from the retry inside the catch block is not caught, so it
                            // reaches the subscriber as an error.
                            bitmap = metadataRetriever.getFrameAtTime();
                            if (bitmap == null) {
                                bitmap = metadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bitmap = metadataRetriever.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        }
                        try {
                            metadataRetriever.release();
                        } catch (Exception e) {

                        }
                        return Observable.just(bitmap);
                    }
                });
    }

    /**
     * Updates and returns the same instance. Every parse happens before any setter, so on any
     * failure, such as an unreadable path or missing metadata, width and height stay untouched.
     */
    public static VideoInfo fillVideoDimensions(VideoInfo videoInfo) {
        MediaMetadataRetriever metadataRetriever = null;
        try {
            metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(videoInfo.getPath());
            int rotation = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            int nowWidth = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int nowHeight = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            // A rotation of 90 or 270 swaps the stored sides; for example, 1920x1080 stored with
            // rotation 90 becomes width 1080 and height 1920.
            if (rotation == 90 || rotation == 270) {
                videoInfo.setWidth(nowHeight);
                videoInfo.setHeight(nowWidth);
            } else {
                videoInfo.setWidth(nowWidth);
                videoInfo.setHeight(nowHeight);
            }
        } catch (Exception e) {
            return videoInfo;
        } finally {
            if (metadataRetriever != null) {
                try {
                    metadataRetriever.release();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return videoInfo;
    }

    /**
     * Checks that the cursor follows getVideoSortOrder: no row may exceed the previous one by
     * DATE_ADDED, then DATE_MODIFIED, then _ID. A null cursor or one with fewer than two rows
     * counts as sorted.
     */
    public static boolean isCursorSorted(Cursor cursor) {
        if (cursor == null || cursor.getCount() < 2) {
            return true;
        }
        int originalPosition = cursor.getPosition();
        int dateAddedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
        int dateModifiedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED);
        int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        // Starting at MAX_VALUE lets the first row always pass.
        long previousDateAdded = Long.MAX_VALUE;
        long previousDateModified = Long.MAX_VALUE;
        long previousId = Long.MAX_VALUE;
        boolean sorted = true;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // A missing column reads as 0 on every row, so it can never make the result unsorted.
            long dateAdded = dateAddedIndex >= 0 ? cursor.getLong(dateAddedIndex) : 0L;
            long dateModified = dateModifiedIndex >= 0 ? cursor.getLong(dateModifiedIndex) : 0L;
            long id = idIndex >= 0 ? cursor.getLong(idIndex) : 0L;
            // For example, rows (100, 5, 9) then (100, 6, 3) fail, because DATE_ADDED ties and
            // DATE_MODIFIED rises from 5 to 6.
            if (dateAdded > previousDateAdded
                    || (dateAdded == previousDateAdded && dateModified > previousDateModified)
                    || (dateAdded == previousDateAdded && dateModified == previousDateModified && id > previousId)) {
                sorted = false;
                break;
            }
            previousDateAdded = dateAdded;
            previousDateModified = dateModified;
            previousId = id;
        }
        // Restores the original position, so loadVideoPage reads the cursor from where it started.
        cursor.moveToPosition(originalPosition);
        return sorted;
    }

    /**
     * Tries three ways to get one page, in order, and returns the first that passes. The flag
     * tells the caller whether the cursor already starts at offset.
     */
    public static VideoPageCursor queryPageCursor(ContentResolver contentResolver, int offset, int limit) {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.WIDTH,
                MediaStore.Video.Media.HEIGHT,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.MIME_TYPE
        };

        try {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, getVideoSortOrder());
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, limit);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, offset);
            Cursor cursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    queryArgs,
                    null
            );
            // The provider may ignore Bundle arguments, so the result is accepted only when it has
            // at most limit rows and follows the sort order. Otherwise it is closed and the next
            // way is tried.
            if ((cursor != null && cursor.getCount() <= limit && isCursorSorted(cursor))) {
                return new VideoPageCursor(cursor, true);
            } else if (cursor != null) {
                cursor.close();
            }
        } catch (RuntimeException ignored) {
        }

        // With limit 21 and offset 40, this appends " LIMIT 21 OFFSET 40" to the sort order text.
        String limitSortOrder = getVideoSortOrder() + " LIMIT " + limit + " OFFSET " + offset;
        try {
            Cursor limitedCursor = contentResolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    limitSortOrder
            );
            // Accepted on row count alone; the order is not rechecked here.
            if ((limitedCursor != null && limitedCursor.getCount() <= limit)) {
                return new VideoPageCursor(limitedCursor, true);
            } else if (limitedCursor != null) {
                limitedCursor.close();
            }
        } catch (RuntimeException ignored) {
        }

        // The last resort is the full sorted table. This query is outside any try block, so its
        // exception reaches loadVideoPage's catch; the cursor may be null.
        Cursor cursor = contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection,
                null,
                null,
                getVideoSortOrder()
        );
        return new VideoPageCursor(cursor, false);
    }

    /**
     * Returns null for an id of 0 or below, a duration under 1000 ms, a non-empty MIME type that
     * is not video, or a path ending in the compressed-output name. A missing id or duration
     * column reads as 0 and is therefore rejected.
     */
    public static VideoInfo parseVideoInfoFromCursor(Cursor cursor) {
        int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
        int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
        int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
        int mimeTypeIndex = cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE);

        long mediaId = idIndex >= 0 ? cursor.getLong(idIndex) : 0L;
        long duration = durationIndex >= 0 ? cursor.getLong(durationIndex) : 0L;
        String mimeType = mimeTypeIndex >= 0 ? cursor.getString(mimeTypeIndex) : null;

        if (mediaId <= 0 || duration < 1000L) {
            return null;
        }
        if (!TextUtils.isEmpty(mimeType) && !mimeType.toLowerCase(Locale.getDefault()).startsWith("video/")) {
            return null;
        }

        Uri contentUri = Uri.withAppendedPath(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(mediaId)
        );
        String path = dataIndex >= 0 ? cursor.getString(dataIndex) : null;
        // An empty or missing-on-disk path is replaced by the content Uri string, so path is
        // non-null from here on.
        if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
            path = contentUri.toString();
        }
        if (path.endsWith("cydatra_compress.mp4")) {
            return null;
        }

        VideoInfo video = new VideoInfo();
        video.setId((int) mediaId);
        video.setUri(contentUri);
        video.setPath(path);
        // Clamped so a very long duration cannot wrap negative on the int cast.
        video.setDuration((int) Math.min(duration, Integer.MAX_VALUE));

        int widthIndex = cursor.getColumnIndex(MediaStore.Video.Media.WIDTH);
        int heightIndex = cursor.getColumnIndex(MediaStore.Video.Media.HEIGHT);
        int dateAddedIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
        int displayNameIndex = cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
        int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);

        video.setWidth(widthIndex >= 0 ? cursor.getInt(widthIndex) : 0);
        video.setHeight(heightIndex >= 0 ? cursor.getInt(heightIndex) : 0);
        // A missing DATE_ADDED column gives "0", which getVideoDuration then reads as 0.
        video.setDate(dateAddedIndex >= 0 ? cursor.getString(dateAddedIndex) : "0");
        video.setName(displayNameIndex >= 0 ? cursor.getString(displayNameIndex) : "");
        video.setSize(sizeIndex >= 0 ? cursor.getLong(sizeIndex) : 0L);
        return video;
    }

    /**
     * isExactPage true means the cursor holds only the requested page, starting at offset; false
     * means it holds the whole table and the caller must seek. Either way the caller closes the
     * cursor.
     */
    public static final class VideoPageCursor {
        public final Cursor cursor;
        public final boolean isExactPage;

        public VideoPageCursor(Cursor cursor, boolean isExactPage) {
            this.cursor = cursor;
            this.isExactPage = isExactPage;
        }
    }

    /**
     * Sets up the clipper with no filter and forwards its finish as onFinishTrim(finalPath) and
     * its cancel as onCancel; an IOException from clipVideo also ends in onCancel.
     */
    public static void clipVideo(Context contenxt, String dataPath, String finalPath, long startRecordTime, long endRecordTime, TrimVideoListener listener) {
        VideoClipper mVideoClipper = new VideoClipper();
        mVideoClipper.setFilterType(MagicFilterType.NONE);
        // 设置视频源
        mVideoClipper.setInputVideoPath(contenxt, dataPath);
        // 设置视频保存路径
        mVideoClipper.setOutputVideoPath(finalPath);
        mVideoClipper.setOnVideoCutFinishListener(new VideoClipper.OnVideoCutFinishListener() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFinish() {
                listener.onFinishTrim(finalPath);
            }

        });

        // The length passed is end minus start in the caller's units; for example, start 2000000
        // and end 7000000 give 5000000.
        long durationRecord = endRecordTime - startRecordTime;
        try {
            // onStartTrim runs only after clipVideo returns. An IOException is logged and
            // reported to the listener as a cancel.
            mVideoClipper.clipVideo(startRecordTime, durationRecord);
            listener.onStartTrim();

        } catch (IOException e) {
            e.printStackTrace();
            listener.onCancel();
        }
    }

}
