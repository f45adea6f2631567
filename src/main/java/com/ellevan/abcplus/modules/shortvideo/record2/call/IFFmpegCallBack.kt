package com.ellevan.abcplus.modules.shortvideo.record2.call

/**
 * FFmpeg 异步执行回调
 */
interface IFFmpegCallBack {

    /** 执行开始 */
    fun onStart()

    /** 执行进度回调 */
    fun onProgress(progress: Int, pts: Long)

    /** 执行取消回调 */
    fun onCancel()

    /** 执行失败回调 */
    fun onError(errorCode: Int, errorMsg: String?)

    /** 执行成功回调 */
    fun onComplete()
}
