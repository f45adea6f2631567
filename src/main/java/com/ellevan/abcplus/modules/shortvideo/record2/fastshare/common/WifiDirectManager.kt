/*
 * Runs one Wi-Fi peer-to-peer data connection, either as a host that binds a fixed port,
 * advertises it and accepts clients, or as a client that dials a host. Receive events from
 * WifiDirectDataChannel are forwarded to a single registered listener. Each start or connect first
 * calls stop, which bumps the generation counter. The launched coroutine keeps the value it saw
 * and drops its sockets and callbacks once the counter moves on. currentSocket is the shared link:
 * sends, isConnected and the heartbeat all read it, and only the socket still held there may
 * report a disconnect.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.File
import java.io.InputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 极速分享 - WiFi Direct 管理器
 *
 * 每轮连接/断开都会递增 generation，属于过期回调会被直接忽略，避免异步竞态。
 */
object WifiDirectManager {

    const val TAG = "WifiDirectManager"
    /**
     * Used both for binding the host socket and for advertising, and as the port a client dials
     * when none is given.
     */
    const val DEFAULT_PORT = 1995

    /**
     * Set only after a successful bind in the still-current generation. Closing it in stop makes
     * the blocked accept throw, which ends the host loop.
     */
    private var serverSocket: ServerSocket? = null
    /**
     * The one live data socket for either mode; a newly accepted client replaces and closes the
     * previous one.
     */
    private var currentSocket: Socket? = null
    /**
     * Holds the host accept loop or the client connect coroutine, whichever was started last.
     */
    private var hostJob: Job? = null
    /**
     * At most one heartbeat runs, tied to the socket it was started for.
     */
    private var heartbeatJob: Job? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 数据通道事件监听器。
     */
    private var dataListener: WifiDirectDataChannel.DataListener? = null

    /**
     * 生成号，每次连接/断开递增，回调过期直接丢弃。
     */
    private val generation = AtomicLong(0)

    // ==================== 主机模式 ====================

    /**
     * 启动主机模式，监听客户端连接。
     * @param displayName 局域网发现广播时使用的展示名
     */
    fun startHost(context: Context, saveDir: File, displayName: String? = null) {
        // stop() runs first so the old session is torn down and the counter advanced; the value
        // read next identifies this session.
        stop()
        val gen = generation.get()
        Log.d(TAG, "startHost saveDir=${saveDir.absolutePath}")
        // Binding and accept block, so they run on the IO dispatcher.
        hostJob = CoroutineScope(Dispatchers.IO).launch {
            var server: ServerSocket? = null
            try {
                server = ServerSocket().apply {
                    // Address reuse lets the port be bound again soon after the previous server
                    // socket was closed.
                    reuseAddress = true
                    bind(InetSocketAddress(DEFAULT_PORT))
                }
                // stop() may have run while bind was in progress; the fresh socket is then closed
                // instead of published.
                if (generation.get() != gen) {
                    server.close()
                    return@launch
                }
                serverSocket = server
                // Advertising starts only after the port is actually bound.
                FastShareNsdService.startAdvertising(context, DEFAULT_PORT)
                FastShareLanDiscoveryService.startAdvertising(displayName, DEFAULT_PORT)
                Log.d(TAG, "Host started on port $DEFAULT_PORT, waiting for client...")

                // Accepts clients one after another. It ends on a generation mismatch or when
                // accept throws, e.g. after stop closes the server socket.
                while (true) {
                    val socket = server.accept()
                    // A client arriving after stop is refused by closing it at once.
                    if (generation.get() != gen) {
                        socket.close()
                        break
                    }
                    Log.d(TAG, "Client connected: ${socket.inetAddress.hostAddress}")
                    // Swap before closing. When the old socket's listener then calls
                    // onDisconnected, it sees currentSocket pointing elsewhere and emits no
                    // disconnect event.
                    val previousSocket = currentSocket
                    currentSocket = socket
                    try {
                        previousSocket?.close()
                    } catch (_: Exception) {
                    }
                    // startHeartbeat cancels the previous socket's heartbeat before starting one
                    // for this socket.
                    startHeartbeat(socket)
                    runOnMainThread {
                        dataListener?.onDataChannelConnected()
                    }

                    // Data events are passed straight through on the calling thread; only connect
                    // and disconnect are posted to the main thread.
                    val listener = object : WifiDirectDataChannel.DataListener {
                        override fun onJsonReceived(json: JSONObject) {
                            dataListener?.onJsonReceived(json)
                        }

                        override fun onFileReceived(file: File) {
                            dataListener?.onFileReceived(file)
                        }

                        override fun onFileReceiveStarted(fileName: String, totalBytes: Long) {
                            dataListener?.onFileReceiveStarted(fileName, totalBytes)
                        }

                        override fun onFileReceiveProgress(
                            fileName: String,
                            bytesReceived: Long,
                            totalBytes: Long
                        ) {
                            dataListener?.onFileReceiveProgress(fileName, bytesReceived, totalBytes)
                        }

                        override fun onDisconnected() {
                            Log.d(TAG, "Client disconnected")
                            // Evaluated before releaseSocketIfCurrent, because that call clears
                            // currentSocket and would make the check always false.
                            val current = generation.get() == gen && currentSocket === socket
                            releaseSocketIfCurrent(socket)
                            if (current) {
                                runOnMainThread {
                                    dataListener?.onDisconnected()
                                }
                            }
                        }
                    }
                    WifiDirectDataChannel.startReceiving(socket, listener, saveDir)
                }
            } catch (e: Exception) {
                // A failure after stop has advanced the generation is logged as a normal stop and
                // reports nothing to the listener.
                val current = generation.get() == gen
                // Within the current generation it counts as an error if this server was published
                // or a client was connected. A bind failure, where serverSocket is still null,
                // therefore falls to the debug log when no client socket is held.
                if (current && (serverSocket == server || currentSocket != null)) {
                    Log.e(TAG, "Host error: ${e.message}", e)
                } else {
                    Log.d(TAG, "Host stopped")
                }
                // Only the current session may clear state and notify, so a stale loop never
                // disconnects a newer session.
                if (current) {
                    currentSocket = null
                    runOnMainThread { dataListener?.onDisconnected() }
                }
            }
        }
    }

    // ==================== 客户端模式 ====================

    /**
     * 客户端模式，连接到主机。
     * @param hostIp 主机IP地址
     */
    fun connectToHost(hostIp: String, saveDir: File) {
        // Uses DEFAULT_PORT as the host port.
        connectToHost(hostIp, saveDir, DEFAULT_PORT)
    }

    /**
     * 连接到指定端口的主机。
     */
    fun connectToHost(hostIp: String, saveDir: File, port: Int) {
        stop()
        val gen = generation.get()
        Log.d(TAG, "connectToHost saveDir=${saveDir.absolutePath}")
        hostJob = CoroutineScope(Dispatchers.IO).launch {
            try {
                Log.d(TAG, "Connecting to host: $hostIp:$port")
                val socket = Socket()
                // Gives up after 30000 ms; the timeout surfaces as an exception in the catch
                // below.
                socket.connect(InetSocketAddress(hostIp, port), 30000)
                // stop() during the connect attempt leaves this socket unpublished and closed.
                if (generation.get() != gen) {
                    socket.close()
                    return@launch
                }
                currentSocket = socket
                startHeartbeat(socket)
                Log.d(TAG, "Connected to host successfully")
                runOnMainThread {
                    dataListener?.onDataChannelConnected()
                }

                val listener = object : WifiDirectDataChannel.DataListener {
                    override fun onJsonReceived(json: JSONObject) {
                        dataListener?.onJsonReceived(json)
                    }

                    override fun onFileReceived(file: File) {
                        dataListener?.onFileReceived(file)
                    }

                    override fun onFileReceiveStarted(fileName: String, totalBytes: Long) {
                        dataListener?.onFileReceiveStarted(fileName, totalBytes)
                    }

                    override fun onFileReceiveProgress(
                        fileName: String,
                        bytesReceived: Long,
                        totalBytes: Long
                    ) {
                        dataListener?.onFileReceiveProgress(fileName, bytesReceived, totalBytes)
                    }

                    override fun onDisconnected() {
                        Log.d(TAG, "Host disconnected")
                        // Same ordering as the host listener: decide whether this socket is
                        // current before it is released.
                        val current = generation.get() == gen && currentSocket === socket
                        releaseSocketIfCurrent(socket)
                        if (current) {
                            runOnMainThread {
                                dataListener?.onDisconnected()
                            }
                        }
                    }
                }
                // Unlike host mode there is no loop; one connection per call.
                WifiDirectDataChannel.startReceiving(socket, listener, saveDir)
            } catch (e: Exception) {
                // Covers refused or timed-out connects as well as setup failures.
                Log.e(TAG, "Connect to host error: ${e.message}", e)
                // Failures caused by a later stop() stay silent toward the listener.
                if (generation.get() == gen) {
                    currentSocket = null
                    runOnMainThread {
                        dataListener?.onDisconnected()
                    }
                }
            }
        }
    }

    // ==================== 通用方法 ====================

    /**
     * 停止连接并清理资源。
     */
    fun stop() {
        Log.d(TAG, "stop currentSocket=${currentSocket != null}, serverSocket=${serverSocket != null}")
        // Advancing the counter first means any coroutine that wakes up from the closes below
        // already sees itself as stale.
        generation.incrementAndGet()
        FastShareNsdService.stopAdvertising()
        FastShareLanDiscoveryService.stopAdvertising()
        heartbeatJob?.cancel()
        heartbeatJob = null
        hostJob?.cancel()
        hostJob = null
        // Fields are read, then cleared, then the sockets closed. Close-triggered callbacks
        // therefore find nothing current to release or report.
        val socketToClose = currentSocket
        val serverSocketToClose = serverSocket
        currentSocket = null
        serverSocket = null
        try {
            socketToClose?.close()
        } catch (_: Exception) {
        }
        try {
            serverSocketToClose?.close()
        } catch (_: Exception) {
        }
    }

    /**
     * Acts only when the given socket is still the current one, so an old connection closing
     * cannot cancel the heartbeat of its replacement.
     */
    private fun releaseSocketIfCurrent(socket: Socket) {
        if (currentSocket === socket) {
            currentSocket = null
            heartbeatJob?.cancel()
            heartbeatJob = null
        }
    }

    /**
     * 移除指定的数据监听器。
     */
    fun removeDataListener(listener: WifiDirectDataChannel.DataListener) {
        // Identity check: a caller removing an old listener does not clear a newer one registered
        // in between.
        if (dataListener === listener) {
            dataListener = null
            Log.d(TAG, "DataListener cleared")
        }
    }

    /**
     * 添加数据监听器。
     */
    fun addDataListener(listener: WifiDirectDataChannel.DataListener) {
        // Single slot; registering replaces any earlier listener.
        dataListener = listener
        Log.d(TAG, "DataListener attached")
    }

    /**
     * 检查是否已连接。
     */
    fun isConnected(): Boolean = currentSocket?.let { it.isConnected && !it.isClosed } ?: false

    // ==================== JSON 数据传输 ====================

    /**
     * 发送 JSON 数据（异步）。
     * @param json 要发送的 JSON 对象
     */
    fun sendJson(json: JSONObject) {
        // Snapshot so the send targets the socket seen here even if currentSocket changes before
        // the coroutine runs.
        val socket = currentSocket
        if (socket == null || socket.isClosed) {
            Log.e(TAG, "sendJson failed: socket is null or closed")
            return
        }
        Log.d(TAG, "sendJson length=${json.toString().length}")
        // Fire-and-forget: the caller gets no result beyond the log.
        CoroutineScope(Dispatchers.IO).launch {
            WifiDirectDataChannel.sendJson(socket, json)
        }
    }

    // ==================== 文件传输 ====================

    /**
     * 发送本地文件，不携带额外 metadata。
     */
    fun sendFile(file: File) {
        // Delegates to sendFileNamed, which ends in the four-argument sendFile with no callback.
        sendFileNamed(file, null, null)
    }

    /**
     * 发送本地文件并携带 metadata，metadata 由 Wi-Fi 数据面直接传输。
     */
    fun sendFileWithMeta(file: File, metaJson: String?) {
        sendFileNamed(file, metaJson, null)
    }

    /**
     * 发送本地文件，允许覆盖接收端文件名。
     */
    fun sendFileNamed(file: File, metaJson: String?, transferName: String?) {
        sendFile(file, metaJson, transferName, null)
    }

    /**
     * 发送本地文件，并通过回调上报发送结果。
     */
    fun sendFile(
        file: File,
        metaJson: String?,
        transferName: String?,
        callback: WifiDirectDataChannel.SendCallback?
    ) {
        // Checked on the caller's thread. With no usable socket the callback fails at once rather
        // than launching a coroutine.
        val socket = currentSocket
        if (socket == null || socket.isClosed) {
            Log.e(TAG, "sendFile failed: socket is null or closed")
            callback?.onFailure(
                transferName?.takeIf { it.isNotBlank() } ?: file.name,
                IllegalStateException("socket is null or closed")
            )
            return
        }
        Log.d(TAG, "sendFile path=${file.absolutePath}, size=${file.length()}")
        CoroutineScope(Dispatchers.IO).launch {
            WifiDirectDataChannel.sendFile(socket, file, metaJson, transferName, callback)
        }
    }

    /**
     * 直接把输入流写到数据通道中，发送结束后关闭输入流。
     */
    fun sendStream(
        input: InputStream,
        totalBytes: Long,
        metaJson: String?,
        transferName: String,
        callback: WifiDirectDataChannel.SendCallback?
    ) {
        // On this early failure the stream is closed here, so the stream is closed on both the
        // failure and the send path.
        val socket = currentSocket
        if (socket == null || socket.isClosed) {
            Log.e(TAG, "sendStream failed: socket is null or closed")
            callback?.onFailure(transferName, IllegalStateException("socket is null or closed"))
            try {
                input.close()
            } catch (_: Exception) {
            }
            return
        }
        Log.d(TAG, "sendStream name=$transferName, size=$totalBytes")
        CoroutineScope(Dispatchers.IO).launch {
            // use closes the stream when the channel send returns or throws.
            input.use {
                WifiDirectDataChannel.sendStream(
                    socket,
                    input,
                    totalBytes,
                    metaJson,
                    transferName,
                    callback
                )
            }
        }
    }

    // ==================== 内部方法 ====================

    private fun runOnMainThread(block: () -> Unit) {
        // Runs inline when already on the main thread; otherwise posts, so events keep their
        // posting order relative to each other.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post(block)
        }
    }

    private fun startHeartbeat(socket: Socket) {
        heartbeatJob?.cancel()
        heartbeatJob = CoroutineScope(Dispatchers.IO).launch {
            // The heartbeat stays alive only while its coroutine is active, its socket is still
            // the current one, and that socket is open.
            fun isHeartbeatValid(): Boolean = isActive && currentSocket === socket && !socket.isClosed
            if (!isHeartbeatValid()) {
                return@launch
            }
            // The first probe comes 10 seconds after start, then one every 10 seconds.
            kotlinx.coroutines.delay(10_000L)
            while (isHeartbeatValid()) {
                val sent = WifiDirectDataChannel.sendHeartbeat(socket)
                // A failed heartbeat closes the socket and stops probing; this coroutine emits no
                // disconnect event itself.
                if (!sent) {
                    Log.w(TAG, "heartbeat detected broken data channel")
                    try {
                        socket.close()
                    } catch (_: Exception) {
                    }
                    break
                }
                // Rechecked after the send, since stop or a new client may have replaced the
                // socket while sending.
                if (!isHeartbeatValid()) {
                    break
                }
                kotlinx.coroutines.delay(10_000L)
            }
        }
    }
}
