package com.ellevan.abcplus.modules.shortvideo.record2.aishot

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack
import java.io.File
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref

/**
 * Completion counts as success only if the output file exists and is non-empty. Cancel and error
 * release the latch without touching succeeded.
 */
internal class CutCallback(
    private val latch: CountDownLatch,
    private val succeeded: Ref.BooleanRef,
    private val file: File
) : IFFmpegCallBack {
    override fun onStart() {
    }

    override fun onProgress(progress: Int, pts: Long) {
    }

    override fun onCancel() {
        latch.countDown()
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        latch.countDown()
    }

    override fun onComplete() {
        succeeded.element = file.isFile && file.length() > 0
        latch.countDown()
    }
}
