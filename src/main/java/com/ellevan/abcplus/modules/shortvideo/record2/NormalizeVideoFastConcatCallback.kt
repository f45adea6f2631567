/*
 * Passes the events of a hardware-encoded normalization run on to the outer callback, and on error
 * retries the run in software. The retry logs the failure, deletes the partial output, and calls
 * normalizeVideoForFastConcat again with useHardwareEncoder set to false. Start, progress, cancel
 * and completion go straight through.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import android.util.Log

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack

import java.io.File

class NormalizeVideoFastConcatCallback(
    private val callback: IFFmpegCallBack,
    private val inputPath: String,
    private  val outputPath: String,
    private val target: FFBuildUtil.FastConcatTarget
) : IFFmpegCallBack  {
        override fun onStart() {
            callback.onStart()
        }

        override fun onProgress(progress: Int, pts: Long) {
            callback.onProgress(progress, pts)
        }

        override fun onCancel() {
            callback.onCancel()
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
            Log.w(
                "Ffmpeg",
                "normalizeVideoForFastConcat hardware failed, retry software. code=$errorCode, " +
                        "input=$inputPath, error=$errorMsg"
            )
            // The partial output is removed so the software run does not find a leftover file at
            // outputPath.
            File(outputPath).delete()
            // The retry uses the same input, output and target with FFBuildUtil.encoder, and
            // reports to the same outer callback.
            FFBuildUtil.normalizeVideoForFastConcat(
                ffmpegCmdEncoder = FFBuildUtil.encoder,
                inputPath = inputPath,
                outputPath = outputPath,
                target = target,
                useHardwareEncoder = false,
                callback = callback
            )
        }

        override fun onComplete() {
            callback.onComplete()
        }
    }
