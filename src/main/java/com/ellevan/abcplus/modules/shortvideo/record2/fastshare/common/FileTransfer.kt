/*
 * A serializable record of one transferred file: its name, plus optional metadata JSON, record
 * time and source duration, which default to null or zero.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import java.io.Serializable

data class FileTransfer(
    val fileName: String,
    val metaJson: String? = null,
    val recordTime: Long = 0L,
    val sourceDurationMs: Long = 0L,
    /** 副摄预切片专用：预切片 meta.json 完整内容 */
    val subCameraPreClipMetaJson: String? = null,
) : Serializable
