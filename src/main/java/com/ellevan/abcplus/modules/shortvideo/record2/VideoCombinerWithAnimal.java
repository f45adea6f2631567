/*
 * Joins a list of videos in batches of BATCH_SIZE with transitions. Each batch goes through
 * FFBuildUtil.fadeMulInOut, with per-clip fade offsets and the transition type, into a temp file
 * beside the output, and the next batch starts from that call's onComplete. After the last batch,
 * concatVideos merges the temp files with FFBuildUtil.mergeVideos at the first temp file's
 * resolution. Each phase computes its percentage against its own duration, but maxProgress
 * persists across batches and the merge, so a later phase shows the earlier peak until its own
 * value passes it. Completion and error paths end in completeVideo.
 */
package com.ellevan.abcplus.modules.shortvideo.record2;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.ellevan.abcplus.base.AppApplication;
import com.ellevan.abcplus.modules.shortvideo.record2.call.CommonCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack;
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoCombinerWithAnimal {

    public static final int BATCH_SIZE = 8; // 每批合并 8 个视频

    public static final String VIDEO_EXTENSION = ".mp4";
    public static final String TEMP_FILE_PREFIX = "temp_combined_";


    public ICombineListener listener;
    /**
     * Values of 0 or below are replaced by 2 when passed to fadeMulInOut.
     */
    public int transitionType; // 转场类型

    public VideoCombinerWithAnimal(ICombineListener listener, int transitionType) {
        this.listener = listener;
        this.transitionType = transitionType;
    }

    /**
     * Highest percentage shown in the current run; reset only in combineVideos.
     */
    public int maxProgress = 0;

    public final int percent(long totalDuration, long processedDuration) {
        // Non-positive totals give 0 and results cap at 99; 3000 done of 2000 gives 150, shown as
        // 99.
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
            total += Math.max(0L, VideoDurationUtil.getDurationMillis(filePath));
        }
        return total;

    }

    public void combineVideos(String writePath, String outputFile, List<String> inputFiles) {
        // With no inputs, completeVideo runs at once: outputFile is added to the media store only
        // if it already passes isValidOutput, and onCombineFinish is called.
        if (inputFiles == null || inputFiles.isEmpty()) {
            completeVideo(outputFile);
            return;
        }
        maxProgress = 0;
        List<String> tempFiles = new ArrayList<>();
        combineBatch(writePath, outputFile, inputFiles, 0, tempFiles);
    }


    public final void deleteConcatList(String outputVideoPath) {
        File output = new File(outputVideoPath);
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
    public final void deleteFileList(List<String> tempFiles) {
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
        // For output /x/out.mp4 and index 1 this gives /x/temp_combined_1.mp4.
        return parent + File.separator + TEMP_FILE_PREFIX + index + VIDEO_EXTENSION;
    }

    public final boolean isValidOutput(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // Needs over 1024 bytes and a positive duration; an empty path is invalid, so
        // completeVideo("") only notifies the listener.
        return file.exists()
            && file.length() > 1024
            && VideoDurationUtil.getDurationMillis(path) > 0;
    }


    // 将所有中间视频合并为最终输出视频
    public final void concatVideos(String writePath, String outputFile, List<String> tempFiles) {
        Log.e("ffmpegcmd", "mergeTempFiles start");
        // 从第一个临时文件获取原始宽高
        Pair<Integer, Integer> rawVideoSize = VideoDurationUtil.getResolutionFromPath(tempFiles.get(0));
        // A width or height that is missing or not positive falls back to 1080 and 1920.
        int rawVideoWidth = (rawVideoSize.first != null && rawVideoSize.first > 0) ? rawVideoSize.first : 1080;
        int rawVideoHeight = (rawVideoSize.second != null && rawVideoSize.second > 0) ? rawVideoSize.second : 1920;
        long totalMergeDuration = totalDuration(tempFiles);
        FFBuildUtil.INSTANCE.mergeVideos(tempFiles.toArray(new String[0]), outputFile, rawVideoWidth, rawVideoHeight, new IFFmpegCallBack() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onStart() {
                    Log.e("ffmpegcmd", "onStart==");
                    listener.onCombine("正在合并" + writePath + "的集锦");
                }

                @Override
                public void onProgress(int progress, long progressTime) {
                    // The merge is measured against the temp files' total alone, e.g. progressTime
                    // 20000 of 80000 gives 25, but updateMaxProgress shows the batch peak if that
                    // is higher.
                    int value = updateMaxProgress(percent(totalMergeDuration, progressTime));
                    listener.onCombine("正在合并" + writePath + "的集锦 " + value + "%");
                }

                @Override
                public void onComplete() {
                    // 最终合成视频生成
                    Log.e("ffmpegcmd", "Final merge complete");
                    // An invalid result is passed as "" so nothing reaches the media store; temp
                    // files are deleted after the listener is told.
                    completeVideo(isValidOutput(outputFile) ? outputFile : "");
                    deleteFileList(tempFiles);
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
                    deleteFileList(tempFiles);
                    deleteConcatList(outputFile);
                }
            });

    }

    public final void combineBatch(String writePath, String outputFile, List<String> inputFiles,
                              int index, List<String> tempFiles) {
        if (index >= inputFiles.size()) {
            // 所有批次已完成，合并中间视频生成最终输出
            concatVideos(writePath, outputFile, tempFiles);
            return;
        }

        // With 10 inputs the batches are [0,8) and [8,10), written to temp files 0 and 1.
        int end = Math.min(index + BATCH_SIZE, inputFiles.size());
        List<String> batchFiles = inputFiles.subList(index, end);
        long totalBatchDuration = totalDuration(batchFiles);

        String tempFilePath = tempFilePath(outputFile, index / BATCH_SIZE);
        List<Float> fadeDurationInputList = new ArrayList<>();
        for (String inputVideo : batchFiles) {
            // Each offset is the clip length minus 0.8, rounded to one decimal: 5.43 gives 4.63,
            // formatted "4.6", parsed as 4.6. US symbols keep the decimal point a dot, since a
            // comma separator would make Float.parseFloat throw.
            float seconds = VideoDurationUtil.getDurationSeconds(inputVideo) - 0.8f;
            //保留一位小数
            DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));
            float value = Float.parseFloat(df.format(seconds));
            fadeDurationInputList.add(value);
        }
        FFBuildUtil.INSTANCE.fadeMulInOut(batchFiles, tempFilePath, fadeDurationInputList, new CommonCallBack() {
            @Override
            public void onComplete() {
                Log.e("Ffmpeg", "fadeMulInOut onComplete");
                // Recording the temp path before recursing keeps the list in batch order for the
                // final merge.
                tempFiles.add(tempFilePath);
                combineBatch(writePath, outputFile, inputFiles, end, tempFiles);
            }

            @Override
            public void onError(int code, @Nullable String errorMessage) {
                // Deletes completed batches' temp files and ends the run with no output.
                deleteFileList(tempFiles);
                deleteConcatList(outputFile);
                completeVideo("");
            }

            @Override
            public void onProgress(int progress, long progressTime) {
                // Percent of the current batch only, e.g. 5000 of 20000 gives 25, floored by the
                // peak already reached.
                int value = updateMaxProgress(percent(totalBatchDuration, progressTime));
                listener.onCombine("正在为" + writePath + "添加转场 " + value + "%");
            }
        },transitionType <= 0 ? 2 : transitionType);
    }

    public final void completeVideo(String videoFilePath) {
        if (isValidOutput(videoFilePath)) {
            File videoFile = new File(videoFilePath);
            VideoGalleryUtil.insertIntoMediaStore(AppApplication.getAppInstance(), videoFile);
        }
        Log.e("ffmpegcmd", "onCompleteVideo: " + videoFilePath);
        listener.onCombineFinish();

    }

    /**
     * 如果 progress 比 maxProgress 大，则更新 maxProgress；返回 maxProgress。
     *
     * @param progress 当前进度
     * @return 更新后的 maxProgress
     */
    public final int updateMaxProgress(int progress) {
        // maxProgress is not reset between batches or before the merge, so the shown value never
        // drops within a run.
        if (progress > maxProgress) {
            maxProgress = progress;
        }
        return maxProgress;
    }

    public interface ICombineListener {
        void onCombine(String progress);

        void onCombineFinish();
    }

}
