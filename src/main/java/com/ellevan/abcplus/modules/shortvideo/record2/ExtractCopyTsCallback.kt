/*
 * Reports one segment's copy progress and records its output. Progress is clamped to 0–100 before
 * it is passed on with the segment index and total, so 130 becomes 100. On completion the output
 * file is added to copiedFiles before onDone runs. Cancel and error go straight to the outer
 * callback, and start is ignored.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack

import java.io.File

class ExtractCopyTsCallback(
    private val onSegmentProgress: (Int, Int, Int) -> Unit,
    private val index: Int,
    private val total: Int,
    private val callback: IFFmpegCallBack,
    private val copiedFiles: MutableList<File>,
    private val outputFile: File,
    private val onDone: () -> Unit
) : IFFmpegCallBack {
    override fun onStart() {
    }

    override fun onProgress(progress: Int, pts: Long) {
        onSegmentProgress(index, total, progress.coerceIn(0, 100))
    }

    override fun onCancel() {
        callback.onCancel()
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        callback.onError(errorCode, errorMsg)
    }

    override fun onComplete() {
        copiedFiles += outputFile
        onDone()
    }
}
