/*
 * Turns the start, progress, end and failure events of file transfers in both directions into
 * status text and log messages that the UI reads through flows, and saves files that arrive over
 * the data channel. Send events arrive as onSendStart, onSendProgress and then onSendComplete or
 * onSendFailed, and the peer's acknowledgement comes back through handleTransferAck. On the
 * receive side, handleDataChannelFileReceived saves the file on an IO coroutine, stores marker
 * records or sub-camera metadata from a sidecar json, answers with a transferAck over
 * WifiDirectConnectionCenter and emits the saved file. There is one set of status flows and one
 * speed tracker per direction, so overlapping transfers in the same direction overwrite each
 * other's status.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.os.SystemClock
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.ble.MarkerRecordRepository
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordBean
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SPUtils
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.Logger
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.FormatUtil
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipMeta
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipStore
import com.ellevan.abcplus.modules.shortvideo.record2.storage.AbCameraMediaRepository
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.Locale

object FastShareTransferCenter {
    const val STATUS_NOT_STARTED = "未开始传输"
    const val STATUS_WAITING_RECEIVE = "等待接收"

    /**
     * SupervisorJob keeps one failing save coroutine from cancelling the scope and with it the
     * other saves.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Absolute paths of received files whose save is still running. It is guarded by synchronizing
     * on the set itself, and each path is removed once its save coroutine finishes.
     */
    private val pendingFilePaths = HashSet<String>()
    private val sendSpeedTracker = TransferSpeedTracker()
    private val receiveSpeedTracker = TransferSpeedTracker()

    private val _sendStatus = MutableStateFlow(STATUS_NOT_STARTED)
    private val _receiveStatus = MutableStateFlow(STATUS_WAITING_RECEIVE)
    private val _isSending = MutableStateFlow(false)
    private val _isReceiving = MutableStateFlow(false)
    /**
     * With no collector, tryEmit always succeeds and only the newest 8 messages are kept for late
     * subscribers. With a slow collector, tryEmit returns false once 8 replayed plus 32 buffered
     * messages are pending, and that message is dropped.
     */
    private val _messages = MutableSharedFlow<String>(replay = 8, extraBufferCapacity = 32)

    val messages: SharedFlow<String> get() = _messages
    val isReceiving: StateFlow<Boolean> get() = _isReceiving
    val receiveStatus: StateFlow<String> get() = _receiveStatus
    val isSending: StateFlow<Boolean> get() = _isSending
    val sendStatus: StateFlow<String> get() = _sendStatus
    /**
     * The saved copy of each file received over the data channel, or null when saving it failed.
     */
    private val _latestSavedFile = MutableSharedFlow<File?>(extraBufferCapacity = 8)
    /**
     * There is no replay, so a collector that subscribes after a save has been emitted never sees
     * it.
     */
    val receiveLatestSavedFile: SharedFlow<File?> get() = _latestSavedFile

    /**
     * The speed is computed from the byte count of the last progress call, because formatSpeed
     * defaults to lastBytes.
     */
    fun onSendComplete(fileName: String) {
        _isSending.value = false
        _sendStatus.value = "发送完成 100% · ${sendSpeedTracker.formatSpeed()}"
        emitMessage("文件已发送完成：$fileName")
    }

    /**
     * Restarts the send timer. At 0 bytes the speed text is always the "--" placeholder.
     */
    fun onSendStart(fileName: String, totalBytes: Long) {
        sendSpeedTracker.reset()
        _isSending.value = true
        _sendStatus.value = formatProgress(
            prefix = "正在发送",
            transferredBytes = 0L,
            totalBytes = totalBytes,
            speedText = sendSpeedTracker.formatSpeed(0L)
        )
        emitMessage("开始发送：$fileName，大小=${FormatUtil.formatCompactSize(totalBytes)}")
    }

    fun onSendProgress(bytesSent: Long, totalBytes: Long) {
        // Sending progress is capped at 99%, so 100% appears only from onSendComplete. For
        // example, 1000 of 1000 bytes shows 99, and 950 of 1000 shows 95.
        val percent = if (totalBytes > 0L) {
            (bytesSent * 100L / totalBytes).coerceIn(0L, 99L)
        } else {
            0L
        }
        _sendStatus.value = formatProgress(
            prefix = "正在发送",
            transferredBytes = bytesSent,
            totalBytes = totalBytes,
            percentOverride = percent,
            speedText = sendSpeedTracker.formatSpeed(bytesSent)
        )
    }

    /**
     * The error's message is preferred over the file name when there is one.
     */
    fun onSendFailed(fileName: String, error: Throwable?) {
        _isSending.value = false
        _sendStatus.value = "发送失败"
        emitMessage("文件发送失败：${error?.message ?: fileName}")
    }

    fun onReceiveStart(fileName: String, totalBytes: Long) {
        receiveSpeedTracker.reset()
        _isReceiving.value = true
        _receiveStatus.value = formatReceiveProgress(
            transferredBytes = 0L,
            totalBytes = totalBytes,
            speedText = receiveSpeedTracker.formatSpeed(0L)
        )
        emitMessage("开始接收：$fileName，大小=${FormatUtil.formatCompactSize(totalBytes)}")
    }

    fun onReceiveProgress(fileName: String, bytesReceived: Long, totalBytes: Long) {
        _isReceiving.value = true
        _receiveStatus.value = formatReceiveProgress(
            transferredBytes = bytesReceived,
            totalBytes = totalBytes,
            speedText = receiveSpeedTracker.formatSpeed(bytesReceived)
        )
    }

    /**
     * Returns false for any message whose type is not transferAck, compared case-insensitively, so
     * the caller can route it elsewhere. Any status other than "failed", including a missing one,
     * counts as saved. The send status is only overwritten when no send is in progress, so the
     * progress of a newer send is kept.
     */
    fun handleTransferAck(json: JSONObject): Boolean {
        if (json.optString("type").equals("transferAck", ignoreCase = true).not()) {
            return false
        }
        // A blank or missing fileName is replaced by a generic label.
        val fileName = json.optString("fileName").ifBlank { "文件" }
        val status = if (json.optString("status").equals("failed", ignoreCase = true)) {
            "接收端保存失败"
        } else {
            "接收端已保存"
        }
        if (_isSending.value.not()) {
            _sendStatus.value = status
        }
        emitMessage("$status：$fileName")
        return true
    }

    fun handleDataChannelFileReceived(file: File) {
        val key = file.absolutePath
        synchronized(pendingFilePaths) {
            // A second call for the same path while its save is pending returns immediately. Once
            // the save ends, the path can be handled again.
            if (!pendingFilePaths.add(key)) {
                return
            }
        }
        scope.launch {
            _isReceiving.value = true
            // file.length() is measured against the time of the last receive-tracker reset, which
            // gives an average speed over the whole receive.
            _receiveStatus.value = "接收完成 100%，正在保存 · ${receiveSpeedTracker.formatSpeed(file.length())}"
            val savedFile = saveReceivedFile(file)
            if (savedFile == null) {
                // The acknowledgement is sent before the local status changes, and its own success
                // or failure is reported only as a message.
                sendTransferAck(fileName = file.name, savedName = "", status = "failed")
                _isReceiving.value = false
                _receiveStatus.value = "保存失败"
                emitMessage("文件保存失败：${file.name}")
            } else {
                sendTransferAck(fileName = file.name, savedName = savedFile.name, status = "saved")
                _isReceiving.value = false
                _receiveStatus.value = "接收完成 100%，文件已保存"
                emitMessage("文件保存成功：${savedFile.name}")
            }
            // A null is emitted as well, so collectors see failed saves too.
            _latestSavedFile.tryEmit(savedFile)
            synchronized(pendingFilePaths) {
                pendingFilePaths.remove(key)
            }
        }
    }

    /**
     * The sidecar json string is passed both as metaJson and as the sub-camera meta. If it parses
     * as sub-camera meta, only that metadata is stored, and saveMarkerRecords skips the legacy
     * marker path. Video files are published through AbCameraMediaRepository and the saved copy is
     * returned, while any other file is kept in place and returned as is. The finally block
     * deletes the sidecar on every path, including the early return null and any exception.
     */
    private fun saveReceivedFile(file: File): File? {
        val legacyMetaJson = readSubClipJson(file)
        val transfer = FileTransfer(
            fileName = file.name,
            metaJson = legacyMetaJson,
            subCameraPreClipMetaJson = legacyMetaJson
        )
        // Both fields hold the same string here, so the fallback parse repeats the first one on
        // the same input.
        val subCameraMeta = SubCameraPreClipMeta.parse(transfer.subCameraPreClipMetaJson)
            ?: SubCameraPreClipMeta.parse(transfer.metaJson)
        val currentRecordTime = SPUtils.get(AppApplication.getAppInstance(), "current_record_time", 0L) as Long
        val recordTime = resolveRecordTime(file, transfer, currentRecordTime, subCameraMeta)
        return try {
            if (isVideoFile(file)) {
                val media = AbCameraMediaRepository.publishVideoWithExtension(
                    AppApplication.getAppInstance(),
                    file,
                    recordTime.toString(),
                    file.name,
                    videoExtensionOf(file),
                    mimeTypeOf(file)
                ) ?: return null
                // The source is deleted only after publishVideoWithExtension returned a result. A null result
                // keeps the received file in place.
                file.delete()
                val savedFile = File(media.path)
                saveMarkerRecords(transfer, subCameraMeta, savedFile, recordTime)
                saveSubCameraMeta(subCameraMeta, savedFile, recordTime)
                savedFile
            } else {
                saveMarkerRecords(transfer, subCameraMeta, file, recordTime)
                saveSubCameraMeta(subCameraMeta, file, recordTime)
                file
            }
        } catch (e: IOException) {
            Logger.log("[FastShareTransfer] save file failed: ${e.message}")
            null
        } catch (e: Exception) {
            Logger.log("[FastShareTransfer] save file failed: ${e.message}")
            null
        } finally {
            deleteSubClipJson(file)
        }
    }

    /**
     * The sidecar path is the full file path with ".subclip.json" appended, so "/x/12345.mp4"
     * reads "/x/12345.mp4.subclip.json". A missing, unreadable or blank sidecar gives null.
     */
    private fun readSubClipJson(videoFile: File): String? {
        val jsonFile = File("${videoFile.absolutePath}.subclip.json")
        if (jsonFile.exists().not()) return null
        return runCatching { jsonFile.readText(Charsets.UTF_8) }.getOrNull()?.takeIf {
            it.isNotBlank()
        }
    }

    // Order: sub-camera folder, transfer record time, current record time, file name, now.
    private fun resolveRecordTime(
        file: File,
        fileTransfer: FileTransfer,
        currentRecordTime: Long,
        subCameraMeta: SubCameraPreClipMeta?
    ): Long {
        // A hostFolderName that parses to a positive number, such as "12345", wins over every
        // other source.
        subCameraMeta?.hostFolderName?.toLongOrNull()?.takeIf { it > 0L }?.let { return it }
        val transferRecordTime = getFileRecordTime(fileTransfer)
        if (transferRecordTime > 0L) return transferRecordTime
        if (currentRecordTime > 0L) return currentRecordTime
        // getFileRecordTime already tried this same name parse, so at this step it yields either
        // null, which falls back to the current time, or a zero or negative value, which is
        // returned as is.
        val recordTimeFromFile = file.nameWithoutExtension.toLongOrNull()
        return recordTimeFromFile ?: System.currentTimeMillis()
    }

    /**
     * The sources are tried in order: the transfer's recordTime, then a positive "recordTime" key
     * in metaJson, then the file name before its last dot, and 0 when none of them applies.
     * Invalid JSON is swallowed by runCatching and simply falls through to the next source.
     */
    private fun getFileRecordTime(fileTransfer: FileTransfer): Long {
        val recordTime = fileTransfer.recordTime
        if (recordTime > 0L) return recordTime
        val metaJson = fileTransfer.metaJson
        if (metaJson.isNullOrBlank().not()) {
            val metaRecordTime = runCatching { JSONObject(metaJson).optLong("recordTime", 0L) }.getOrNull()
            if (metaRecordTime != null && metaRecordTime > 0L) return metaRecordTime
        }
        return fileTransfer.fileName.substringBeforeLast(".").toLongOrNull() ?: 0L
    }

    private fun saveMarkerRecords(
        fileTransfer: FileTransfer,
        subCameraMeta: SubCameraPreClipMeta?,
        videoFile: File,
        recordTime: Long
    ) {
        val metaJson = fileTransfer.metaJson
        // Legacy marker records are stored only when a meta json exists and it did not parse as
        // sub-camera meta.
        val useLegacyMarkerBindings = metaJson.isNullOrBlank().not() && subCameraMeta == null
        if (useLegacyMarkerBindings.not()) return
        try {
                // A json without records, or an empty map, returns without emitting any message.
                val recordMap = parseMarkerMap(metaJson.orEmpty())
                if (recordMap.isNullOrEmpty()) return
            // The start time is recomputed here without the current record time or the sub-camera
            // folder, so it can differ from recordTime. recordTime is used only as the folder key
            // of the link.
            val validRecordTime = getFileRecordTime(fileTransfer)
            if (validRecordTime <= 0L) {
                emitMessage("随视频附带打点记录没有有效起始时间，已跳过")
                return
            }
            val repository = MarkerRecordRepository()
            val sessionId = repository.saveRemote(recordMap, validRecordTime)
            val stats = MarkerMatchStats.parseJson(runCatching {
                JSONObject(metaJson.orEmpty()).optJSONObject("matchStats")
            }.getOrNull())
            // The match stats and the video link are stored only when the json carries a parseable
            // "matchStats" object. Otherwise only the records are saved.
            if (stats != null) {
                val app = AppApplication.getAppInstance()
                MarkerMatchStats.save(app, sessionId, stats)
                SyncedMarkerVideoLinkStore.putLink(
                    app,
                    sessionId,
                    videoFile.absolutePath,
                    recordTime.toString(),
                    validRecordTime,
                    fileTransfer.sourceDurationMs
                )
            }
            emitMessage("已保存随视频附带的打点记录数据")
        } catch (e: Exception) {
            emitMessage("解析打点记录失败: ${e.message}")
        }
    }

    /**
     * Mutates the passed meta in place, setting its local path, folder key and receive time, and
     * then upserts it under the recordTime string. A non-positive recordTime stores nothing.
     */
    private fun saveSubCameraMeta(subCameraMeta: SubCameraPreClipMeta?, videoFile: File?, recordTime: Long) {
        if (subCameraMeta == null || videoFile == null || recordTime <= 0L) return
        subCameraMeta.localVideoPath = videoFile.absolutePath
        subCameraMeta.hostFolderName = recordTime.toString()
        subCameraMeta.receivedAtMs = System.currentTimeMillis()
        SubCameraPreClipStore.upsertClip(
            AppApplication.getAppInstance(),
            recordTime.toString(),
            subCameraMeta
        )
        Logger.log("[FastShareTransfer] 已保存副机位片段元数据 clipId=${subCameraMeta.ensureClipId()}, markers=${subCameraMeta.markerBindings.size}")
    }

    /**
     * Accepts either a wrapper object with a "markerMap" key or a bare map. Text that is not a
     * JSON object goes straight to Gson, which may throw, and saveMarkerRecords catches that.
     */
    private fun parseMarkerMap(metaJson: String): LinkedHashMap<String, ArrayList<RecordBean>>? {
        val markerMapType = object :
            TypeToken<LinkedHashMap<String, ArrayList<RecordBean>>>() {}.type
        val wrapped = runCatching { JSONObject(metaJson) }.getOrNull()
        val markerMapJson = wrapped?.optJSONObject("markerMap")?.toString()
        return if (markerMapJson.isNullOrBlank().not()) {
            Gson().fromJson(markerMapJson, markerMapType)
        } else {
            Gson().fromJson(metaJson, markerMapType)
        }
    }

    /**
     * The check is case-insensitive, so "A.MP4" counts as a video.
     */
    private fun isVideoFile(file: File): Boolean {
        val name = file.name.lowercase(Locale.ROOT)
        return name.endsWith(".mp4") || name.endsWith(".mov") || name.endsWith(".m4v")
    }

    private fun mimeTypeOf(file: File): String {
        // The MIME type follows videoExtensionOf, so any name without .mov or .m4v is published as
        // MP4.
        return when (videoExtensionOf(file)) {
            ".mov" -> "video/quicktime"
            ".m4v" -> "video/x-m4v"
            else -> "video/mp4"
        }
    }

    private fun videoExtensionOf(file: File): String {
        val name = file.name.lowercase(Locale.ROOT)
        return when {
            name.endsWith(".mov") -> ".mov"
            name.endsWith(".m4v") -> ".m4v"
            else -> ".mp4"
        }
    }

    /**
     * runCatching also absorbs errors from delete, and a missing sidecar simply returns false.
     */
    private fun deleteSubClipJson(videoFile: File) {
        runCatching {
            File("${videoFile.absolutePath}.subclip.json").delete()
        }
    }

    /**
     * Blank messages are dropped. Every other message is logged first and then offered with
     * tryEmit, which never suspends the caller.
     */
    private fun emitMessage(message: String) {
        if (message.isBlank()) return
        Logger.log("[FastShareTransfer] $message")
        _messages.tryEmit(message)
    }

    private fun formatReceiveProgress(
        transferredBytes: Long,
        totalBytes: Long,
        speedText: String? = null
    ): String {
        // Unlike sending, receiving may show 100%. For example, 512 of 1024 bytes gives 50, and a
        // total of 0 gives 0.
        val percent = if (totalBytes > 0L) {
            (transferredBytes * 100L / totalBytes).coerceIn(0L, 100L)
        } else {
            0L
        }
        val speedSuffix = if (speedText.isNullOrBlank()) "" else " · $speedText"
        return "接收中 " +
            "${FormatUtil.formatCompactSize(transferredBytes)}/" +
            "${FormatUtil.formatCompactSize(totalBytes)} " +
            "$percent%$speedSuffix"
    }

    private fun formatProgress(
        prefix: String,
        transferredBytes: Long,
        totalBytes: Long,
        percentOverride: Long? = null,
        speedText: String? = null
    ): String {
        // percentOverride takes precedence over the computed value, and onSendProgress uses it to
        // apply its 99% cap.
        val percent = percentOverride ?: if (totalBytes > 0L) {
            (transferredBytes * 100L / totalBytes).coerceIn(0L, 100L)
        } else {
            0L
        }
        val speedSuffix = if (speedText.isNullOrBlank()) "" else " · $speedText"
        return "$prefix " +
            "${FormatUtil.formatCompactSize(transferredBytes)}/" +
            "${FormatUtil.formatCompactSize(totalBytes)} " +
            "$percent%$speedSuffix"
    }

    /**
     * Builds the ack that the sender's handleTransferAck reads from its type, status and fileName
     * keys. savedName is empty on failure.
     */
    private fun sendTransferAck(fileName: String, savedName: String, status: String) {
        val ack = JSONObject()
            .put("app", "abcamera")
            .put("type", "transferAck")
            .put("status", status)
            .put("fileName", fileName)
            .put("savedName", savedName)
        val sent = WifiDirectConnectionCenter.sendJson(ack)
        if (sent) {
            emitMessage("已向发送端确认接收：$fileName / $status")
        } else {
            emitMessage("向发送端发送接收确认失败：$fileName / $status")
        }
    }

    /**
     * Measures the average speed since the last reset, not the instantaneous rate.
     */
    private class TransferSpeedTracker {
        private var startTimeMs = 0L
        private var lastBytes = 0L

        fun reset() {
            startTimeMs = SystemClock.elapsedRealtime()
            lastBytes = 0L
        }

        fun formatSpeed(bytes: Long = lastBytes): String {
            // A tracker that was never reset starts its clock on the first call, so that first
            // call shows "--".
            if (startTimeMs <= 0L) {
                reset()
            }
            lastBytes = bytes.coerceAtLeast(0L)
            val elapsedMs = (SystemClock.elapsedRealtime() - startTimeMs).coerceAtLeast(1L)
            // Under 300 ms, or at zero bytes, the speed reads "--". For example, 10485760 bytes
            // after 2000 ms gives 10485760 × 1000 / 2000 / 1048576 = 5.0 MB/s.
            if (lastBytes <= 0L || elapsedMs < 300L) return "-- MB/s"
            val speedMbPerSecond = (lastBytes * 1000.0 / elapsedMs) / (1024.0 * 1024.0)
            return "${String.format(Locale.US, "%.1f", speedMbPerSecond)} MB/s"
        }
    }
}
