/*
 * Runs one device's side of a nearby file-sharing session in one of three setups: a Wi-Fi Direct
 * host that forms a P2P group, a Wi-Fi Direct client that discovers a peer and joins its group, or
 * a LAN mode where a client dials a known IP or a host just listens. Group work is delegated to
 * WifiDirectSessionManager, and the data channel, file and JSON traffic to WifiDirectManager,
 * which reports back through the DataListener callbacks. All timeouts and retries are Runnables
 * posted on one main-looper Handler. Each task re-checks idle, role and the progress flags before
 * acting, so a late post does nothing. Every start path calls resetSession first, which cancels
 * every task and clears the shared state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.MacAddress
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.net.wifi.WpsInfo
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pDeviceList
import android.net.wifi.p2p.WifiP2pInfo
import android.net.wifi.p2p.WifiP2pManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import androidx.core.content.ContextCompat
import org.json.JSONObject
import java.io.File
import java.io.InputStream
import java.lang.ref.WeakReference

/**
 * Registered with WifiDirectManager as a DataListener only when a data channel is requested, and
 * unregistered in resetSession.
 */
class WifiDirectService(internal val tag: String) : WifiDirectDataChannel.DataListener {

    /**
     * Timeouts and retries are cancelled with removeCallbacks, which matches by instance, so each
     * task field below must keep the same Runnable object for the life of the service.
     */
    internal val handler = Handler(Looper.getMainLooper())
    /**
     * role and idle are set together: resetSession leaves IDLE with idle true, and each start path
     * sets idle false and a concrete role before any task is posted.
     */
    internal var role = Role.IDLE
    private var idle = true
    internal var wifiP2pEnabled = true
    internal var autoConnect = true
    private var openDataChannel = true
    private var port = 1995
    /**
     * Device addresses of peers whose P2P connect or data channel failed; onPeersDiscovered skips
     * them, and insertion order is kept. The set is cleared when a data channel connects, and in
     * resetSession unless keepFailedPeers is set.
     */
    private val failedPeerAddresses = LinkedHashSet<String>()
    /**
     * One-shot flag set by restartClient so that the resetSession run inside the following
     * startClient keeps failedPeerAddresses.
     */
    private var keepFailedPeers = false
    internal var p2pConnecting = false
    internal var dataChannelConnecting = false
    internal var dataChannelConnected = false
    /**
     * True for a client that dials a host IP directly (connectToHostIp) without any P2P group; P2P
     * retries and restarts are skipped in this mode.
     */
    internal var directHostMode = false
    private var hotspotMode = false
    /**
     * groupFormationPending is true from the moment the system accepts a group request until the
     * group is seen formed or the formation timeout fires; groupReady then stays true until reset.
     */
    internal var groupFormationPending = false
    private var groupReady = false
    /**
     * Both flags are raised by markGroupRebuild and cleared by groupResetTask after
     * WIFI_STATE_SETTLE_MS.
     */
    internal var groupRebuildPending = false
    internal var p2pResetPending = false
    /**
     * Whether the active network used Wi-Fi transport when P2P work began; describeGroupFailure
     * uses it to pick its message.
     */
    private var wifiActiveAtP2pStart = false
    /**
     * Time of the last accepted connectToPeer call, used for the CONNECT_THROTTLE_MS gate; 0 lets
     * the next attempt through at once.
     */
    private var lastConnectAttemptMs = 0L
    /**
     * Drives the linear backoff in scheduleDiscoveryRetry and is capped at 4.
     */
    internal var discoveryRetryCount = 0
    /**
     * Counts data channel reconnect attempts against MAX_DATA_CHANNEL_RETRIES;
     * onDataChannelConnected sets it back to 0.
     */
    private var dataChannelRetryCount = 0
    /**
     * Address the client data channel dials; for P2P it is the group owner address from
     * handleConnectionInfo, for direct mode the caller's IP.
     */
    private var hostIp: String? = null
    internal var peerAddress: String? = null
    private var deviceName: String? = null
    internal var groupInfo: WifiP2pInfo? = null
    /**
     * Weak so the service does not keep a finished Activity alive; every use tolerates a cleared
     * reference by returning early or falling back.
     */
    private var activityRef: WeakReference<Activity>? = null
    private var saveDir: File? = null
    internal var listener: WifiDirectServiceListener? = null
    /**
     * The P2P manager, channel and receiver bundle for the current role; null after resetSession
     * and never set in hotspot mode.
     */
    internal var hostSession: WifiDirectSessionManager.HostSession? = null

    /**
     * Full client teardown and restart; only scheduleClientRetry posts it, so rapid failures
     * collapse into one restart after CLIENT_RETRY_DELAY_MS.
     */
    internal val clientRestartTask = Runnable {
        if (!idle && role == Role.CLIENT && !directHostMode) restartClient()
    }
    /**
     * Rediscovery without clearing the existing group; it does nothing while a P2P connect or data
     * channel is in progress or up.
     */
    internal val discoveryTask = Runnable {
        if (!idle && role == Role.CLIENT && !directHostMode && !p2pConnecting && !dataChannelConnecting && !dataChannelConnected) startClientDiscovery(false)
    }

    /**
     * In direct mode a blank IP ends the session with onFinished and no retry. In P2P mode a
     * missing group or address falls back to a full client restart instead of dialing.
     */
    private val dataChannelRetryTask = Runnable {
        if (!idle && role == Role.CLIENT && !dataChannelConnected) {
            val ip = hostIp
            if (directHostMode) {
                if (ip.isNullOrBlank()) listener?.onFinished() else {
                    listener?.onStatus("跨平台：重试数据通道 $dataChannelRetryCount/$MAX_DATA_CHANNEL_RETRIES", true)
                    WifiDirectManager.connectToHost(ip, getWifiDirectDir(), port)
                }
                return@Runnable
            }
            val info = groupInfo
            if (info?.groupFormed != true || ip.isNullOrBlank()) {
                scheduleClientRetry()
            } else {
                listener?.onStatus("Wi-Fi Direct：重试数据通道 $dataChannelRetryCount/$MAX_DATA_CHANNEL_RETRIES", true)
                WifiDirectManager.connectToHost(ip, getWifiDirectDir(), port)
            }
        }
    }
    /**
     * In direct mode the timeout ends the session with no further retry. In P2P mode it acts only
     * while the group is still formed; a lost group is left to handleP2pDisconnected, which clears
     * groupInfo.
     */
    internal val dataChannelTimeoutTask = Runnable {
        if (!idle && role == Role.CLIENT && !dataChannelConnected) {
            if (directHostMode) {
                Log.i(tag, "Direct host data channel connect timeout")
                dataChannelConnecting = false
                listener?.onStatus("跨平台：数据通道连接超时。请确认两台设备已连接同一个 Wi-Fi。", false)
                listener?.onFinished()
            } else {
                val info = groupInfo
                if (info?.groupFormed == true) {
                    Log.i(tag, "Data channel connect timeout")
                    listener?.onStatus("Wi-Fi Direct：数据通道连接超时，重新搜索", false)
                    listener?.onFinished()
                    scheduleClientRetry()
                }
            }
        }
    }

    /**
     * Posted by markGroupRebuild; it ends the settle window by clearing both rebuild flags.
     */
    private val groupResetTask = Runnable { groupRebuildPending = false; p2pResetPending = false }

    /**
     * Armed only once the system accepts the connect request. If P2P is still connecting after
     * P2P_CONNECT_TIMEOUT_MS, it cancels the connect and peer discovery, marks the peer as failed
     * and schedules a restart; errors from the cancel calls are ignored so the cleanup after them
     * still runs.
     */
    internal val connectTimeoutTask = Runnable {
        if (!idle && role == Role.CLIENT && p2pConnecting && !dataChannelConnected) {
            val currentSession = hostSession
            val manager = currentSession?.manager
            val channel = currentSession?.channel
            Log.i(tag, "P2P connect timeout")
            listener?.onStatus("Wi-Fi Direct：连接超时，请重新搜索", false)
            listener?.onFailure("Wi-Fi Direct：连接超时，请重新搜索", 0)
            if (manager != null && channel != null) {
                try {
                    manager.cancelConnect(channel, null)
                } catch (e: Exception) {
                }
                try {
                    manager.stopPeerDiscovery(channel, null)
                } catch (e: Exception) {
                }
            }
            peerAddress?.let { failedPeerAddresses.add(it) }
            p2pConnecting = false
            handler.removeCallbacks(p2pDisconnectTask)
            scheduleClientRetry()
        }
    }

    /**
     * Fires GROUP_FORMATION_TIMEOUT_MS after the group request was accepted if no formed group was
     * seen; it stops polling, reports failure and asks the system to cancel and remove the
     * half-made group.
     */
    private val groupFormationTimeoutTask = Runnable {
        if (!idle && role == Role.HOST && groupFormationPending && !groupReady) {
            groupFormationPending = false
            hostSession?.groupCreating = false
            handler.removeCallbacks(hostGroupInfoPollTask)
            Log.i(tag, "Host group formation timeout")
            listener?.onStatus("Wi-Fi Direct：创建连接超时，请重置后重试", false)
            listener?.onFailure("Wi-Fi Direct：创建连接超时，请重置后重试", 0)
            val currentSession = hostSession
            val manager = currentSession?.manager
            val channel = currentSession?.channel
            if (manager != null && channel != null) {
                runCatching {
                    manager.cancelConnect(channel, null)
                }
                runCatching {
                    manager.removeGroup(channel, null)
                }
            }
        }
    }

    // Polls the connection info until the host group is formed; stops once the group is ready.
    private val hostGroupInfoPollTask: Runnable = object : Runnable {
        override fun run() {
            // With no manager or channel the loop ends without reposting; a later prepareHostGroup
            // starts it again.
            if (idle || role != Role.HOST || !groupFormationPending || groupReady) return
            val currentSession = hostSession
            val manager = currentSession?.manager
            val channel = currentSession?.channel
            if (manager == null || channel == null) return
            try {
                manager.requestConnectionInfo(channel) { info ->
                    if (info?.groupFormed == true && info.isGroupOwner) {
                        // Sent through directActionListener, which reaches onHostGroupFormed. That call removes this poll task.
                        directActionListener.onConnectionInfoAvailable(info)
                    } else if (!idle && role == Role.HOST && groupFormationPending) {
                        // Reposts only while this is still a pending host, so a reset or role
                        // change ends the loop.
                        handler.postDelayed(this, GROUP_INFO_POLL_DELAY_MS)
                    }
                }
            } catch (e: Exception) {
                // A throwing request retries after GROUP_INFO_POLL_DELAY_MS;
                // groupFormationTimeoutTask bounds the loop in that case too.
                Log.w(tag, "poll host group info failed", e)
                handler.postDelayed(this, GROUP_INFO_POLL_DELAY_MS)
            }
        }
    }

    /**
     * Posting this delays the disconnect handling; scheduleClientRetry and resetSession cancel a
     * pending one.
     */
    internal val p2pDisconnectTask = Runnable { handleP2pDisconnected() }
    /**
     * Handed to initHostSession so P2P system events for the session reach this service.
     */
    internal val directActionListener = WifiDirectServiceDirectActionListener(this)

    /**
     * Both overloads start a host without a display name; the first also opens the data channel.
     */
    fun startHost(activity: Activity, saveDir: File, listener: WifiDirectServiceListener): Unit = startHostSession(activity, saveDir, listener, true, null)
    fun startHost(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, openDataChannel: Boolean): Unit = startHostSession(activity, saveDir, listener, openDataChannel, null)

    @SuppressLint("MissingPermission")
    fun reuseOrRecreateHostGroup() {
        val current = hostSession
        val manager = current?.manager
        val channel = current?.channel
        if (current == null || manager == null || channel == null || current.released) {
            listener?.onStatus("Wi-Fi Direct：主机连接已失效，正在重新创建", false)
            // These values are read before resetSession because resetSession clears activityRef,
            // saveDir, listener and deviceName; with no activity or listener it returns without
            // rebuilding.
            val activityValue = activityRef?.get() ?: return
            val dirValue = saveDir ?: activityValue.filesDir
            val listenerValue = listener ?: return
            val deviceNameValue = deviceName
            val openChannelValue = openDataChannel
            resetSession(activityValue)
            startHostSession(activityValue, dirValue, listenerValue, openChannelValue, deviceNameValue)
            return
        }
        listener?.onStatus("Wi-Fi Direct：正在检查现有连接", false)
        runCatching {
            manager.requestConnectionInfo(channel) { info ->
                handler.post {
                    if (idle || role != Role.HOST || hostSession !== current) return@post
                    if (info?.groupFormed == true && info.isGroupOwner) {
                        groupInfo = info
                        groupFormationPending = false
                        groupReady = true
                        current.groupCreating = false
                        handler.removeCallbacks(hostGroupInfoPollTask)
                        handler.removeCallbacks(groupFormationTimeoutTask)
                        deviceName?.let { WifiDirectSessionManager.publishFriendlyName(current, sanitizeDeviceName(it)) }
                        listener?.onConnectionInfo(info)
                        listener?.onStatus("Wi-Fi Direct：连接已创建，等待对方连接", true)
                        listener?.onIdle()
                        Log.i(tag, "Recovered existing host group")
                    } else {
                        current.groupCreating = false
                        groupFormationPending = false
                        groupReady = false
                        listener?.onStatus("Wi-Fi Direct：旧连接无效，正在重新创建", false)
                        prepareHostGroup(current)
                    }
                }
            }
        }.onFailure {
            Log.w(tag, "request existing host group failed; recreate", it)
            current.groupCreating = false
            prepareHostGroup(current)
        }
    }

    /**
     * ensureFreshGroup accepting the request does not mean the group exists yet, so success starts
     * the info poll at once plus the formation timeout. Old copies of both tasks are removed
     * first, so at most one poll loop and one timeout are pending.
     */
    private fun prepareHostGroup(current: WifiDirectSessionManager.HostSession) {
        WifiDirectSessionManager.ensureFreshGroup(current, object : WifiDirectSessionManager.GroupPrepareCallback {
            override fun onFailure(reason: Int) {
                Log.i(tag, "Host group prepare failed code=$reason")
                listener?.onStatus("Wi-Fi Direct：创建连接失败 ${describeReason(reason)}", false)
                listener?.onFailure("Wi-Fi Direct：创建连接失败 ${describeReason(reason)}", reason)
            }

            override fun onSuccess() {
                Log.i(tag, "Host group request accepted; waiting for group formation")
                groupFormationPending = true
                groupReady = false
                current.groupCreating = true
                listener?.onStatus("Wi-Fi Direct：系统正在完成建组", false)
                handler.removeCallbacks(hostGroupInfoPollTask)
                handler.removeCallbacks(groupFormationTimeoutTask)
                handler.post(hostGroupInfoPollTask)
                handler.postDelayed(groupFormationTimeoutTask, GROUP_FORMATION_TIMEOUT_MS)
            }
        })
    }

    /**
     * The groupReady check makes repeated formed events harmless. The friendly name is published
     * here, not at start, because the start path defers it until the group is formed.
     */
    internal fun onHostGroupFormed() {
        if (groupReady) return
        groupFormationPending = false
        groupReady = true
        hostSession?.groupCreating = false
        handler.removeCallbacks(hostGroupInfoPollTask)
        handler.removeCallbacks(groupFormationTimeoutTask)
        deviceName?.let {
            val friendlyName = sanitizeDeviceName(it)
            WifiDirectSessionManager.publishFriendlyName(hostSession, friendlyName)
        }
        Log.i(tag, "Host group formed and ready")
        listener?.onStatus("Wi-Fi Direct：连接已创建，等待对方连接", false)
        listener?.onIdle()
    }
    /**
     * Defaults openDataChannel to true.
     */
    fun startClient(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, autoConnect: Boolean): Unit = startClient(activity, saveDir, listener, autoConnect, true)

    /**
     * Without permissions the listener gets the list to request and nothing starts. A running
     * client is reused: an open channel reports started, a healthy session that already joined a
     * group goes straight to the data channel, an ongoing connect is left alone, and otherwise
     * discovery restarts with the group cleared. Anything else falls through to a full reset and
     * fresh start.
     */
    fun startClient(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, autoConnect: Boolean, openDataChannel: Boolean) {
        if (!checkPermissions(activity)) {
            listener.onPermissionsRequired(getRequiredPermissions())
            return
        }
        if (role == Role.CLIENT && !idle) {
            this.listener = listener
            this.autoConnect = autoConnect
            this.openDataChannel = openDataChannel
            activityRef = WeakReference(activity)
            this.saveDir = saveDir
            ensureDirectory(saveDir)
            if (openDataChannel) {
                WifiDirectManager.addDataListener(this)
            }
            if (isDataChannelReady()) {
                listener.onStatus("Wi-Fi Direct：数据通道已连接", true)
                listener.onStarted()
                return
            }
            val activeSession = hostSession
            // A direct-mode session or one missing its manager, channel or receiver cannot search
            // for peers, so it is rebuilt from scratch below.
            val canEnterPeerSearch = !directHostMode && activeSession != null && !activeSession.released &&
                activeSession.manager != null && activeSession.channel != null && activeSession.receiver != null
            if (!canEnterPeerSearch) {
                Log.i(tag, "Reinitialize client P2P session: directHostMode=$directHostMode, session=$activeSession")
            } else {
                val currentGroupInfo = groupInfo
                // Being a formed group member that is not owner means the peer is the owner, so
                // only the data channel is missing.
                if (openDataChannel && currentGroupInfo?.groupFormed == true && !currentGroupInfo.isGroupOwner) {
                    handleConnectionInfo(currentGroupInfo)
                    return
                }
                if (p2pConnecting || dataChannelConnecting) return
                startClientDiscovery(true)
                return
            }
        }
        // resetSession clears listener and activityRef, so every field is assigned again after it.
        resetSession(activity)
        idle = false
        role = Role.CLIENT
        directHostMode = false
        hotspotMode = false
        this.autoConnect = autoConnect
        this.openDataChannel = openDataChannel
        activityRef = WeakReference(activity)
        this.saveDir = saveDir
        this.listener = listener
        ensureDirectory(saveDir)
        listener.onStatus("Wi-Fi Direct：正在搜索主机", false)
        if (openDataChannel) WifiDirectManager.addDataListener(this)
        // resetSession has already set hostSession to null, so a new session is requested here.
        hostSession = WifiDirectSessionManager.initHostSession(activity, hostSession, directActionListener)
        startClientDiscovery(true)
    }

    /**
     * Uses the same default port 1995 as the P2P data channel.
     */
    fun connectToHostAtDefaultPort(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, hostIp: String) =
        connectToHostIp(activity, saveDir, listener, hostIp, 1995)

    /**
     * LAN client path with no P2P at all: it sets direct mode, arms the DATA_CHANNEL_TIMEOUT_MS
     * timeout and dials the host immediately. A port of 0 or below falls back to 1995, for example
     * port 0 dials 1995.
     */
    fun connectToHostIp(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, hostIp: String, port: Int) {
        if (hostIp.isBlank()) {
            listener.onFailure("跨平台：接收端地址不可用", 0)
            listener.onStatus("跨平台：接收端地址不可用，请重新搜索", false)
            return
        }
        resetSession(activity)
        idle = false
        role = Role.CLIENT
        directHostMode = true
        hotspotMode = false
        autoConnect = false
        openDataChannel = true
        activityRef = WeakReference(activity)
        this.saveDir = saveDir
        this.listener = listener
        ensureDirectory(saveDir)
        WifiDirectManager.addDataListener(this)
        dataChannelConnecting = true
        dataChannelConnected = false
        this.hostIp = hostIp
        this.port = if (port > 0) port else 1995
        dataChannelRetryCount = 0
        handler.removeCallbacks(dataChannelTimeoutTask)
        handler.postDelayed(dataChannelTimeoutTask, DATA_CHANNEL_TIMEOUT_MS)
        listener.onStatus("跨平台：正在连接接收端 $hostIp:${this.port}", true)
        WifiDirectManager.connectToHost(hostIp, getWifiDirectDir(), this.port)
    }

    fun getCurrentRole(): Role = role

    /**
     * Both the flag and WifiDirectManager.isConnected must be true, so a flag left set after the
     * manager lost its link does not count as ready.
     */
    fun isDataChannelReady(): Boolean = dataChannelConnected && WifiDirectManager.isConnected()

    fun isHotspotMode(): Boolean = hotspotMode

    fun isDirectHostModeEnabled(): Boolean = directHostMode

    /**
     * Busy covers a group being created, a P2P connect, a data channel attempt or an open channel;
     * maybeRestartDiscovery and callers use it to avoid disturbing a session.
     */
    fun isSessionBusy(): Boolean {
        val current = hostSession
        return current?.groupCreating == true || p2pConnecting || dataChannelConnecting || isDataChannelReady()
    }

    /**
     * Clears the session by hand rather than through resetSession so that activity, listener and
     * directory survive. It then sets IDLE so startClient takes its full reset path, where
     * keepFailedPeers makes that reset keep the failed peer list.
     */
    fun restartClient() {
        val activity = activityRef?.get() ?: return
        val dir = getWifiDirectDir()
        val currentListener = listener ?: return
        markGroupRebuild()
        keepFailedPeers = true
        WifiDirectManager.stop()
        WifiDirectSessionManager.releaseHostSession(activity, hostSession)
        hostSession = null
        groupInfo = null
        p2pConnecting = false
        dataChannelConnecting = false
        dataChannelConnected = false
        directHostMode = false
        hotspotMode = false
        lastConnectAttemptMs = 0L
        discoveryRetryCount = 0
        dataChannelRetryCount = 0
        hostIp = null
        port = 1995
        peerAddress = null
        deviceName = null
        wifiActiveAtP2pStart = false
        idle = true
        role = Role.IDLE
        startClient(activity, dir, currentListener, autoConnect, openDataChannel)
    }

    /**
     * Returns with a status when Wi-Fi is off or the session lacks manager or channel. If the
     * WifiManager cannot be obtained the Wi-Fi check yields null and discovery goes on.
     * clearExistingGroup selects prepareNegotiatedReceiver instead of discoverPeersForGroup; on
     * success the peer list and service discovery callbacks feed back into this service, and on
     * failure scheduleDiscoveryRetry backs off.
     */
    private fun startClientDiscovery(clearExistingGroup: Boolean) {
        val currentListener = listener ?: return
        val current = hostSession
        val activity = activityRef?.get()
        val wifiManager = activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        if (wifiManager?.isWifiEnabled == false) {
            currentListener.onStatus("Wi-Fi Direct：Wi-Fi 未开启，请打开 Wi-Fi 后重新搜索", false)
            return
        }
        if (current == null || current.released || current.manager == null || current.channel == null) {
            Log.w(
                tag,
                "Cannot discover: session=$current, manager=${current?.manager}, channel=${current?.channel}"
            )
            currentListener.onStatus("Wi-Fi Direct：直连通道未就绪，请重新搜索", false)
            currentListener.onFailure("Wi-Fi Direct：直连通道未就绪，请重新搜索", 0)
            return
        }
        // Registered on every discovery start; the activity is needed for it, so a cleared
        // activity skips registration.
        if (activity != null) WifiDirectSessionManager.registerReceiver(activity, current)
        // While a group operation runs, discovery is skipped and only the searching status is
        // shown.
        if (current.groupCreating) {
            Log.i(tag, "skip discovery: group operation in progress")
            currentListener.onStatus("Wi-Fi Direct：正在搜索主机", false)
            currentListener.onReset()
            return
        }
        captureActiveWifiState("startClientDiscovery")
        val callback = object : WifiDirectSessionManager.GroupPrepareCallback {
            override fun onFailure(reason: Int) {
                Log.i(tag, "Client discovery failed code=$reason")
                currentListener.onFailure("Wi-Fi Direct：搜索失败 ${describeReason(reason)}", reason)
                currentListener.onStatus("Wi-Fi Direct：搜索失败 ${describeReason(reason)}", false)
                scheduleDiscoveryRetry()
            }

            override fun onSuccess() {
                Log.i(tag, "Client discovery started")
                currentListener.onStatus("Wi-Fi Direct：正在搜索主机", false)
                currentListener.onReset()
                WifiDirectSessionManager.requestPeers(current, ClientPeersCallback(this@WifiDirectService))
                WifiDirectSessionManager.startServiceDiscovery(current, ClientPeerNameCallback(this@WifiDirectService))
            }
        }
        if (clearExistingGroup) {
            WifiDirectSessionManager.prepareNegotiatedReceiver(current, callback)
        } else {
            WifiDirectSessionManager.discoverPeersForGroup(current, callback)
        }
    }

    /**
     * Cancels pending discovery, restart and disconnect tasks first, so any burst of failures
     * leads to exactly one restart CLIENT_RETRY_DELAY_MS later.
     */
    internal fun scheduleClientRetry() {
        if (idle || role != Role.CLIENT || directHostMode) return
        handler.removeCallbacks(discoveryTask)
        handler.removeCallbacks(clientRestartTask)
        handler.removeCallbacks(p2pDisconnectTask)
        handler.postDelayed(clientRestartTask, CLIENT_RETRY_DELAY_MS)
    }

    /**
     * Linear backoff: with count 0, 1, 2 and 3 the delay is 3500, 7000, 10500 and 14000 ms; count
     * 4 gives 17500, capped to 15000. The count itself stops at 4, so later retries keep the 15000
     * ms delay.
     */
    private fun scheduleDiscoveryRetry() {
        if (idle || role != Role.CLIENT || directHostMode) return
        val delay = (DISCOVERY_RETRY_STEP_MS * (discoveryRetryCount + 1)).coerceAtMost(DISCOVERY_RETRY_MAX_MS)
        discoveryRetryCount = (discoveryRetryCount + 1).coerceAtMost(4)
        Log.i(tag, "schedule discovery retry delay=$delay")
        handler.removeCallbacks(discoveryTask)
        handler.postDelayed(discoveryTask, delay)
    }

    /**
     * Takes the first available peer with a non-blank address that has not failed before, in the
     * order the caller passes peers.
     */
    internal fun onPeersDiscovered(peers: Collection<WifiP2pDevice>) {
        var target = peers.firstOrNull {
            it.status == WifiP2pDevice.AVAILABLE && !it.deviceAddress.isNullOrBlank() && !failedPeerAddresses.contains(it.deviceAddress)
        }
        // Every available peer failed before: forget the failures and try again from the start.
        if (target == null && peers.isNotEmpty()) {
            failedPeerAddresses.clear()
            target = peers.firstOrNull {
                it.status == WifiP2pDevice.AVAILABLE && !it.deviceAddress.isNullOrBlank()
            }
        }
        // Also reached when the list is empty or no peer is available; only a status is reported
        // here.
        if (target == null) {
            listener?.onStatus("Wi-Fi Direct：未发现主机，继续搜索", false)
            return
        }
        connectToPeer(target)
    }

    /**
     * Safe to call at any time: it does nothing unless this is an active client with nothing in
     * progress, and it keeps any existing group.
     */
    fun maybeRestartDiscovery() {
        if (idle || role != Role.CLIENT || isSessionBusy()) return
        startClientDiscovery(false)
    }

    /**
     * Shorter overloads pass null for meta JSON, transfer name and callback.
     */
    fun sendFile(file: File): Boolean = sendFile(file, null)
    fun sendFile(file: File, metaJson: String?): Boolean = sendFile(file, metaJson, null)

    fun sendFile(file: File, metaJson: String?, transferName: String?): Boolean {
        return sendFile(file, metaJson, transferName, null)
    }

    /**
     * A missing file or a closed channel fails at once; the callback then gets the transfer name,
     * or the file name when that name is null or blank. true only means the request was passed to
     * WifiDirectManager.sendFile.
     */
    fun sendFile(
        file: File,
        metaJson: String?,
        transferName: String?,
        callback: WifiDirectDataChannel.SendCallback?
    ): Boolean {
        if (!file.exists() || !isDataChannelReady()) {
            Log.e(tag, "sendFile failed exists=${file.exists()}, connected=${isDataChannelReady()}")
            callback?.onFailure(transferName?.takeIf { it.isNotBlank() } ?: file.name,
                IllegalStateException("data channel not connected"))
            return false
        }
        WifiDirectManager.sendFile(file, metaJson, transferName, callback)
        return true
    }

    /**
     * A length of 0 or less, or a closed channel, rejects the request; the stream is closed then
     * so the caller does not leak it. On the accepted path this method does not close input.
     */
    fun sendStream(
        input: InputStream,
        totalBytes: Long,
        metaJson: String? = null,
        transferName: String,
        callback: WifiDirectDataChannel.SendCallback? = null
    ): Boolean {
        if (totalBytes <= 0L || !isDataChannelReady()) {
            Log.e(tag, "sendStream failed size=$totalBytes, connected=${isDataChannelReady()}")
            callback?.onFailure(transferName, IllegalStateException("data channel not connected or invalid stream length"))
            try {
                input.close()
            } catch (e: Exception) {
            }
            return false
        }
        WifiDirectManager.sendStream(input, totalBytes, metaJson, transferName, callback)
        return true
    }

    /**
     * Unlike the send methods there is no callback; false means only that the channel was not
     * ready.
     */
    fun sendJson(json: JSONObject): Boolean {
        if (!isDataChannelReady()) {
            Log.e(tag, "sendJson failed: data channel not connected")
            return false
        }
        WifiDirectManager.sendJson(json)
        return true
    }

    /**
     * A null activity falls back to the stored one, which may itself be null.
     */
    fun resetSessionFor(activity: Activity?) = resetSession(activity ?: activityRef?.get())

    /**
     * Cancels every posted task before touching state, so no timeout or retry can run against a
     * half-cleared session. It leaves the service IDLE with listener, activity and directory
     * cleared, so a caller must assign them again, and the rebuild flags stay raised for
     * WIFI_STATE_SETTLE_MS.
     */
    private fun resetSession(activity: Activity?) {
        handler.removeCallbacks(clientRestartTask)
        handler.removeCallbacks(discoveryTask)
        handler.removeCallbacks(dataChannelRetryTask)
        handler.removeCallbacks(dataChannelTimeoutTask)
        handler.removeCallbacks(p2pDisconnectTask)
        handler.removeCallbacks(connectTimeoutTask)
        handler.removeCallbacks(hostGroupInfoPollTask)
        handler.removeCallbacks(groupFormationTimeoutTask)
        markGroupRebuild()
        WifiDirectManager.removeDataListener(this)
        WifiDirectManager.stop()
        WifiDirectSessionManager.releaseHostSession(activity, hostSession)
        hostSession = null
        groupInfo = null
        p2pConnecting = false
        dataChannelConnecting = false
        dataChannelConnected = false
        directHostMode = false
        hotspotMode = false
        lastConnectAttemptMs = 0L
        discoveryRetryCount = 0
        dataChannelRetryCount = 0
        hostIp = null
        port = 1995
        peerAddress = null
        deviceName = null
        groupFormationPending = false
        groupReady = false
        wifiActiveAtP2pStart = false
        // A client restart keeps the failed peers for exactly one reset.
        keepFailedPeers.let { preserve ->
            if (!preserve) failedPeerAddresses.clear()
        }
        // Cleared after use so only the one reset right after restartClient keeps the failed
        // peers.
        keepFailedPeers = false
        // Back to the default; each start path sets its own value afterwards.
        openDataChannel = true
        idle = true
        role = Role.IDLE
        listener = null
        activityRef = null
        saveDir = null
    }

    /**
     * Prefers saveDir; otherwise a wifi_direct folder under the activity cache, or under the
     * working directory when the activity is gone. Only the fallback folder is created here.
     */
    private fun getWifiDirectDir(): File =
        saveDir ?: File(activityRef?.get()?.cacheDir ?: File("."), "wifi_direct").also { ensureDirectory(it) }

    @SuppressLint("MissingPermission")
    internal fun logGroupFrequency() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        val manager = hostSession?.manager ?: return
        val channel = hostSession?.channel ?: return
        runCatching {
            manager.requestGroupInfo(channel) { group ->
                val frequency = group?.frequency ?: 0
                val band = when {
                    frequency >= 5925 -> "6GHz"
                    frequency >= 4900 -> "5GHz"
                    frequency >= 2400 -> "2.4GHz"
                    else -> "unknown"
                }
                Log.i(tag, "P2P group frequency=${frequency}MHz band=$band interface=${group?.`interface`}")
            }
        }.onFailure { Log.w(tag, "Unable to read P2P group frequency", it) }
    }

    // setDeviceName is not public API, so it is looked up by reflection.
    private fun applyDeviceName(current: WifiDirectSessionManager.HostSession?) {
        // A missing method or a throwing invoke is caught by runCatching and only logged; the
        // result of the rename arrives later through the listener and is logged too.
        val rawName = deviceName ?: return
        val safeName = sanitizeDeviceName(rawName)
        val manager = current?.manager ?: return
        val channel = current.channel ?: return
        runCatching {
            val setName = manager.javaClass.getMethod(
                "setDeviceName",
                WifiP2pManager.Channel::class.java,
                String::class.java,
                WifiP2pManager.ActionListener::class.java
            )
            setName.invoke(manager, channel, safeName, object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    Log.i(tag, "set Wi-Fi Direct device name success name=$safeName")
                }

                override fun onFailure(reason: Int) {
                    Log.i(tag, "set Wi-Fi Direct device name failed code=$reason")
                }
            })
        }.onFailure {
            Log.i(tag, "set Wi-Fi Direct device name unavailable", it)
        }
    }

    /**
     * Records the state at the moment a P2P operation starts; with no activity the previous value
     * is kept.
     */
    private fun captureActiveWifiState(reason: String) {
        val activity = activityRef?.get() ?: return
        val connectivityManager = activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val network = connectivityManager?.activeNetwork
        val capabilities = network?.let { connectivityManager?.getNetworkCapabilities(it) }
        wifiActiveAtP2pStart = capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        Log.i(tag, "STA Wi-Fi before P2P reason=$reason activeWifi=$wifiActiveAtP2pStart")
    }

    /**
     * Raises both rebuild flags and restarts the settle timer, so repeated calls extend the window
     * to WIFI_STATE_SETTLE_MS after the last call.
     */
    private fun markGroupRebuild() {
        groupRebuildPending = true
        p2pResetPending = true
        handler.removeCallbacks(groupResetTask)
        handler.postDelayed(groupResetTask, WIFI_STATE_SETTLE_MS)
    }

    /**
     * Trims, collapses whitespace runs to one space and keeps at most 32 characters, for example "
     * My   Phone " becomes "My Phone"; a blank result is replaced by a fixed default name.
     */
    private fun sanitizeDeviceName(value: String): String {
        val normalized = value.trim().replace(Regex("\\s+"), " ").take(32)
        return normalized.ifBlank { "GoodBall Android" }
    }

    /**
     * A running host is reused: the new listener and directory are taken, a blank display name
     * keeps the old one, the data channel server is started if wanted, and the group is checked or
     * rebuilt. A fresh start resets, starts the data channel host before any group exists, then
     * sets up the P2P session, receiver and device name and requests the group.
     */
    fun startHostSession(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, openDataChannel: Boolean, displayName: String?) {
        if (!checkPermissions(activity)) {
            listener.onPermissionsRequired(getRequiredPermissions())
            return
        }
        if (role == Role.HOST && !idle) {
            this.listener = listener
            activityRef = WeakReference(activity)
            this.saveDir = saveDir
            this.deviceName = displayName?.takeIf { it.isNotBlank() } ?: this.deviceName
            ensureDirectory(saveDir)
            this.openDataChannel = openDataChannel
            if (openDataChannel) {
                WifiDirectManager.addDataListener(this)
                if (isDataChannelReady()) {
                    listener.onStatus("Wi-Fi Direct：数据通道已连接", true)
                    listener.onStarted()
                    return
                }
                listener.onStatus("Wi-Fi Direct：复用主机连接，等待数据通道", true)
                WifiDirectManager.startHost(activity.applicationContext, saveDir, this.deviceName)
            }
            reuseOrRecreateHostGroup()
            return
        }
        resetSession(activity)
        idle = false
        role = Role.HOST
        directHostMode = false
        hotspotMode = false
        autoConnect = false
        this.openDataChannel = openDataChannel
        activityRef = WeakReference(activity)
        this.saveDir = saveDir
        this.listener = listener
        this.deviceName = displayName?.takeIf { it.isNotBlank() }
        ensureDirectory(saveDir)
        listener.onStatus("Wi-Fi Direct：正在创建连接", false)
        if (openDataChannel) {
            WifiDirectManager.addDataListener(this)
            WifiDirectManager.startHost(activity.applicationContext, saveDir, this.deviceName)
        }
        val current = WifiDirectSessionManager.initHostSession(activity, hostSession, directActionListener)
        hostSession = current
        // Failure here reports P2P_UNSUPPORTED with a status about switching to a local network
        // connection; the data channel host started above keeps running.
        if (!wifiP2pEnabled || current == null || current.manager == null || current.channel == null) {
            listener.onStatus("Wi-Fi Direct：未就绪，切换局域网连接", false)
            listener.onFailure("Wi-Fi Direct：未就绪，切换局域网连接", WifiP2pManager.P2P_UNSUPPORTED)
            return
        }
        captureActiveWifiState("startHost")
        WifiDirectSessionManager.registerReceiver(activity, current)
        applyDeviceName(current)
        Log.i(tag, "defer friendly service until P2P group is formed")
        prepareHostGroup(current)
    }

    /**
     * The mkdirs result is not checked.
     */
    private fun ensureDirectory(directory: File) {
        if (!directory.exists()) directory.mkdirs()
    }

    /**
     * Pre-Android 10 config: push-button WPS and group owner intent 0, the lowest value, asking
     * the peer to become group owner, as handleConnectionInfo expects.
     */
    private fun createLegacyConfig(device: WifiP2pDevice): WifiP2pConfig {
        val config = WifiP2pConfig()
        config.deviceAddress = device.deviceAddress
        config.wps.setup = WpsInfo.PBC
        config.groupOwnerIntent = 0
        return config
    }

    /**
     * IDLE only after resetSession or restartClient; HOST covers both P2P and hotspot hosts,
     * CLIENT both P2P and direct-IP clients.
     */
    enum class Role {
        IDLE,
        HOST,
        CLIENT
    }


    /**
     * Client reaction to group info. No group, this device being owner, or a missing owner address
     * each schedule a full restart, since the data channel must dial the owner. With no data
     * channel wanted it stops once P2P is joined; otherwise it dials the owner on port 1995 under
     * DATA_CHANNEL_TIMEOUT_MS.
     */
    internal fun handleConnectionInfo(info: WifiP2pInfo) {
        if (!info.groupFormed) {
            listener?.onStatus("Wi-Fi Direct：P2P 未成组，继续搜索", false)
            scheduleClientRetry()
            return
        }
        if (info.isGroupOwner) {
            listener?.onStatus("Wi-Fi Direct：本机成为组主，重新连接主机", false)
            scheduleClientRetry()
            return
        }
        val host = info.groupOwnerAddress?.hostAddress
        if (host.isNullOrBlank()) {
            listener?.onStatus("Wi-Fi Direct：缺少主机地址，重新搜索", false)
            scheduleClientRetry()
            return
        }
        if (!openDataChannel) {
            dataChannelConnecting = false
            dataChannelConnected = false
            handler.removeCallbacks(dataChannelTimeoutTask)
            listener?.onStatus("Wi-Fi Direct：P2P 已连接", true)
            return
        }
        dataChannelConnecting = true
        hostIp = host
        port = 1995
        discoveryRetryCount = 0
        dataChannelRetryCount = 0
        handler.removeCallbacks(dataChannelTimeoutTask)
        handler.postDelayed(dataChannelTimeoutTask, DATA_CHANNEL_TIMEOUT_MS)
        listener?.onStatus("Wi-Fi Direct：P2P 已连接，正在建立数据通道", true)
        WifiDirectManager.connectToHost(host, getWifiDirectDir(), port)
    }

    /**
     * Ignored unless this is an idle-free client with a live session and nothing in progress. A
     * throttle drops attempts closer than CONNECT_THROTTLE_MS: after one at t=10000 ms, a call at
     * t=13000 ms returns since 3000 < 5000. The peer list is refreshed before connecting so a
     * stale status is not used.
     */
    fun connectToPeer(device: WifiP2pDevice) {
        val currentSession = hostSession
        val manager = currentSession?.manager
        val channel = currentSession?.channel
        if (idle || role != Role.CLIENT || currentSession == null || manager == null || channel == null) return
        if (!wifiP2pEnabled || currentSession.groupCreating || p2pConnecting || dataChannelConnecting || isDataChannelReady()) {
            Log.i(tag, "skip connect wifiP2pEnabled=$wifiP2pEnabled, groupCreating=${currentSession.groupCreating}, p2pConnecting=$p2pConnecting, dataChannelConnecting=$dataChannelConnecting, connected=${isDataChannelReady()}")
            return
        }
        if (TextUtils.isEmpty(device.deviceAddress)) return
        if (device.status == WifiP2pDevice.FAILED) {
            Log.i(tag, "skip connect: peer failed name=${device.deviceName}, address=${device.deviceAddress}, status=${device.status}")
            listener?.onFailure("Wi-Fi Direct：设备状态异常", WifiP2pDevice.FAILED)
            listener?.onStatus("Wi-Fi Direct：设备状态异常，请重新搜索", false)
            return
        }
        val now = System.currentTimeMillis()
        if (now - lastConnectAttemptMs < CONNECT_THROTTLE_MS) return
        lastConnectAttemptMs = now
        p2pConnecting = true
        peerAddress = device.deviceAddress
        captureActiveWifiState("connectToPeer")
        handler.removeCallbacks(clientRestartTask)
        handler.removeCallbacks(discoveryTask)
        handler.removeCallbacks(connectTimeoutTask)
        listener?.onStatus("Wi-Fi Direct：正在确认设备状态", false)
        try {
            manager.requestPeers(channel) { peerList ->
                val peers = peerList?.deviceList ?: emptyList()
                val latest = peers.firstOrNull { it.deviceAddress == device.deviceAddress }
                listener?.onPeersFound(peers)
                // The answer is dropped if the service was reset or the session changed while
                // waiting, matched by the captured channel.
                if (idle || role != Role.CLIENT || hostSession?.channel != channel) {
                    p2pConnecting = false
                } else if (latest == null) {
                    Log.i(tag, "peer absent in latest requestPeers, connect by service-discovered address name=${device.deviceName}, address=${device.deviceAddress}, latestCount=${peers.size}")
                    beginPeerConnection(manager, channel, device)
                } else if (latest.status == WifiP2pDevice.FAILED) {
                    Log.i(tag, "skip connect: peer failed before connect name=${latest.deviceName}, address=${latest.deviceAddress}, status=${latest.status}")
                    p2pConnecting = false
                    peerAddress = null
                    lastConnectAttemptMs = 0L
                    listener?.onFailure("Wi-Fi Direct：设备状态异常", WifiP2pDevice.FAILED)
                    listener?.onStatus("Wi-Fi Direct：设备状态异常，请重新搜索", false)
                    scheduleClientRetry()
                } else {
                    beginPeerConnection(manager, channel, latest)
                }
            }
        } catch (e: Exception) {
            Log.w(tag, "request peers before connect failed", e)
            beginPeerConnection(manager, channel, device)
        }
    }

    /**
     * Re-checks p2pConnecting, so a timeout or disconnect that ran since connectToPeer cancels the
     * attempt. On Android 10 and up it builds a non-persistent config; a malformed address makes
     * MacAddress.fromString throw and the legacy config is used instead.
     */
    private fun beginPeerConnection(manager: WifiP2pManager, channel: WifiP2pManager.Channel, device: WifiP2pDevice) {
        if (idle || role != Role.CLIENT || !p2pConnecting) return
        val config = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            runCatching { WifiP2pConfig.Builder().setDeviceAddress(MacAddress.fromString(device.deviceAddress)).enablePersistentMode(false).build() }
                .getOrElse { error -> Log.w(tag, "build temporary client config failed; use legacy config", error); createLegacyConfig(device) }
        } else createLegacyConfig(device)
        Log.i(tag, "connectToPeer name=${device.deviceName}, address=${device.deviceAddress}, status=${device.status}")
        listener?.onStatus("Wi-Fi Direct：已发起连接，等待确认", false)
        connectWithConfig(manager, channel, config)
    }

    /**
     * The connect timeout is armed only once the system accepts the request. A failure clears the
     * connecting flag and schedules a restart; reason 0 is WifiP2pManager.ERROR and gets its own
     * message.
     */
    private fun connectWithConfig(manager: WifiP2pManager, channel: WifiP2pManager.Channel, config: WifiP2pConfig) {

        manager.connect(channel, config, object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                Log.i(tag, "connect request sent")
                handler.removeCallbacks(connectTimeoutTask)
                handler.postDelayed(connectTimeoutTask, P2P_CONNECT_TIMEOUT_MS)
            }

            override fun onFailure(reason: Int) {
                p2pConnecting = false
                handler.removeCallbacks(connectTimeoutTask)
                Log.i(tag, "connect failed code=$reason")
                val message = if (reason == 0) "Wi-Fi Direct：连接请求被系统拒绝，设备已失效" else "Wi-Fi Direct：连接失败 ${describeReason(reason)}"
                listener?.onFailure(message, reason)
                listener?.onStatus(message, false)
                scheduleClientRetry()
            }
        })
    }



    /**
     * LAN host with no P2P session: it only starts the data channel host and reports idle at once.
     * Unlike startHostSession it does not check permissions.
     */
    fun startHostHotspot(activity: Activity, saveDir: File, listener: WifiDirectServiceListener, displayName: String? = null) {
        resetSession(activity)
        idle = false
        role = Role.HOST
        directHostMode = false
        hotspotMode = true
        autoConnect = false
        openDataChannel = true
        activityRef = WeakReference(activity)
        this.saveDir = saveDir
        this.listener = listener
        this.deviceName = displayName?.takeIf { it.isNotBlank() }
        ensureDirectory(saveDir)
        WifiDirectManager.addDataListener(this)
        WifiDirectManager.startHost(activity.applicationContext, saveDir, this.deviceName)
        listener.onStatus("热点局域网：接收通道已创建，等待发送端连接", false)
        listener.onIdle()
    }

    /**
     * Clears hostIp for hosts, which never dial out. Any connection means earlier failures no
     * longer matter, so the failed peer set is cleared and both timeouts are cancelled.
     */
    override fun onDataChannelConnected() {
        dataChannelConnecting = false
        dataChannelConnected = true
        dataChannelRetryCount = 0
        if (role != Role.CLIENT) {
            hostIp = null
            port = 1995
        }
        failedPeerAddresses.clear()
        handler.removeCallbacks(dataChannelTimeoutTask)
        handler.removeCallbacks(connectTimeoutTask)
        listener?.onStatus(if (hotspotMode || directHostMode) "局域网：数据通道已连接" else "Wi-Fi Direct：数据通道已连接", true)
        listener?.onStarted()
    }

    /**
     * An established client channel that drops while its group or direct host is still valid is
     * redialed in place with the retry count set to 1. A failing connect attempt, direct or P2P,
     * is retried up to MAX_DATA_CHANNEL_RETRIES: the count goes 1 to 8, and the next failure falls
     * through to teardown, after marking the P2P peer as failed. Teardown reports finished; a P2P
     * client then restarts while hosts just wait.
     */
    override fun onDisconnected() {
        if (dataChannelConnected && role == Role.CLIENT && !hostIp.isNullOrBlank() && (directHostMode || groupInfo?.groupFormed == true)) {
            dataChannelConnected = false
            dataChannelConnecting = true
            dataChannelRetryCount = 1
            handler.removeCallbacks(dataChannelTimeoutTask)
            handler.postDelayed(dataChannelTimeoutTask, DATA_CHANNEL_TIMEOUT_MS)
            handler.removeCallbacks(dataChannelRetryTask)
            handler.postDelayed(dataChannelRetryTask, DATA_CHANNEL_RETRY_DELAY_MS)
            listener?.onFinished()
            listener?.onStatus(if (directHostMode) "跨平台：数据通道中断，正在重连" else "Wi-Fi Direct：数据通道中断，保持当前连接重试", false)
            Log.i(tag, "retry established data channel without rebuilding P2P host=$hostIp")
            return
        }
        // Direct mode clears groupInfo in resetSession, so once its retries run out it falls
        // through to the teardown below, not into the P2P branch.
        if (role == Role.CLIENT && directHostMode && dataChannelConnecting && !dataChannelConnected) {
            if (!hostIp.isNullOrBlank() && dataChannelRetryCount < MAX_DATA_CHANNEL_RETRIES) {
                dataChannelRetryCount++
                listener?.onStatus("跨平台：数据通道未就绪，稍后重试 $dataChannelRetryCount/$MAX_DATA_CHANNEL_RETRIES", true)
                handler.removeCallbacks(dataChannelRetryTask)
                handler.postDelayed(dataChannelRetryTask, DATA_CHANNEL_RETRY_DELAY_MS)
                return
            }
            listener?.onStatus("跨平台：数据通道连接失败。请确认两台设备已连接同一个 Wi-Fi。", false)
        }
        if (role == Role.CLIENT && dataChannelConnecting && !dataChannelConnected && groupInfo?.groupFormed == true && !hostIp.isNullOrBlank()) {
            if (dataChannelRetryCount < MAX_DATA_CHANNEL_RETRIES) {
                dataChannelRetryCount++
                listener?.onStatus("Wi-Fi Direct：数据通道未就绪，稍后重试 $dataChannelRetryCount/$MAX_DATA_CHANNEL_RETRIES", true)
                handler.removeCallbacks(dataChannelRetryTask)
                handler.postDelayed(dataChannelRetryTask, DATA_CHANNEL_RETRY_DELAY_MS)
                return
            }
            peerAddress?.let { failedPeerAddresses.add(it) }
            listener?.onStatus("Wi-Fi Direct：数据通道多次失败，切换设备重试", false)
        }
        dataChannelConnecting = false
        dataChannelConnected = false
        dataChannelRetryCount = 0
        hostIp = null
        port = 1995
        handler.removeCallbacks(dataChannelTimeoutTask)
        handler.removeCallbacks(connectTimeoutTask)
        listener?.onFinished()
        if (role == Role.CLIENT && directHostMode) {
            listener?.onStatus("跨平台：数据通道断开", false)
        } else if (role == Role.CLIENT) {
            listener?.onStatus("Wi-Fi Direct：数据通道断开，重新搜索", false)
            scheduleClientRetry()
        } else if (role == Role.HOST) {
            listener?.onStatus(if (hotspotMode) "热点局域网：数据通道断开，等待重连" else "Wi-Fi Direct：数据通道断开，等待重连", false)
        }
    }

    /**
     * The four receive callbacks pass events unchanged to the current listener and are dropped
     * when no listener is set.
     */
    override fun onFileReceiveStarted(fileName: String, totalBytes: Long) {
        listener?.onFileStart(fileName, totalBytes)
    }

    override fun onFileReceiveProgress(fileName: String, bytesReceived: Long, totalBytes: Long) {
        listener?.onFileProgress(fileName, bytesReceived, totalBytes)
    }

    override fun onFileReceived(file: File) {
        listener?.onFileReceived(file)
    }

    override fun onJsonReceived(json: JSONObject) {
        listener?.onMessage(json)
    }

    /**
     * Called through p2pDisconnectTask. A client that never got its data channel marks the peer as
     * failed. A drop while still connecting is reported as a group negotiation failure with code
     * ERROR. groupInfo is cleared, so pending data channel retries fall back to a restart, and a
     * P2P client schedules one.
     */
    internal fun handleP2pDisconnected(
    ) {
        Log.i(tag, "handleP2pDisconnected")
        val wasConnecting = p2pConnecting
        if (role == Role.CLIENT && !dataChannelConnected) peerAddress?.let { failedPeerAddresses.add(it) }
        p2pConnecting = false
        dataChannelConnecting = false
        dataChannelConnected = false
        groupInfo = null
        handler.removeCallbacks(p2pDisconnectTask)
        handler.removeCallbacks(connectTimeoutTask)
        handler.removeCallbacks(dataChannelTimeoutTask)
        listener?.onFinished()
        if (role == Role.CLIENT && wasConnecting && !dataChannelConnected) {
            Log.i(tag, "P2P group formation failed while connecting peer=$peerAddress")
            val message = describeGroupFailure()
            listener?.onStatus("$message，请重新搜索后再连接", false)
            listener?.onFailure(message, WifiP2pManager.ERROR)
        } else {
            listener?.onStatus("Wi-Fi Direct：P2P 已断开", false)
        }
        if (role == Role.CLIENT && !directHostMode) scheduleClientRetry()
    }

    /**
     * Adds a hint about interference from ordinary Wi-Fi when Wi-Fi was the active network as P2P
     * started.
     */
    private fun describeGroupFailure(): String = if (wifiActiveAtP2pStart) "Wi-Fi Direct：组协商失败，普通 Wi-Fi 正在连接，可能干扰直连" else "Wi-Fi Direct：组协商失败"

    companion object {
        /**
         * Timing in milliseconds for the retry, timeout and settle tasks above.
         */
        const val CLIENT_RETRY_DELAY_MS = 1200L
        const val DISCOVERY_RETRY_STEP_MS = 3500L
        const val DISCOVERY_RETRY_MAX_MS = 15000L
        const val CONNECT_THROTTLE_MS = 5000L
        const val DATA_CHANNEL_TIMEOUT_MS = 35000L
        const val DATA_CHANNEL_RETRY_DELAY_MS = 1800L
        const val MAX_DATA_CHANNEL_RETRIES = 8
        const val P2P_CONNECT_TIMEOUT_MS = 25000L
        const val GROUP_FORMATION_TIMEOUT_MS = 20000L
        const val GROUP_INFO_POLL_DELAY_MS = 500L
        const val PEER_LOOKUP_TIMEOUT_MS = 8000L
        const val WIFI_STATE_SETTLE_MS = 2500L

        /**
         * Android 13 and later use NEARBY_WIFI_DEVICES for Wi-Fi P2P; earlier versions need both
         * location permissions.
         */
        @JvmStatic fun getRequiredPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.NEARBY_WIFI_DEVICES)
            else arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

        @JvmStatic fun isWifiDirectSupported(context: Context): Boolean =
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT)

        /**
         * True only when every required permission is granted.
         */
        @JvmStatic fun checkPermissions(context: android.content.Context): Boolean =
            getRequiredPermissions().all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

        /**
         * Maps the three common WifiP2pManager failure codes to text; any other code, such as 3,
         * is shown as a generic label followed by the number.
         */
        @JvmStatic fun describeReason(reasonCode: Int): String = when (reasonCode) {
            WifiP2pManager.ERROR -> "系统错误"
            WifiP2pManager.P2P_UNSUPPORTED -> "设备不支持 Wi-Fi 直连"
            WifiP2pManager.BUSY -> "系统忙碌中"
            else -> "错误码 $reasonCode"
        }
    }
}
