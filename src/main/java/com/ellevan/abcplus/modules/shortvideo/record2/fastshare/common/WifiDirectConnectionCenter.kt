/*
 * Keeps one Wi-Fi Direct service for the whole process and relays its callbacks to many weakly
 * held listeners, while tracking a global connection status and a record of the peer being
 * connected. Each start or connect method registers the caller's listener, marks it as current,
 * and hands the service the single bridgeListener. The bridge updates the shared status fields and
 * routes messages and received files to MarkerRecordTransferProtocol and FastShareTransferCenter,
 * then to listeners. A connect request stores peerSnapshot, onStarted promotes it to
 * lastPeerSnapshot, and finish, disconnect or a failure with no ready channel clear both.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.app.Activity
import android.content.Context
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.util.Log
import com.ellevan.abcplus.modules.shortvideo.record2.multicam.SubCameraPreClipMeta
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference
import org.json.JSONObject

object WifiDirectConnectionCenter {

    private const val TAG = "WifiDirectConnectionCenter"

    /**
     * Every start method passes bridgeListener to this one service, so callers' listeners only
     * ever hear from the service through the bridge.
     */
    private val service = WifiDirectService(TAG)
    /**
     * Guards the listeners list in attach, detach and dispatch.
     */
    private val lock = Any()
    /**
     * Weak references let a listener that is no longer referenced elsewhere drop out; dead entries
     * are pruned on every attach, detach and dispatch.
     */
    private val listeners = mutableListOf<WeakReference<WifiDirectServiceListener>>()
    /**
     * Set by the most recent start or connect call; only permission requests go to it alone.
     */
    private var currentListenerRef: WeakReference<WifiDirectServiceListener>? = null

    @Volatile
    var connectionStatus: String = "全局连接：未连接"
        private set

    @Volatile
    var isConnected: Boolean = false
        private set

    /**
     * For Android peers, address is the device address and wifiP2pDevice is set; for
     * cross-platform peers, address is "ip:port" and hostAddress and port are set. The port
     * default matches the one connectToHost uses.
     */
    data class ConnectedPeerSnapshot(
        val name: String,
        val address: String,
        val isCrossPlatform: Boolean,
        val hostAddress: String? = null,
        val port: Int = 1995,
        val wifiP2pDevice: WifiP2pDevice? = null
    )

    @Volatile
    private var peerSnapshot: ConnectedPeerSnapshot? = null

    @Volatile
    private var lastPeerSnapshot: ConnectedPeerSnapshot? = null

    val isSocketReady: Boolean get() = service.isDataChannelReady()
    val isGroupFormed: Boolean get() = service.groupInfo?.groupFormed == true
    val isGroupOwner: Boolean get() = service.groupInfo?.isGroupOwner == true

    /**
     * Reports null whenever the channel is not ready, even if lastPeerSnapshot has not been
     * cleared yet.
     */
    val connectedPeerSnapshot: ConnectedPeerSnapshot?
        get() = lastPeerSnapshot.takeIf { service.isDataChannelReady() }

    private val bridgeListener = object : WifiDirectServiceListener() {
        override fun onStatus(message: String, active: Boolean) {
            // Fields are written before the fan-out so listeners reading connectionStatus or
            // isConnected in the callback see the new values.
            connectionStatus = message
            isConnected = active
            notifyAllListeners { it.onStatus(message, active) }
        }

        override fun onReset() {
            notifyAllListeners { it.onReset() }
        }

        override fun onConnectionInfo(info: WifiP2pInfo) {
            notifyAllListeners { it.onConnectionInfo(info) }
        }

        override fun onPeersFound(devices: Collection<WifiP2pDevice>) {
            notifyAllListeners { it.onPeersFound(devices) }
        }

        override fun onPeerNamed(device: WifiP2pDevice, name: String) {
            // The stored name is updated before listeners run, so connectedPeerSnapshot read
            // inside onPeerNamed already carries it.
            updatePeerName(device.deviceAddress, name)
            notifyAllListeners { it.onPeerNamed(device, name) }
        }

        override fun onSelfDevice(device: WifiP2pDevice) {
            notifyAllListeners { it.onSelfDevice(device) }
        }

        override fun onEnabledChanged(enabled: Boolean) {
            notifyAllListeners { it.onEnabledChanged(enabled) }
        }

        override fun onPermissionsRequired(permissions: Array<String>) {
            // Only the current listener is asked for permissions; if it is gone, every listener is
            // asked.
            notifyCurrentListener { it.onPermissionsRequired(permissions) }
        }

        override fun onStarted() {
            connectionStatus = "全局连接：数据通道已连接"
            isConnected = true
            // Reads the volatile field once so the check and the copy use the same value; with no
            // pending peer, lastPeerSnapshot is left as it was.
            val snapshot = peerSnapshot
            if (snapshot != null) {
                lastPeerSnapshot = snapshot
            }
            notifyAllListeners { it.onStarted() }
        }

        override fun onFinished() {
            connectionStatus = "全局连接：已断开"
            isConnected = false
            peerSnapshot = null
            lastPeerSnapshot = null
            notifyAllListeners { it.onFinished() }
        }

        override fun onFailure(message: String, reason: Int) {
            connectionStatus = message
            isConnected = false
            // A failure while the channel is still ready keeps both snapshots, so
            // connectedPeerSnapshot still names the peer.
            if (!service.isDataChannelReady()) {
                peerSnapshot = null
                lastPeerSnapshot = null
            }
            notifyAllListeners { it.onFailure(message, reason) }
        }

        override fun onIdle() {
            notifyAllListeners { it.onIdle() }
        }

        override fun onMessage(json: JSONObject) {
            // Both transfer handlers see every message before any listener does.
            MarkerRecordTransferProtocol.handleIncoming(json)
            FastShareTransferCenter.handleTransferAck(json)
            notifyAllListeners { it.onMessage(json) }
        }

        override fun onFileStart(fileName: String, totalBytes: Long) {
            FastShareTransferCenter.onReceiveStart(fileName, totalBytes)
            notifyAllListeners { it.onFileStart(fileName, totalBytes) }
        }

        override fun onFileProgress(fileName: String, bytesReceived: Long, totalBytes: Long) {
            FastShareTransferCenter.onReceiveProgress(fileName, bytesReceived, totalBytes)
            notifyAllListeners { it.onFileProgress(fileName, bytesReceived, totalBytes) }
        }

        override fun onFileReceived(file: File) {
            // Sidecar check runs before dispatch so the decision does not depend on what listeners
            // do with the file.
            val isPreclip = checkPreclipFile(file)
            // The count is the number of live listeners called, whether or not they used the file.
            // Pre-clip with 2 listeners: listeners only. Pre-clip with 0: warning, then transfer
            // center. Other files go to listeners and the transfer center.
            val delivered = dispatchAllCount { it.onFileReceived(file) }
            // Pre-clips stay with the listeners; the transfer center only takes them when nobody received them.
            if (!isPreclip || delivered == 0) {
                if (isPreclip && delivered == 0) {
                    Log.w(TAG, "sub camera preclip received without active listener, fallback to transfer center. file=${file.name}")
                }
                FastShareTransferCenter.handleDataChannelFileReceived(file)
            }
        }
    }

    // A parsable "<file>.subclip.json" sidecar marks the received file as a sub camera pre-clip.
    private fun checkPreclipFile(file: File): Boolean {
        // For /x/a.mp4 the sidecar looked up is /x/a.mp4.subclip.json.
        val sidecar = File("${file.absolutePath}.subclip.json")
        if (!sidecar.exists()) return false
        // A read error becomes null text instead of an exception.
        val metaText = runCatching { sidecar.readText(Charsets.UTF_8) }.getOrNull()
        val parsable = SubCameraPreClipMeta.isParsable(metaText)
        // Only files named with the subclip_ prefix log a parse warning; other files with an
        // unparsable sidecar are treated as ordinary files without a log.
        if (!parsable && file.name.startsWith("subclip_")) {
            Log.w(
                TAG,
                "sub camera preclip sidecar parse failed. file=${file.name}, metaLength=${metaText?.length ?: 0}",
            )
        }
        return parsable
    }

    fun attachListener(listener: WifiDirectServiceListener) {
        synchronized(lock) {
            // Dropping any existing entry for the same listener keeps it registered once;
            // attaching again moves it to the end of the dispatch order.
            listeners.removeAll { it.get() == null || it.get() === listener }
            listeners.add(WeakReference(listener))
        }
    }

    fun detachListener(listener: WifiDirectServiceListener) {
        synchronized(lock) {
            listeners.removeAll { it.get() == null || it.get() === listener }
            // Clearing the current listener makes permission requests fall back to all listeners.
            if (currentListenerRef?.get() === listener) {
                currentListenerRef = null
            }
        }
    }

    fun startNamedSession(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        displayName: String? = null
    ) {
        attachListener(listener)
        // The last start or connect call wins the current-listener slot.
        currentListenerRef = WeakReference(listener)
        // Hotspot host start; unlike startSession it has no openDataChannel choice.
        service.startHostHotspot(activity, saveDir, bridgeListener, displayName)
    }

    @JvmOverloads
    fun startSession(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        openDataChannel: Boolean = true,
        displayName: String? = null
    ) {
        attachListener(listener)
        currentListenerRef = WeakReference(listener)
        service.startHostSession(activity, saveDir, bridgeListener, openDataChannel, displayName)
    }

    @JvmOverloads
    fun startFastShare(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        autoConnect: Boolean,
        openDataChannel: Boolean = true
    ) {
        attachListener(listener)
        currentListenerRef = WeakReference(listener)
        service.startClient(activity, saveDir, bridgeListener, autoConnect, openDataChannel)
    }

    /**
     * Multi-camera sessions: the main camera (asHost) creates the group and waits; a sub camera
     * searches for it and connects to the peer it is then handed through connectToDevice.
     */
    @JvmOverloads
    fun startReceiver(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        asHost: Boolean = true
    ) {
        // Host uses startSession with the default open data channel and no display name; a sub
        // camera uses startFastShare with autoConnect off, so it waits for connectToDevice.
        if (asHost) {
            startSession(activity, saveDir, listener)
        } else {
            startFastShare(activity, saveDir, listener, false)
        }
    }

    /** True while a data channel is up or a Wi-Fi Direct group still stands. */
    fun isMultiCameraActive(): Boolean = isConnected || isGroupFormed

    @JvmOverloads
    fun connectToDevice(device: WifiP2pDevice, displayName: String? = null) {
        // Name fallback: displayName, then device name, then a fixed default label; blank values
        // count as missing, so displayName "  " with device name "Cam B" gives "Cam B".
        val safeName = displayName?.takeIf { it.isNotBlank() }
            ?: device.deviceName?.takeIf { it.isNotBlank() }
            ?: "安卓接收端"
        // Recorded before the connect call so onStarted can promote it; a null device address
        // becomes "", which updatePeerName never matches.
        peerSnapshot = ConnectedPeerSnapshot(
            name = safeName,
            address = device.deviceAddress ?: "",
            isCrossPlatform = false,
            wifiP2pDevice = device
        )
        service.connectToPeer(device)
    }

    fun connectToHost(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, hostIp: String) {
        connectToHostPort(activity, saveDir, listener, hostIp, 1995)
    }

    fun connectToHostPort(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        hostIp: String,
        port: Int
    ) {
        connectToHostNamed(activity, saveDir, listener, hostIp, port, null)
    }

    fun connectToHostNamed(
        activity: Activity,
        saveDir: File,
        listener: WifiDirectServiceListener,
        hostIp: String,
        port: Int,
        displayName: String?
    ) {
        attachListener(listener)
        currentListenerRef = WeakReference(listener)
        // A missing or blank displayName falls back to the IP; hostIp "h" with port 1995 gives
        // address "h:1995".
        val safeName = displayName?.takeIf { it.isNotBlank() } ?: hostIp
        peerSnapshot = ConnectedPeerSnapshot(
            name = safeName,
            address = "$hostIp:$port",
            isCrossPlatform = true,
            hostAddress = hostIp,
            port = port
        )
        service.connectToHostIp(activity, saveDir, bridgeListener, hostIp, port)
    }

    /**
     * The send methods return the service's result and add no state of their own.
     */
    fun sendStream(
        input: InputStream,
        totalBytes: Long,
        metaJson: String? = null,
        transferName: String,
        callback: WifiDirectDataChannel.SendCallback? = null
    ): Boolean = service.sendStream(input, totalBytes, metaJson, transferName, callback)

    /**
     * Sends under the service's default naming by passing a null transfer name.
     */
    @JvmOverloads
    fun sendFile(
        file: File,
        metaJson: String? = null
    ): Boolean = service.sendFile(file, metaJson, null)

    fun sendFileNamed(
        file: File,
        metaJson: String? = null,
        transferName: String? = null
    ): Boolean = service.sendFile(file, metaJson, transferName)

    fun sendFileWithCallback(
        file: File,
        metaJson: String? = null,
        transferName: String? = null,
        callback: WifiDirectDataChannel.SendCallback? = null
    ): Boolean = service.sendFile(file, metaJson, transferName, callback)

    fun sendJson(json: JSONObject): Boolean = service.sendJson(json)

    fun disconnect(activity: Activity?) {
        // The service is reset first, then local state is cleared directly; this method does not
        // notify listeners itself.
        service.resetSessionFor(activity)
        connectionStatus = "全局连接：未连接"
        isConnected = false
        peerSnapshot = null
        lastPeerSnapshot = null
    }

    fun resetService() {
        // Only asks the service to restart discovery; status and snapshots are left unchanged.
        service.maybeRestartDiscovery()
    }

    fun getRole(): WifiDirectService.Role = service.role

    @JvmStatic
    fun theRequiredPermissions(): Array<String> = WifiDirectService.getRequiredPermissions()

    @JvmStatic
    fun isWifiDirectSupported(context: Context): Boolean = WifiDirectService.isWifiDirectSupported(context)

    @JvmStatic
    fun describeReason(reasonCode: Int): String = WifiDirectService.describeReason(reasonCode)

    private fun notifyCurrentListener(block: (WifiDirectServiceListener) -> Unit) {
        val listener = currentListenerRef?.get()
        if (listener != null) {
            block(listener)
        } else {
            notifyAllListeners(block)
        }
    }

    private fun notifyAllListeners(block: (WifiDirectServiceListener) -> Unit) {
        dispatchAllCount(block)
    }

    private fun dispatchAllCount(block: (WifiDirectServiceListener) -> Unit): Int {
        // Listeners are copied under the lock and called outside it, so a callback may attach or
        // detach without changing the list mid-iteration.
        val snapshot = mutableListOf<WifiDirectServiceListener>()
        synchronized(lock) {
            listeners.removeAll { it.get() == null }
            listeners.forEach { ref ->
                ref.get()?.let(snapshot::add)
            }
        }
        snapshot.forEach(block)
        return snapshot.size
    }

    private fun updatePeerName(address: String?, name: String) {
        // Blank addresses or names are ignored, so an empty name never replaces a known one.
        if (address.isNullOrBlank() || name.isBlank()) return
        // Only Android peers match by device address; cross-platform entries keep their names
        // because their address is "ip:port".
        peerSnapshot = peerSnapshot?.let { current ->
            if (!current.isCrossPlatform && current.address == address) current.copy(name = name) else current
        }
        lastPeerSnapshot = lastPeerSnapshot?.let { current ->
            if (!current.isCrossPlatform && current.address == address) current.copy(name = name) else current
        }
    }
}
