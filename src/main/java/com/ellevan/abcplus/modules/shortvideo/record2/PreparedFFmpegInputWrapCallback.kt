/*
 * Forwards every event to another callback and releases the prepared input on each final event:
 * cancel, error or complete. The release happens before the outer callback is told, so the input
 * is freed whether the run succeeds, fails or is cancelled.
 */
package com.ellevan.abcplus.modules.shortvideo.record2

import com.ellevan.abcplus.modules.shortvideo.record2.call.IFFmpegCallBack

class PreparedFFmpegInputWrapCallback ( private val back: IFFmpegCallBack,private val input: FFBuildUtil.PreparedFFmpegInput) :
    IFFmpegCallBack {
    override fun onStart() {
        back.onStart()
    }

    override fun onProgress(progress: Int, pts: Long) {
        back.onProgress(progress, pts)
    }

    override fun onCancel() {
        input.release()
        back.onCancel()
    }

    override fun onError(errorCode: Int, errorMsg: String?) {
        input.release()
        back.onError(errorCode,errorMsg)
    }

    override fun onComplete() {
        input.release()
        back.onComplete()
    }
}
