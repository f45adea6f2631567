/*
 * Concatenates a list of videos into one output in batches of BATCH_SIZE. Each batch goes to a
 * temp file beside the output, and the next batch starts from the previous batch's onComplete;
 * after the last batch, mergeTempFiles joins the temp files into the final video. Each concat
 * tries FFBuildUtil's fast concat and switches to its smart concat when the fast one errors or
 * leaves an invalid file. The switch is recorded in a shared one-element boolean array that the
 * progress text reads. maxProgress keeps the reported percentage from going down, and batch and
 * merge success and error paths finish through completeVideo.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoCombiner {

    public static final int BATCH_SIZE = 8; // 每批合并 8 个视频

    public static final String VIDEO_EXTENSION = ".mp4";
    /**
     * Temp files are named this prefix plus the batch number plus VIDEO_EXTENSION in the output's
     * directory, e.g. temp_combined_0.mp4 for the first batch.
     */
    public static final String TEMP_FILE_PREFIX = "temp_combined_";


    public ICombineListener listener;

    public VideoCombiner(ICombineListener listener) {
        this.listener = listener;
    }

    /**
     * Highest percentage sent to the listener in the current run; combineVideosMode resets it to 0
     * before the first batch.
     */
    public int maxProgress = 0;

    /**
     * A negative progress leaves out the percentage; fast mode with writePath "A" and progress 42
     * gives "正在快速合成A的集锦 42%".
     */
    public final String buildProgressText(String writePath, boolean fastCombine, int progress) {
        String modeText = fastCombine ? "快速" : "努力";
        String text = "正在" + modeText + "合成" + writePath + "的集锦";
        if (progress >= 0) {
            return text + " " + progress + "%";
        }
        return text;
    }

    public final int percent(long totalDuration, long processedDuration) {
        // Returns 0 for a non-positive total and caps at 99, so a progress line never shows 100;
        // 5000 done of 4000 gives 125, reported as 99.
        if (totalDuration <= 0) {
            return 0;
        }
        int value = (int) (Math.max(0L, processedDuration) * 100L / totalDuration);
        if (value < 0) {
            return 0;
        }
        if (value > 99) {
            return 99;
        }
        return value;
    }

    public final long totalDuration(List<String> filePathList) {
        long total = 0;
        if (filePathList == null) {
            return total;
        }
        for (String filePath : filePathList) {
            // Negative durations count as 0 so they cannot lower the total.
            total += Math.max(0L, VideoDurationUtil.getDurationMillis(filePath));
        }
        return total;

    }

    public void combineVideos(String writePath, String outputFile, List<String> inputFiles, int rawVideoWidth, int rawVideoHeight) {
        combineVideosMode(writePath, outputFile, inputFiles, rawVideoWidth, rawVideoHeight, true);
    }

    public void combineVideosMode(String writePath, String outputFile, List<String> inputFiles, int rawVideoWidth, int rawVideoHeight, boolean fastCombine) {
        // An empty or null list still finishes: completeVideo adds outputFile to the media store
        // only if it already passes isValidOutput, then calls onCombineFinish.
        if (inputFiles == null || inputFiles.isEmpty()) {
            completeVideo(outputFile);
            return;
        }
        maxProgress = 0;
        List<String> tempFiles = new ArrayList<>();
        combineBatch(writePath, outputFile, inputFiles, 0, tempFiles, rawVideoWidth, rawVideoHeight, fastCombine);
    }


    // fastCombine[0] is cleared when the fast concat falls back to the smart concat
    public final void concatVideos(String[] inputFilePathList, String outputFilePath, int rawVideoWidth, int rawVideoHeight, boolean[] fastCombine,IFFmpegCallBack callBack) {
        // Read once here: true runs concatVideoFast, false goes straight to FFBuildUtil's smart
        // concat.
        if (fastCombine[0]) {
            concatVideoFast(inputFilePathList, outputFilePath, rawVideoWidth, rawVideoHeight, fastCombine, callBack);
        } else {
            FFBuildUtil.INSTANCE.concatVideoSmart(inputFilePathList, outputFilePath, rawVideoWidth, rawVideoHeight, true, callBack);
        }
    }

    public final void concatVideoFast(String[] inputFilePathList, String outputFilePath, int rawVideoWidth, int rawVideoHeight, boolean[] fastCombine, IFFmpegCallBack callBack) {
        FFBuildUtil.INSTANCE.concatVideoFast(inputFilePathList, outputFilePath, new IFFmpegCallBack() {
            @Override
            public void onCancel() {
                callBack.onCancel();
            }

            @Override
            public void onComplete() {
                // A fast concat can report success yet leave a file that isValidOutput rejects;
                // that file is deleted and the smart concat rewrites the same path, reporting to
                // the caller's callback.
                if (isValidOutput(outputFilePath)) {
                    callBack.onComplete();
                    return;
                }
                File invalidOutput = new File(outputFilePath);
                if (invalidOutput.exists()) {
                    invalidOutput.delete();
                }
                Log.e("ffmpegcmd", "concatVideoFast output invalid, fallback smart concat: " + outputFilePath);
                // Cleared before the smart concat starts so progress text built from now on shows
                // the non-fast mode.
                fastCombine[0] = false;
                FFBuildUtil.INSTANCE.concatVideoSmart(inputFilePathList, outputFilePath, rawVideoWidth, rawVideoHeight, true, callBack);
            }

            @Override
            public void onError(int returnCode, String msg) {
                // Partial output from the failed fast run is removed before the smart concat
                // writes the same path.
                File output = new File(outputFilePath);
                if (output.exists()) {
                    output.delete();
                }
                Log.e("ffmpegcmd", "concatVideoFast failed, fallback smart concat: " + msg);
                fastCombine[0] = false;
                FFBuildUtil.INSTANCE.concatVideoSmart(inputFilePathList, outputFilePath, rawVideoWidth, rawVideoHeight, true, callBack);
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                callBack.onProgress(progress, progressTime);
            }

            @Override
            public void onStart() {
                callBack.onStart();
            }
        });
    }

    public final void deleteConcatList(String outputVideoPath) {
        File output = new File(outputVideoPath);
        // Only the input.txt in the output's directory is deleted; a path with no parent directory
        // deletes nothing.
        File parent = output.getParentFile();

        if (parent != null) {
            File inputTxtFile = new File(parent, "input.txt");
            if (inputTxtFile.exists()) {
                inputTxtFile.delete();
            }
        }
    }

    /**
     * 删除合成后的视频文件
     */
    public final void deleteFiles(List<String> tempFiles) {
        for (String tempFile : tempFiles) {
            File file = new File(tempFile);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public final String tempFilePath(String writePath, int index) {
        File file = new File(writePath);
        String parent = file.getParent();
        String name = file.getName().substring(0, file.getName().lastIndexOf('.'));
        return parent + File.separator + TEMP_FILE_PREFIX + index + VIDEO_EXTENSION;
    }

    public final boolean isValidOutput(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Requires more than 1024 bytes and a positive readable duration; null or empty paths are
        // invalid, which is how completeVideo("") skips the media store.
        return file.exists()
            && file.length() > 1024
            && VideoDurationUtil.getDurationMillis(path) > 0;
    }


    // Merges all intermediate videos into the final output video
    public final void mergeTempFiles(String writePath, String outputFile, List<String> tempFiles, boolean fastCombine) {
        Log.e("ffmpegcmd", "mergeTempFiles start");
        // Retrieve original resolution from the first temp file
        Pair<Integer, Integer> rawVideoSize = VideoDurationUtil.getResolutionFromPath(tempFiles.get(0));
        // Falls back to 1080×1920 when the width or height is missing or not positive.
        int rawVideoWidth = (rawVideoSize.first != null && rawVideoSize.first > 0) ? rawVideoSize.first : 1080;
        int rawVideoHeight = (rawVideoSize.second != null && rawVideoSize.second > 0) ? rawVideoSize.second : 1920;
        long totalMergeDuration = totalDuration(tempFiles);
        // The fast flag is recomputed for the temp files rather than reused from the batches.
        boolean[] fastFlags = {canFastConcat(tempFiles.toArray(new String[0]), fastCombine)};
        concatVideos(tempFiles.toArray(new String[0]), outputFile, rawVideoWidth, rawVideoHeight,fastFlags, new IFFmpegCallBack() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onStart() {
                    Log.e("ffmpegcmd", "onStart==fastCombine=" + fastFlags[0]);
                    listener.onCombine(buildProgressText(writePath, fastFlags[0], -1));
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // The merge fills the second half of the scale: with temp files totalling
                    // 60000, a progressTime of 30000 gives percent(120000, 90000) = 75.
                    int value = updateMaxProgress(percent(2 * totalMergeDuration, totalMergeDuration + Math.max(0L, progressTime)));
                    listener.onCombine(buildProgressText(writePath, fastFlags[0], value));
                }

                @Override
                public void onComplete() {
                    // Final merged video generated
                    Log.e("ffmpegcmd", "Final merge complete");
                    // An invalid final file is passed as "" so it is not added to the media store;
                    // temp files are deleted only after the listener is notified.
                    completeVideo(isValidOutput(outputFile) ? outputFile : "");
                    deleteFiles(tempFiles);
                    deleteConcatList(outputFile);
                }

                @Override
                public void onError(int code, String errorMessage) {
                    Log.e("ffmpegcmd", "Final merge error: " + errorMessage);
                    File invalidOutput = new File(outputFile);
                    if (invalidOutput.exists()) {
                        invalidOutput.delete();
                    }
                    completeVideo("");
                    deleteFiles(tempFiles);
                    deleteConcatList(outputFile);
                }
            });

    }

    public final void combineBatch(String writePath, String outputFile, List<String> inputFiles,
                              int index, List<String> tempFiles, int rawVideoWidth, int rawVideoHeight, boolean fastCombine) {
        if (index >= inputFiles.size()) {
            // 所有批次已完成，合并中间视频生成最终输出
            mergeTempFiles(writePath, outputFile, tempFiles, fastCombine);
            return;
        }

        // With 20 inputs the batches are [0,8), [8,16) and [16,20), written to temp files 0, 1 and
        // 2 by index / BATCH_SIZE.
        int end = Math.min(index + BATCH_SIZE, inputFiles.size());
        List<String> batchFiles = inputFiles.subList(index, end);
        long totalBatchDuration = totalDuration(batchFiles);
        // Batches fill the first half of the run's scale and the final merge fills the second half.
        long doneDuration = totalDuration(inputFiles.subList(0, index));
        // Example: inputs totalling 60000, 40000 of them in earlier batches, and progressTime
        // 10000 give percent(120000, 50000) = 41.
        long totalRunDuration = 2 * totalDuration(inputFiles);

        // canFastConcat is evaluated per batch, so one batch may run fast and another smart.
        boolean[] fastFlags = {canFastConcat(batchFiles.toArray(new String[0]), fastCombine)};


        String tempFilePath = tempFilePath(outputFile, index / BATCH_SIZE);
        concatVideos(batchFiles.toArray(new String[0]), tempFilePath, rawVideoWidth, rawVideoHeight,fastFlags, new IFFmpegCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onStart() {
                Log.e("ffmpegcmd", "onStart==fastCombine=" + fastFlags[0]);
                listener.onCombine(buildProgressText(writePath, fastFlags[0], -1));

            }

            @Override
            public void onProgress(int progress, long progressTime) {
                int value = updateMaxProgress(percent(totalRunDuration, doneDuration + progressTime));
                listener.onCombine(buildProgressText(writePath, fastFlags[0], value));
            }

            @Override
            public void onComplete() {
                Log.e("ffmpegcmd", "Batch complete: " + tempFilePath);
                // Temp paths are added only after a batch completes, keeping them in batch order
                // for the final merge.
                tempFiles.add(tempFilePath);
                combineBatch(writePath, outputFile, inputFiles, end, tempFiles, rawVideoWidth, rawVideoHeight, fastCombine);
            }

            @Override
            public void onError(int code, String errorMessage) {
                Log.e("ffmpegcmd", "Batch error: " + errorMessage);
                // Deletes the completed batches' temp files, then finishes the run with no output.
                deleteFiles(tempFiles);
                deleteConcatList(outputFile);
                completeVideo("");
            }
        });

    }

    public final boolean canFastConcat(String[] filePathList, boolean fastCombine) {
        // Yields true when fastCombine is false, otherwise defers to FFBuildUtil.canConcatFast on
        // the given files; the result picks the concat path in concatVideos.
        return !fastCombine || FFBuildUtil.INSTANCE.canConcatFast(filePathList);
    }

    public final void completeVideo(String videoFilePath) {
        Log.e("ffmpegcmd", "onCompleteVideo: " + videoFilePath);
        if (isValidOutput(videoFilePath)) {
            File videoFile = new File(videoFilePath);
            VideoGalleryUtil.insertIntoMediaStore(AppApplication.getAppInstance(), videoFile);
        }
        listener.onCombineFinish();

    }

    /**
     * 如果 progress 比 maxProgress 大，则更新 maxProgress；返回 maxProgress。
     *
     * @param progress 当前进度
     * @return 更新后的 maxProgress
     */
    public final int updateMaxProgress(int progress) {
        // Because maxProgress is reset only in combineVideosMode, values stay non-decreasing
        // through all batches and the final merge.
        if (progress > maxProgress) {
            maxProgress = progress;
        }
        return maxProgress;
    }

    /**
     * onCombine receives the full display text; onCombineFinish is called from completeVideo when
     * a run ends.
     */
    public interface ICombineListener {
        void onCombine(String progress);

        void onCombineFinish();
    }

}
