/*
 * Sends one video file to a peer over Wi‑Fi in one of two ways: sendByPathWithDuration opens its
 * own TCP socket to port 1995, and sendConnectedByPath hands the stream to the shared
 * WifiDirectConnectionCenter channel. Both first call openStreamSource to get a readable stream
 * with a known length, then call buildMarkerJson to build optional marker metadata. Results go out
 * through three flows: transferState for lifecycle states, messageFlow for log lines and
 * statusFlow for the latest progress text. Only the socket path checks currentJob, so only a
 * second socket send is refused while one is still running.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.app.Application
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper
import com.ellevan.abcplus.modules.shortvideo.record2.ble.SyncedMarkerVideoLinkStore
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.Logger
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FileTransferViewState
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerMatchStats
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectDataChannel
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.FormatUtil
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil
import com.google.gson.Gson
import com.evratix.common.utils.FileUtils
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

class FileSenderViewModel(context: Application) : AndroidViewModel(context) {
    companion object {
        private const val TAG = "FileSenderViewModel"
        /**
         * Public so collectors can recognise the reset state; statusFlow starts with it and each
         * socket send emits it again.
         */
        const val INITIAL_STATUS = "未开始传输"

        /**
         * Size of the read buffer in the socket copy loop, so each write sends at most 1 MiB.
         */
        private const val BUFFER_SIZE = 1024 * 1024
        /**
         * Requested for both the send and receive buffers before connecting.
         */
        private const val SOCKET_BUFFER_SIZE = 1024 * 1024
    }

    /**
     * Pairs an opened stream with the byte count it must yield; that count goes into the header
     * and is checked against the bytes actually copied.
     */
    private data class StreamSource(
        val input: InputStream,
        val length: Long,
    )

    /**
     * Has no replay, so a collector sees only states emitted while it is subscribed.
     */
    private val _transferState = MutableSharedFlow<FileTransferViewState>()
    val transferState: SharedFlow<FileTransferViewState>
        get() = _transferState
    private val _messageFlow = MutableSharedFlow<String>()
    val messageFlow: SharedFlow<String>
        get() = _messageFlow
    /**
     * A StateFlow keeps only the latest string, so fast progress updates are conflated for the UI.
     */
    private val _statusFlow = MutableStateFlow(INITIAL_STATUS)
    val statusFlow: StateFlow<String>
        get() = _statusFlow

    /**
     * Set only by the socket path and cleared in invokeOnCompletion.
     */
    private var currentJob: Job? = null

    /**
     * Tries the text after the last dot of the name, then the parent directory name; e.g. "v.123"
     * gives 123, and "/x/789/v.mp4" gives 789. A name with no dot is parsed whole. A result of 0
     * makes buildMarkerJson return null.
     */
    private fun resolveRecordTime(filePath: String, fileName: String): Long {
        val byName = fileName.substringAfterLast(".").toLongOrNull()
        if (byName != null && byName > 0L) return byName

        val byDirName = File(filePath).parentFile?.name?.toLongOrNull()
        if (byDirName != null && byDirName > 0L) return byDirName

        return 0L
    }

    /**
     * The returns inside use and runCatching exit this function directly because both are inline.
     * A non-positive size or any exception falls through to the next source, and 0 means the size
     * is unknown.
     */
    private fun queryUriSize(context: Context, uri: Uri): Long {
        runCatching {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val idx = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (idx >= 0) {
                        val size = cursor.getLong(idx)
                        if (size > 0L) return size
                    }
                }
            }
        }
        runCatching {
            context.contentResolver.openAssetFileDescriptor(uri, "r")?.use { afd ->
                val len = afd.length
                if (len > 0L) return len
            }
        }
        return 0L
    }

    /**
     * Any exception becomes 0, which makes buildMarkerJson skip the metadata.
     */
    private fun readVideoDuration(filePath: String): Long {
        return try {
            VideoDurationUtil.getDurationMillis(filePath)
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * A duration of 0 makes buildMarkerJson read the duration from the file itself.
     */
    fun sendByPath(ipAddress: String, filePath: String, fileName: String) {
        sendByPathWithDuration(ipAddress, filePath, fileName, 0L)
    }

    fun sendByPathWithDuration(
        ipAddress: String,
        filePath: String,
        fileName: String,
        sourceDurationMs: Long,
    ) {
        // A call made while a socket send is running is dropped without any message or state.
        if (currentJob != null) return

        // Launched in viewModelScope, so clearing the ViewModel cancels the transfer; all the work
        // runs on the IO dispatcher.
        currentJob = viewModelScope.launch {
            withContext(Dispatchers.IO) {
                var sourceStream: InputStream? = null
                var outputStream: OutputStream? = null
                var dataOutputStream: DataOutputStream? = null
                var client: Socket? = null
                // Resets both flows so collectors start each send from Idle and the initial text.
                _transferState.emit(FileTransferViewState.Idle)
                _statusFlow.emit(INITIAL_STATUS)
                try {
                    // The source is opened before any network work, so an unreadable file fails
                    // without connecting; fileUri is null here, so only the path, or a Uri parsed
                    // from it, is tried.
                    val source = openStreamSource(filePath = filePath, fileUri = null, fileName = fileName)
                        ?: throw IllegalArgumentException("file not readable")
                    sourceStream = source.input
                    val fileSize = source.length
                    val metaJson = buildMarkerJson(
                        filePath = filePath,
                        fileName = fileName,
                        sourceDurationMs = sourceDurationMs
                    )

                    _transferState.emit(FileTransferViewState.Connecting)
                    logAndEmit("待发送的文件: $fileName")
                    logAndEmit("开启 Socket")
                    logAndEmit("目标地址: $ipAddress:1995, 源文件=$filePath")

                    client = Socket()
                    client.sendBufferSize = SOCKET_BUFFER_SIZE
                    client.receiveBufferSize = SOCKET_BUFFER_SIZE
                    // Binding to null takes an ephemeral local address and port before connecting.
                    client.bind(null)

                    logAndEmit("socket connect，如果三十秒内未连接成功则放弃")
                    // The connect call throws if it has not succeeded within 30 000 ms, which
                    // sends control to the catch block.
                    client.connect(InetSocketAddress(ipAddress, 1995), 30000)

                    _transferState.emit(FileTransferViewState.Receiving)
                    logAndEmit("连接成功，开始传输文件，大小=${FormatUtil.formatBytes(fileSize)}")
                    _statusFlow.emit(formatProgress("发送中", 0L, fileSize))

                    outputStream = client.getOutputStream()
                    dataOutputStream = DataOutputStream(outputStream)
                    // The header must come before the file bytes, because it carries the total
                    // size the receiver expects.
                    writeHeader(dataOutputStream, fileSize, fileName, metaJson)

                    val buffer = ByteArray(BUFFER_SIZE)
                    var totalBytesSent = 0L
                    // Starts at -1 so the first chunk always emits a status, even one at 0%.
                    var lastReportedPercent = -1
                    while (true) {
                        val bytesRead = sourceStream.read(buffer)
                        // read returns -1 at end of stream; a zero-length read is skipped without
                        // counting.
                        if (bytesRead < 0) break
                        if (bytesRead > 0) {
                            dataOutputStream.write(buffer, 0, bytesRead)
                            totalBytesSent += bytesRead
                            // The percent is truncated; e.g. 1 048 576 of 3 000 000 bytes gives
                            // 34.
                            val progressPercent = if (fileSize > 0L) {
                                ((totalBytesSent.toDouble() / fileSize.toDouble()) * 100.0).toInt()
                                    .coerceIn(0, 100)
                            } else 100
                            // Emits only when the whole-number percent changes, which caps status
                            // updates at about 101 per file.
                            if (progressPercent != lastReportedPercent) {
                                lastReportedPercent = progressPercent
                                _statusFlow.emit(
                                    formatProgress(
                                        "发送中",
                                        totalBytesSent,
                                        fileSize,
                                        progressPercent.toLong()
                                    )
                                )
                            }
                        }
                    }
                    // The bytes read must equal the length announced in the header; any mismatch
                    // throws here and is reported as Failed.
                    if (totalBytesSent != fileSize) {
                        throw EOFException("文件读取提前结束，expected=$fileSize, actual=$totalBytesSent")
                    }
                    logAndEmit("文件发送成功，总字节=$totalBytesSent")
                    _statusFlow.emit(formatProgress("发送完成", totalBytesSent, fileSize, 100L))
                    dataOutputStream.flush()
                    _transferState.emit(FileTransferViewState.Success(File(filePath)))
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                    logAndEmit("异常: ${ex.javaClass.simpleName}: ${ex.message}")
                    _statusFlow.emit("发送失败")
                    _transferState.emit(FileTransferViewState.Failed(ex))
                } finally {
                    sourceStream?.close()
                    outputStream?.close()
                    dataOutputStream?.close()
                    client?.close()
                }
            }
        }
        // Clearing the job on any completion, whether success, failure or cancellation, lets the
        // next socket send start.
        currentJob?.invokeOnCompletion {
            currentJob = null
        }
    }

    /**
     * 使用已连接的全局数据通道发送文件。
     */
    fun sendConnectedByUri(filePath: String, fileUri: Uri?, fileName: String): Boolean {
        // Passes a duration of 0, so metadata uses the duration read from filePath.
        return sendConnectedByPath(
            filePath = filePath,
            fileUri = fileUri,
            fileName = fileName,
            sourceDurationMs = 0L
        )
    }

    /**
     * Checks run on the caller's thread and the Boolean says only whether the channel accepted the
     * stream; the final result comes later through the callback. The flows are emitted from
     * launched coroutines because this function does not suspend.
     */
    fun sendConnectedByPath(
        filePath: String,
        fileUri: Uri?,
        fileName: String,
        sourceDurationMs: Long,
    ): Boolean {
        val dataChannel = WifiDirectConnectionCenter
        // When the channel is not connected, it returns before opening the source, and
        // transferState is not changed.
        if (!dataChannel.isConnected) {
            viewModelScope.launch {
                logAndEmit("数据通道未就绪，无法发送：$fileName")
            }
            return false
        }

        // Tries the file path first, then fileUri, then a Uri parsed from filePath.
        val source = openStreamSource(
            filePath = filePath,
            fileUri = fileUri,
            fileName = fileName
        )
        if (source == null) {
            viewModelScope.launch {
                logAndEmit("待发送文件不可读取: $filePath")
                _statusFlow.emit("发送失败")
                _transferState.emit(FileTransferViewState.Failed(IllegalArgumentException("file not readable")))
            }
            return false
        }

        val metaJson = buildMarkerJson(
            filePath = filePath,
            fileName = fileName,
            sourceDurationMs = sourceDurationMs
        )
        // Marked as started before sendStream, so a refused send is reported as failed in the
        // coroutine below.
        FastShareTransferCenter.onSendStart(fileName, source.length)

        val sent = dataChannel.sendStream(
            input = source.input,
            totalBytes = source.length,
            metaJson = metaJson,
            transferName = fileName,
            callback = object : WifiDirectDataChannel.SendCallback {
                override fun onSuccess(fileName: String) {
                    FastShareTransferCenter.onSendComplete(fileName)
                    viewModelScope.launch {
                        logAndEmit("文件已发送完成：$fileName")
                        _statusFlow.emit("发送完成 100%")
                        _transferState.emit(FileTransferViewState.Success(File(filePath)))
                    }
                }

                override fun onFailure(fileName: String, error: Throwable) {
                    FastShareTransferCenter.onSendFailed(fileName, error)
                    viewModelScope.launch {
                        logAndEmit("文件发送失败：${error.message ?: fileName}")
                        _statusFlow.emit("发送失败")
                        _transferState.emit(FileTransferViewState.Failed(error))
                    }
                }

                override fun onProgress(bytesSent: Long, totalBytes: Long) {
                    FastShareTransferCenter.onSendProgress(bytesSent, totalBytes)
                    viewModelScope.launch {
                        // Capped at 99 so that 100% only appears in onSuccess; e.g. 1000 of 1000
                        // bytes still shows 99.
                        val sendingPercent = if (totalBytes > 0L) {
                            ((bytesSent * 100L) / totalBytes).coerceIn(0L, 99L)
                        } else 0L
                        _statusFlow.emit(formatProgress("正在发送", bytesSent, totalBytes, sendingPercent))
                    }
                }
            }
        )
        // Runs after sendStream returns; an accepted send moves transferState to Receiving, and
        // Success or Failed comes later from the callback.
        viewModelScope.launch {
            if (!sent) {
                FastShareTransferCenter.onSendFailed(fileName, IllegalStateException("data channel not connected"))
                logAndEmit("全局数据通道发送失败")
                _statusFlow.emit("发送失败")
                _transferState.emit(FileTransferViewState.Failed(IllegalStateException("data channel not connected")))
            } else {
                logAndEmit("已通过全局数据通道发送：$fileName")
                _transferState.emit(FileTransferViewState.Receiving)
            }
        }
        return sent
    }

    /**
     * Sends by path only, with no Uri fallback beyond parsing filePath.
     */
    fun sendConnectedByFile(filePath: String, fileName: String): Boolean {
        return sendConnectedByPath(
            filePath = filePath,
            fileUri = null,
            fileName = fileName,
            sourceDurationMs = 0L
        )
    }

    /**
     * 将文件相关信息写入socket的输出流中
     *
     * @param output        输出流
     * @param totalFileSize 文件总大小
     * @param fileName      文件名
     * @param metaJson      附加的元数据，为空时不写入
     */
    private fun writeHeader(
        output: DataOutputStream,
        totalFileSize: Long,
        fileName: String,
        metaJson: String?,
    ) {
        // Null or blank metadata gives the version 2 layout; e.g. the name "a.mp4" with no
        // metadata gives 4+8+4+5 = 21 bytes, and 10 metadata bytes give version 3 with 21+4+10 =
        // 35.
        val metaBytes = metaJson?.takeIf { it.isNotBlank() }?.toByteArray(Charsets.UTF_8)
        // v3: [version][total][nameLen][name][metaLen][meta]
        // v2: [version][total][nameLen][name]，没有 meta 时使用
        output.writeInt(if (metaBytes != null) 3 else 2) // 版本
        output.writeLong(totalFileSize) // 总大小
        // The length written is the byte count of the encoded name, not its character count.
        val fileNameBytes = fileName.toByteArray()
        output.writeInt(fileNameBytes.size) // 文件名长度
        output.write(fileNameBytes) // 文件名
        if (metaBytes != null) {
            output.writeInt(metaBytes.size)
            output.write(metaBytes)
        }
    }

    /**
     * Returns null when the record time or duration is missing, when no markers fall in the range,
     * or when any step throws; null leads to a version 2 header.
     */
    private fun buildMarkerJson(
        filePath: String,
        fileName: String,
        sourceDurationMs: Long = 0L
    ): String? {
        val recordTime = resolveRecordTime(filePath, fileName)
        val videoDuration = if (sourceDurationMs > 0L) {
            sourceDurationMs
        } else {
            readVideoDuration(filePath)
        }
        if (recordTime <= 0L || videoDuration <= 0L) {
            return null
        }

        return try {
            // Markers are queried over the recording window; e.g. a record time of 1000 and a
            // duration of 500 query 1000 to 1500.
            val markerRange = recordTime + videoDuration.coerceAtLeast(0L)
            val markers = RecordTimeHelper.getInstance().getRecordsInRange(recordTime, markerRange)
            if (markers.isNullOrEmpty()) {
                return null
            }
            val application = getApplication<Application>()
            val dirName = File(filePath).parentFile?.name
            val uniqueKey = SyncedMarkerVideoLinkStore.findUniqueKey(application, dirName, filePath)
            // A numeric directory name takes priority over the record time; without a unique key,
            // the id becomes "local_" plus that time and local is true.
            val txtVideoTime = dirName?.toLongOrNull() ?: recordTime
            val matchStats = MarkerMatchStats.build(
                c = application,
                id = uniqueKey ?: "local_$txtVideoTime",
                start = txtVideoTime,
                local = uniqueKey == null,
                records = markers
            )

            // The Gson output is parsed with JSONObject, so it must be a JSON object; otherwise
            // the catch below returns null.
            JSONObject()
                .put("recordTime", recordTime)
                .put("scene", matchStats.scene)
                .put("matchStats", matchStats.json())
                .put("markerMap", JSONObject(Gson().toJson(markers)))
                .toString()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 清理临时文件
     */
    fun clearTempDir(context: Context) {
        // getTempDir creates the directory if it is missing, so it exists just before it is
        // deleted.
        FileUtils.deleteDir(getTempDir(context))
    }

    /**
     * Suspends because emit on a shared flow can suspend; each message goes to Logger with a
     * prefix and to messageFlow without one.
     */
    private suspend fun logAndEmit(message: String) {
        Logger.log("[SenderVM] $message")
        _messageFlow.emit(message)
    }

    private fun formatProgress(
        prefix: String,
        transferredBytes: Long,
        totalBytes: Long,
        percentOverride: Long? = null
    ): String {
        // An override wins; otherwise e.g. 512 of 2048 bytes gives 25, and a total of 0 gives 0.
        val percent = when {
            percentOverride != null -> percentOverride
            totalBytes > 0L -> ((transferredBytes * 100L) / totalBytes).coerceIn(0L, 100L)
            else -> 0L
        }
        val formatUtil = FormatUtil
        return "$prefix ${formatUtil.formatCompactSize(transferredBytes)}/${formatUtil.formatCompactSize(totalBytes)} $percent%"
    }

    fun getTempDir(context: Context): File {
        // The result of mkdirs is not checked, so the returned directory may still be missing.
        val tempDir = File(context.cacheDir, "temp")
        if (!tempDir.exists()) {
            tempDir.mkdirs()
        }
        return tempDir
    }

    private fun openStreamSource(
        filePath: String,
        fileUri: Uri?,
        fileName: String,
    ): StreamSource? {
        val file = File(filePath)
        // A plain file is used only if it is non-empty and readable; any other case moves on to
        // Uri handling.
        if (file.exists() && file.isFile && file.length() > 0L && file.canRead()) {
            Log.d(TAG, "send source is readable file path=$filePath, size=${file.length()}")
            return StreamSource(file.inputStream(), file.length())
        }

        val uri = fileUri ?: runCatching { Uri.parse(filePath) }.getOrNull()
        val scheme = uri?.scheme.orEmpty()
        if (uri == null || scheme.isBlank()) {
            Log.e(
                TAG,
                "send source is not readable and not uri path=$filePath exists=${file.exists()} canRead=${file.canRead()}"
            )
            return null
        }

        val appContext = getApplication<Application>()
        // A Uri source needs a positive length, because the header and the progress math need the
        // total size.
        val len = queryUriSize(appContext, uri)
        if (len <= 0L) {
            Log.e(TAG, "send uri length invalid uri=$uri, length=$len")
            return null
        }

        // If opening the stream fails, or it comes back null, the error is logged and the function
        // returns null.
        return runCatching {
            val stream = appContext.contentResolver.openInputStream(uri)
                ?: throw IllegalStateException("openInputStream returned null")
            Log.d(TAG, "send source is uri uri=$uri, name=$fileName, size=$len")
            StreamSource(stream, len)
        }.onFailure { error ->
            Log.e(TAG, "open uri source failed uri=$uri", error)
        }.getOrNull()
    }
}
