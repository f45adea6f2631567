/*
 * Wraps a hardware-encoded overlay run so that the first error starts one retry of the given
 * command through FFMpegKitUtil.runWithDefaultTimeouts. The shared AtomicBoolean lets only one
 * error start the fallback. Any later error, including one from another callback that shares the
 * flag, goes to the outer callback. Events other than errors pass straight through.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import android.util.Log

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class OverlayHardwareFallbackCallback(
    private val callback: IFFmpegCallBack,
    private val fallbackStarted: AtomicBoolean,
    private val outputPath: String,
    private val label: String,
    private val command: String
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
            // compareAndSet changes the flag from false to true for exactly one caller, so errors
            // that arrive at the same time cannot start two retries.
            if (!fallbackStarted.compareAndSet(false, true)) {
                callback.onError(errorCode, errorMsg)
                return
            }

            // Any partial output is deleted before the retry. takeIf skips the delete when the
            // file does not exist.
            File(outputPath).takeIf(File::exists)?.delete()
            Log.w("Ffmpeg", "$label hardware encoder failed, retry libx264. code=$errorCode")
            // The software retry does not report onStart a second time.
            FFMpegKitUtil.runWithDefaultTimeouts(command, outputPath, object : IFFmpegCallBack {
                override fun onStart() {
                }

                override fun onProgress(progress: Int, pts: Long) {
                    callback.onProgress(progress, pts)
                }

                override fun onCancel() {
                    callback.onCancel()
                }

                // An error from the retry goes directly to the outer callback, and no further
                // retry is started.
                override fun onError(errorCode: Int, errorMsg: String?) {
                    callback.onError(errorCode, errorMsg)
                }

                override fun onComplete() {
                    callback.onComplete()
                }
            })
        }

        override fun onComplete() {
            callback.onComplete()
        }
    }
