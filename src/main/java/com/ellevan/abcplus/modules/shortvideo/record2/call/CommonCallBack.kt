/*
 * Implements every IFFmpegCallBack method as a no-op, so subclasses override only the events they
 * need.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.call

/**
 * 回调空实现：继承本类后只覆盖自己关心的回调即可
 */
open class CommonCallBack : IFFmpegCallBack {
    override fun onStart() {}
    override fun onProgress(progress: Int, pts: Long) {}
    override fun onCancel() {}
    override fun onError(errorCode: Int, errorMsg: String?) {}
    override fun onComplete() {}
}
