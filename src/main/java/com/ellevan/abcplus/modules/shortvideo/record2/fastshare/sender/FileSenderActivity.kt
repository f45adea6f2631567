/*
 * Runs the sender side of a fast-share flow: it finds receivers by Wi-Fi Direct peer scans plus
 * service-discovery names, falls back to NSD and UDP LAN discovery when Wi-Fi Direct finds nothing
 * or can't be used, or connects to the host list in a scanned QR payload, then lets the user pick
 * a video and hands it to the view model to send over the shared data channel. Callbacks from
 * WifiDirectConnectionCenter and the NSD and UDP services pass through onMain and update one set
 * of flags (discovering, connecting, connected, connectionMode, lanFallbackStarted) and result
 * maps. Those changes reach the screen through rebuildDeviceList, updateDeviceSummary,
 * refreshActionButtons and updateScanHint. Timers on mainHandler bound the scan window, repeat
 * peer refreshes and trigger the LAN fallback, and cancelWifiDirectDiscovery and onDestroy remove
 * them. Connection state kept by the center outlives the activity and is picked up again in
 * onCreate.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.sender

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ellevan.abcplus.R
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.BaseActivity
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.DeviceAdapter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.FastShareDeviceItem
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.Logger
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.OnItemClickListener
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareLanDiscoveryService
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareLinkPayload
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNsdService
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener
import com.ellevan.abcplus.modules.shortvideo.record2.util.VideoDurationUtil
import com.ellevan.abcplus.modules.shortvideo.videostore.VideoSelectActivity
import com.fenrerix.shortvideo.media.VideoInfo
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

/**
 * The lint suppression covers rebuildDeviceList, which refills devices as a whole and then reports
 * a full data change to the adapter.
 */
@SuppressLint("NotifyDataSetChanged")
class FileSenderActivity : BaseActivity() {
    /**
     * Result of resolveSelectedVideo. An empty path means nothing usable came back. uri and
     * durationMs come only from a VideoInfo extra, so a path taken from a plain string extra has a
     * null uri and a zero duration.
     */
    data class SelectedVideoForTransfer(
        val path: String,
        val uri: Uri?,
        val fileName: String,
        val durationMs: Long
    )

    /**
     * NONE while idle. ANDROID_DIRECT is set when connecting to a Wi-Fi Direct peer.
     * CROSS_PLATFORM is set for host and port connections (QR or LAN items), and by onStarted when
     * the mode is still NONE. onVideoSelected uses the mode to pick its readiness messages.
     */
    enum class ConnectionMode {
        NONE,
        ANDROID_DIRECT,
        CROSS_PLATFORM
    }

    /**
     * Views are looked up lazily on first access, so none may be touched before setContentView
     * runs in onCreate.
     */
    private val tvScanHint: TextView by lazy { findViewById(R.id.tvScanHint) }
    private val tvDeviceCount: TextView by lazy { findViewById(R.id.tvDeviceCount) }
    private val tvEmptyState: TextView by lazy { findViewById(R.id.tvEmptyState) }
    private val pbDeviceSearch: ProgressBar by lazy { findViewById(R.id.pbDeviceSearch) }
    internal val tvTransferProgress: TextView by lazy { findViewById(R.id.tvTransferProgress) }
    private val btnDirectDiscover: Button by lazy { findViewById(R.id.btnDirectDiscover) }
    private val btnDisconnect: Button by lazy { findViewById(R.id.btnDisconnect) }
    private val btnScanQrConnect: Button by lazy { findViewById(R.id.btnScanQrConnect) }
    private val btnChooseFile: Button by lazy { findViewById(R.id.btnChooseFile) }
    private val rvDeviceList: RecyclerView by lazy { findViewById(R.id.rvDeviceList) }
    private val tvLog: TextView by lazy { findViewById(R.id.tvLog) }
    /**
     * Obtained through ViewModelProvider, so it is scoped to this activity and survives
     * configuration changes. It supplies the send call, the temp-dir cleanup and the flows
     * collected in initEvent.
     */
    private val fileSenderViewModel: FileSenderViewModel by lazy { ViewModelProvider(this)[FileSenderViewModel::class.java] }

    /**
     * BaseActivity's setup hook is left empty; all setup happens in onCreate.
     */
    override fun onSetup() {}

    /**
     * Read once at construction. allPermissionGranted checks this same array, and both the
     * discover button and onPermissionsRequired request it.
     */
    internal val requiredPermissions: Array<String> = WifiDirectService.getRequiredPermissions()

    /**
     * Registered while the activity is being constructed, which the Activity Result API requires
     * to happen before the activity is started. The grant map goes to onPermissionResult.
     */
    internal val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result ->
        onPermissionResult(result)
    }

    /**
     * The list the adapter renders. Only rebuildDeviceList rewrites it, by merging the maps below,
     * so a change to a map shows on screen only after a rebuild.
     */
    internal val devices = mutableListOf<FastShareDeviceItem>()
    /**
     * The latest system peer scan, keyed by device address. Each onPeersFound replaces it
     * completely, so it holds only the most recent scan.
     */
    internal val peerDevices = linkedMapOf<String, WifiP2pDevice>()
    /**
     * Names learned through service discovery, keyed by device address. A key here or in
     * serviceDiscoveredDevices is what makes isKnownPeer true. Wi-Fi Direct peers with neither are
     * not listed from scans and are not connected.
     */
    internal val friendlyPeerNames = linkedMapOf<String, String>()
    /**
     * Devices reported by onPeerNamed. rebuildDeviceList and the click handler use this copy when
     * the system scan no longer has the address.
     */
    internal val serviceDiscoveredDevices = linkedMapOf<String, WifiP2pDevice>()
    /**
     * Receivers found by NSD or UDP, keyed by item id. They carry a host address and connect by
     * host and port instead of through Wi-Fi Direct.
     */
    internal val crossPlatformDevices = linkedMapOf<String, FastShareDeviceItem>()
    /**
     * The ids in crossPlatformDevices that are Android LAN entries. stopAndroidReceiverDiscovery
     * uses them to drop those entries once Wi-Fi Direct lists the same receivers.
     */
    internal val androidReceiverAddresses = linkedSetOf<String>()
    /**
     * Built over the devices list; rebuildDeviceList clears and refills that same list instance
     * before notifying.
     */
    private val adapter = DeviceAdapter(devices)
    // Lower status rank first, then device name, then address.
    internal val peerSortComparator: Comparator<WifiP2pDevice> =
        WifiDirectAddressComparator(WifiDirectNameComparator(WifiDirectStatusComparator(this)))
    /**
     * Alias for the shared singleton. The connection state therefore lives outside this activity.
     * Call sites that name WifiDirectConnectionCenter directly reach the same object.
     */
    private val wifiDirectCenter = WifiDirectConnectionCenter
    /**
     * Last value from onEnabledChanged. The refresh loop and markDiscoveryStarted schedule
     * refreshes only while it is true.
     */
    internal var wifiEnabled = true
    /**
     * Set by markDiscoveryStarted and cleared only by cancelWifiDirectDiscovery. It controls the
     * progress bar, the discover button, the refresh loop and the fallback checks.
     */
    internal var discovering = false
    /**
     * True between a connect request and its outcome callback. connectToPeer,
     * connectToCrossPlatformDevice and connectQrPayload reject a second request while it is set.
     */
    internal var connecting = false
    /**
     * Enables the choose-file button. It is set by onConnectionInfo only when this side is a group
     * client with an owner IP, by onStarted, by onFailure once the channel is up, and by
     * restoreConnectionState.
     */
    internal var connected = false
    /**
     * Kept so the disconnect button stays enabled while a group is formed, even when connected is
     * false.
     */
    internal var connectionInfo: WifiP2pInfo? = null
    /**
     * The group owner IP, recorded only when this device joins as a client. Every other connection
     * outcome and each reset clears it.
     */
    internal var groupOwnerHost: String? = null
    /**
     * Guards startLanFallback so that NSD and UDP discovery start only once.
     * stopAndroidReceiverDiscovery resets it.
     */
    internal var lanFallbackStarted = false
    /**
     * The scanned QR target. It is non-null only while its hosts are being tried, and is cleared
     * when onStarted succeeds, when the hosts run out, or when another connect path begins.
     */
    internal var qrPayload: FastShareLinkPayload? = null
    /**
     * Index into qrPayload.hosts of the host being tried now. With three hosts it goes 0, 1, 2,
     * and the next failure gives up.
     */
    internal var qrPayloadAddressIndex = 0
    internal var connectionMode = ConnectionMode.NONE
    /**
     * The messages shown in tvLog; appendLog keeps at most eight.
     */
    private val logs = mutableListOf<String>()
    /**
     * Every timer posts here, so all runnables run on the main thread and share the activity's
     * fields without locking.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted SCAN_WINDOW_MS after discovery first starts, to close the scan window.
     */
    private val scanWindowRunnable = Runnable { onScanWindowFinished() }
    /**
     * Posted LAN_FALLBACK_DELAY_MS after a Wi-Fi Direct scan starts. If no service-discovered peer
     * has appeared by then, LAN discovery begins.
     */
    private val lanFallbackRunnable = Runnable { onScanWindowExpired() }
    /**
     * Calls resetService every REFRESH_INTERVAL_MS while a search is running. It stops reposting
     * once discovery ends, Wi-Fi Direct is off, or a connection is pending or up.
     */
    private val peerRefreshRunnable = object : Runnable {
        override fun run() {
            if (!discovering || !wifiEnabled || connecting || connected) return
            appendLog("刷新附近安卓设备")
            wifiDirectCenter.resetService()
            // markDiscoveryStarted removes any pending post before it schedules this runnable, so
            // the loop never holds two pending posts.
            mainHandler.postDelayed(this, REFRESH_INTERVAL_MS)
        }
    }
    /**
     * Every callback passes through onMain before it touches the shared maps or views, so
     * callbacks from any thread are safe to receive.
     */
    private val nsdDiscoveryListener = object : FastShareNsdService.DeviceDiscoveryListener {
        override fun onDeviceFound(name: String, hostAddress: String, port: Int) {
            onMain {
                // Only NSD names starting with ABC-Android (ignoring case) are marked as Android
                // receivers. addDiscoveredDevice skips those once Wi-Fi Direct has a receiver, and
                // stopAndroidReceiverDiscovery can later remove them. Other names stay as
                // cross-platform entries.
                addDiscoveredDevice(name, hostAddress, port, androidReceiver = name.startsWith("ABC-Android", ignoreCase = true), source = "NSD")
            }
        }

        override fun onDeviceLost(name: String) {
            onMain {
                // A lost service is matched by display name, not address, so every entry with that
                // name is removed from both collections.
                val removed = crossPlatformDevices.filterValues { it.name == name }
                removed.keys.forEach {
                    crossPlatformDevices.remove(it)
                    androidReceiverAddresses.remove(it)
                }
                rebuildDeviceList()
                updateDeviceSummary()
            }
        }

        override fun onDiscoveryStarted() {
            onMain {
                // Starting NSD counts as discovery, so the scan window and refresh timers are
                // armed on the LAN-only path too.
                markDiscoveryStarted()
                appendLog("跨平台设备搜索已启动")
                updateDeviceSummary()
            }
        }

        override fun onDiscoveryStopped() {
            onMain {
                appendLog("跨平台设备搜索已停止")
            }
        }

        override fun onDiscoveryError(message: String, errorCode: Int) {
            onMain {
                appendLog("$message (code=$errorCode)")
                updateDeviceSummary()
            }
        }
    }
    /**
     * UDP results are always treated as Android receivers. addDiscoveredDevice therefore ignores
     * them once any Wi-Fi Direct receiver is known.
     */
    private val lanDiscoveryListener = object : FastShareLanDiscoveryService.DiscoveryListener {
        override fun onStarted() {
            onMain {
                appendLog("UDP 局域网设备搜索已启动")
            }
        }

        override fun onDeviceFound(name: String, hostAddress: String, port: Int) {
            onMain {
                addDiscoveredDevice(
                    name = name,
                    hostAddress = hostAddress,
                    port = port,
                    androidReceiver = true,
                    source = "UDP"
                )
            }
        }

        override fun onError(message: String) {
            onMain {
                appendLog("UDP 局域网搜索异常：$message")
            }
        }
    }
    private lateinit var qrScanLauncher: ActivityResultLauncher<Intent>
    private lateinit var videoSelectLauncher: ActivityResultLauncher<Intent>
    /**
     * The one listener given to the center for scans, connects and data-channel events. Each
     * callback switches to the main thread before changing state.
     */
    private val wifiDirectListener = object : WifiDirectServiceListener() {
        override fun onStatus(message: String, active: Boolean) {
            onMain {
                appendLog(message)
                // The Wi-Fi Direct prefix is removed so that the hint and the QR retry see the
                // bare message.
                val shortMessage = message.replace("Wi-Fi Direct：", "")
                // The branch order matters. An inactive status after the data channel is up is
                // only logged. During LAN fallback with no connect pending, Wi-Fi Direct statuses
                // are ignored. Otherwise an inactive status first tries the next QR host and shows
                // the message only when no host is left. Active statuses always update the hint.
                when {
                    !active && wifiDirectCenter.isConnected -> {
                        appendLog("忽略已建立数据通道后的过期状态：$shortMessage")
                    }
                    !active && lanFallbackStarted && !connecting && message.startsWith("Wi-Fi Direct：") -> {
                        appendLog("局域网搜索期间忽略 Wi-Fi Direct 状态：$shortMessage")
                        updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
                    }
                    active || !tryNextQrPayloadAddress(shortMessage) -> {
                        updateScanHint(shortMessage)
                        // A status that contains the searching text re-arms the discovery flags
                        // and timers.
                        if (shortMessage.contains("正在搜索")) {
                            showDiscoveringState()
                        }
                    }
                }
            }
        }

        override fun onEnabledChanged(enabled: Boolean) {
            onMain {
                wifiEnabled = enabled
                appendLog("Wi-Fi Direct 状态变化：enabled=$enabled")
                if (enabled) {
                    updateScanHint("安卓手机之间请点击“搜索设备”连接。如果接收端是 iPhone，点击“接收端是 iPhone”扫码连接。")
                } else {
                    // When Wi-Fi Direct is switched off, its results are dropped, but LAN entries
                    // in crossPlatformDevices stay listed.
                    peerDevices.clear()
                    friendlyPeerNames.clear()
                    serviceDiscoveredDevices.clear()
                    rebuildDeviceList()
                    updateDeviceSummary()
                    // A search that was already running carries on over the LAN; otherwise the
                    // user only sees a hint.
                    if (discovering) {
                        startLanFallback("Wi-Fi Direct 不可用")
                    } else {
                        updateScanHint("Wi-Fi Direct 不可用；连接同一 Wi-Fi 或热点后仍可搜索局域网接收端。")
                    }
                }
            }
        }

        override fun onPeersFound(devices: Collection<WifiP2pDevice>) {
            // The parameter hides the activity's devices list, so it is kept under another name,
            // and the list is reached through this@FileSenderActivity below.
            val peers = devices
            onMain {
                // The loading dialog stays open during a connect; otherwise a scan result closes
                // it.
                if (!connecting) {
                    dismissLoadingDialog()
                }
                // Peers without an address are dropped. Among peers with the same address the
                // first is kept, and the rest are ordered by peerSortComparator.
                val uniquePeers = peers
                    .filter { it.isValid() }
                    .distinctBy { it.deviceAddress }
                    .sortedWith(peerSortComparator)
                // Because the whole map is replaced, a peer missing from this scan is forgotten
                // here. If it has a service-discovery entry, rebuildDeviceList can still list it.
                peerDevices.clear()
                uniquePeers.forEach { device ->
                    val address = device.deviceAddress
                    if (!address.isNullOrBlank()) {
                        peerDevices[address] = device
                    }
                }
                rebuildDeviceList()
                logPeers(uniquePeers)

                // bridgedPeriCount counts listed Wi-Fi Direct items (no host address) whose
                // address is a known receiver. hiddenPeerCount counts scanned peers that are not
                // known receivers.
                val bridgedPeriCount = this@FileSenderActivity.devices.count { !it.hasHostAddress && isKnownPeer(it.address) }
                val hiddenPeerCount = uniquePeers.count { !isKnownPeer(it.deviceAddress) }
                logFilteredPeers(uniquePeers)
                val currentDevices = this@FileSenderActivity.devices
                // The cases, in order: empty scan while connecting; empty scan with receivers
                // listed; empty scan with nothing listed; peers seen but none known and nothing
                // listed; everything else. For example, 3 scanned peers, none known and an empty
                // list give the not-our-receiver hint with hiddenPeerCount 3.
                when {
                    uniquePeers.isEmpty() && connecting && currentDevices.isNotEmpty() -> {
                        appendLog("连接过程中系统暂未返回设备列表，等待连接结果")
                        updateScanHint("正在连接设备，请等待系统返回连接结果。")
                        updateDeviceSummary()
                    }
                    uniquePeers.isEmpty() && currentDevices.isNotEmpty() -> {
                        appendLog("系统 peer 列表为空，保留已通过服务发现确认的接收端")
                        updateScanHint("已发现 ${currentDevices.size} 台接收端。可先点击接收端连接。")
                        updateDeviceSummary()
                    }
                    uniquePeers.isEmpty() -> {
                        updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
                        updateDeviceSummary("正在搜索附近设备…")
                    }
                    bridgedPeriCount == 0 && currentDevices.isEmpty() -> {
                        if (hiddenPeerCount > 0) {
                            appendLog("已过滤 $hiddenPeerCount 台非本应用设备")
                            updateScanHint("扫描到 $hiddenPeerCount 台 Wi-Fi Direct 设备，但不是本应用接收端。请确认主机位已创建连接并停留接收页。")
                            updateDeviceSummary("未发现主机位接收端。")
                        } else {
                            updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
                            updateDeviceSummary("正在搜索附近设备…")
                        }
                    }
                    else -> {
                        if (bridgedPeriCount > 0) {
                            appendLog("发现 $bridgedPeriCount 台接收端")
                            // Once a Wi-Fi Direct receiver is listed, LAN discovery stops and the
                            // Android LAN duplicates are removed. iPhone entries stay.
                            stopAndroidReceiverDiscovery(removeAndroidResults = true)
                        }
                        if (hiddenPeerCount > 0) {
                            appendLog("已过滤 $hiddenPeerCount 台非本应用设备")
                        }
                        if (currentDevices.isNotEmpty()) {
                            if (discovering) {
                                updateScanHint("正在继续搜索附近安卓设备，已发现 ${currentDevices.size} 台接收端。可先点击接收端连接。")
                            } else {
                                updateScanHint("已发现 ${currentDevices.size} 台接收端。请连接接收页显示的设备名。")
                            }
                        }
                        updateDeviceSummary()
                    }
                }
            }
        }

        // A service-discovery name makes the address a known receiver. The device is stored even
        // when the system scan has not reported it, so it can still be listed and clicked.
        override fun onPeerNamed(device: WifiP2pDevice, name: String) {
            onMain {
                val address = device.deviceAddress ?: return@onMain
                if (address.isNotBlank() && name.isNotBlank()) {
                    friendlyPeerNames[address] = name
                    val peer = peerDevices[address]
                    serviceDiscoveredDevices[address] = device
                    if (peer != null) {
                        appendLog("发现接收端名称：$name / ${peer.deviceName}")
                    } else {
                        appendLog("发现接收端名称：$name（服务发现）")
                    }
                    rebuildDeviceList()
                    updateDeviceSummary()
                }
            }
        }

        // Requests this activity's permission array. A full grant leads back into
        // startDiscoverDevices through onPermissionResult.
        override fun onPermissionsRequired(permissions: Array<String>) {
            onMain {
                permissionLauncher.launch(requiredPermissions)
            }
        }

        // A connect outcome ends discovery. It counts as connected only when the group is formed,
        // this side is the client and the owner IP is known. If this side became group owner, the
        // result is treated as a failure. An unformed group leaves the user to retry.
        override fun onConnectionInfo(info: WifiP2pInfo) {
            onMain {
                cancelWifiDirectDiscovery()
                dismissLoadingDialog()
                connecting = false
                appendLog("连接信息：formed=${info.groupFormed}, owner=${info.isGroupOwner}, ip=${info.groupOwnerAddress?.hostAddress}")
                connectionInfo = info
                val host = info.groupOwnerAddress?.hostAddress
                if (info.groupFormed && !info.isGroupOwner && !host.isNullOrBlank()) {
                    connectionMode = ConnectionMode.ANDROID_DIRECT
                    groupOwnerHost = host
                    connected = true
                    // The data channel may open before or after the group info arrives. This only
                    // changes the hint; onStarted sets the connected state when the channel opens.
                    if (wifiDirectCenter.isConnected) {
                        updateScanHint("Wi-Fi Direct 已连接，可以发送文件；录像复用数据通道也已连接。")
                    } else {
                        updateScanHint("Wi-Fi Direct 已连接，可以发送文件；录像复用数据通道正在打开。")
                    }
                } else if (info.groupFormed && info.isGroupOwner) {
                    connected = false
                    groupOwnerHost = null
                    updateScanHint("当前发送端错误地成为群主，请先断开连接，再让接收端重新创建连接。")
                    appendLog("角色异常：发送端成为群主")
                } else {
                    connected = false
                    groupOwnerHost = null
                    updateScanHint("连接尚未完成，请稍后重试。")
                }
                refreshActionButtons()
            }
        }

        override fun onSelfDevice(device: WifiP2pDevice) {}

        // Only transferAck messages are handled. A status of saved or failed picks the text, and
        // any other status reads as confirmed. The progress text and toast change only when no
        // send is running, so an ack does not overwrite live progress.
        override fun onMessage(json: JSONObject) {
            onMain {
                if (json.optString("type").equals("transferAck", ignoreCase = true)) {
                    val fileName = json.optString("fileName").ifBlank { "文件" }
                    val status = json.optString("status")
                    val saved = status.equals("saved", ignoreCase = true)
                    val failed = status.equals("failed", ignoreCase = true)
                    appendLog(
                        when {
                            saved -> "接收端已保存：$fileName"
                            failed -> "接收端保存失败：$fileName"
                            else -> "接收端已确认：$fileName"
                        }
                    )
                    if (!FastShareTransferCenter.isSending.value) {
                        tvTransferProgress.text = when {
                            saved -> "接收端已保存"
                            failed -> "接收端保存失败"
                            else -> "接收端已确认"
                        }
                        showToast(tvTransferProgress.text.toString())
                    }
                }
            }
        }

        // Arms the discovery timers again. If the list already has entries they stay visible, and
        // the hint says the list is refreshing.
        override fun onReset() {
            onMain {
                markDiscoveryStarted()
                appendLog("discoverPeers 发起成功")
                if (devices.isEmpty()) {
                    updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
                    updateDeviceSummary("正在搜索附近设备…")
                } else {
                    updateScanHint("正在刷新设备列表，也可以先连接当前列表中的设备。")
                    updateDeviceSummary()
                }
            }
        }

        // Three cases. An error after the data channel is up is treated as stale, and the
        // connected state is restored. A failure while searching without a connect pending
        // switches to LAN discovery. Anything else is a connect failure: the next QR host is tried
        // first, and otherwise the message text picks the hint.
        override fun onFailure(message: String, reason: Int) {
            onMain {
                if (WifiDirectConnectionCenter.isConnected) {
                    appendLog("忽略已建立数据通道后的过期错误：$message (code=$reason)")
                    connected = true
                    connecting = false
                    refreshActionButtons()
                } else if (discovering && !connecting) {
                    appendLog("Wi-Fi Direct 搜索异常，切换局域网发现：$message (code=$reason)")
                    startLanFallback(message.replace("Wi-Fi Direct：", ""))
                } else {
                    cancelWifiDirectDiscovery()
                    dismissLoadingDialog()
                    connecting = false
                    connected = false
                    refreshActionButtons()
                    updateDeviceSummary()
                    appendLog("$message (code=$reason)")
                    val shortMessage = message.replace("Wi-Fi Direct：", "")
                    if (!tryNextQrPayloadAddress(shortMessage)) {
                        when {
                            // Devices that are offline, invalid or refused are cleared from every
                            // map, so the user has to search again.
                            shortMessage.contains("设备已离线") || shortMessage.contains("设备已失效") || shortMessage.contains("连接请求被系统拒绝") -> {
                                clearPendingDiscoveryState("设备已失效，请重新搜索。")
                                updateScanHint("$shortMessage。请重新搜索后再连接。")
                                showToast(shortMessage)
                            }
                            shortMessage.contains("组协商失败") || shortMessage.contains("设备状态不可连接") -> {
                                // If the message mentions ordinary Wi-Fi, the hint suggests
                                // stopping that network's auto-reconnect. Otherwise it asks the
                                // user to keep the receiver on its page.
                                updateScanHint(
                                    if (shortMessage.contains("普通 Wi-Fi")) {
                                        "$shortMessage。请关闭该 Wi-Fi 的自动重连或临时忘记该热点后，再重新搜索连接。"
                                    } else {
                                        "$shortMessage。请确认主机位停留在接收页，重新搜索后再连接可用设备。"
                                    }
                                )
                                showToast(shortMessage)
                            }
                            shortMessage.contains("连接超时") -> {
                                updateScanHint("$shortMessage。请确认接收端显示“接收通道已创建”后重新搜索连接。")
                                showToast(shortMessage)
                            }
                            else -> {
                                updateScanHint("操作失败，请确认安卓接收端已创建连接后重新尝试。")
                                // Failures with no matching text show the reason text from
                                // WifiDirectService for the code.
                                showToast("操作失败：${getReasonText(reason)}")
                            }
                        }
                    }
                }
            }
        }

        // Called when the shared data channel is up, for either connection kind. A mode still NONE
        // becomes CROSS_PLATFORM, and an ANDROID_DIRECT mode set by connectToPeer is kept. QR
        // state is cleared so a later disconnect does not retry old hosts.
        override fun onStarted() {
            onMain {
                RecordTimeHelper.setCameraRoleFlag(this@FileSenderActivity, false)
                cancelWifiDirectDiscovery()
                if (connectionMode == ConnectionMode.NONE) {
                    connectionMode = ConnectionMode.CROSS_PLATFORM
                }
                connected = true
                connecting = false
                qrPayload = null
                qrPayloadAddressIndex = 0
                dismissLoadingDialog()
                appendLog("全局数据通道已连接，录像页可复用")
                if (connectionMode == ConnectionMode.ANDROID_DIRECT) {
                    updateScanHint("连接成功。文件快传使用安卓直连高速通道，录像页可复用当前连接。")
                } else {
                    updateScanHint("连接成功。可以发送文件。")
                }
                rebuildDeviceList()
                refreshActionButtons()
            }
        }

        // During LAN fallback with nothing pending, the end of Wi-Fi Direct is not treated as a
        // disconnect, and the search goes on. Otherwise a pending QR connect tries its next host
        // before anything is torn down. A running send only adds a log line; the teardown still
        // runs.
        override fun onFinished() {
            onMain {
                if (discovering && lanFallbackStarted && !connecting && !connected) {
                    appendLog("Wi-Fi Direct 不可用，继续局域网搜索")
                    updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
                } else {
                    if (FastShareTransferCenter.isSending.value) {
                        appendLog("页面收到断开事件，但当前仍有发送任务，保留传输状态")
                    }
                    if (tryNextQrPayloadAddress("连接断开")) {
                        return@onMain
                    }
                    cancelWifiDirectDiscovery()
                    dismissLoadingDialog()
                    connecting = false
                    connectionInfo = null
                    connected = false
                    connectionMode = ConnectionMode.NONE
                    groupOwnerHost = null
                    appendLog("连接已断开")
                    updateScanHint("连接已断开，请重新搜索设备并连接。")
                    rebuildDeviceList()
                    refreshActionButtons()
                }
            }
        }
    }

    /**
     * The order matters. The launchers must be registered before the activity starts, the views
     * need the content view, and restoreConnectionState runs last so its state and hints replace
     * the defaults set just before it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_sender)
        applyStatusBarPadding(findViewById(R.id.ll_root_container))
        supportActionBar?.title = getString(R.string.mul_devices)
        registerVideoSelectLauncher()
        registerQrScanLauncher()
        setupViews()
        initEvent()
        fileSenderViewModel.clearTempDir(this)
        tvTransferProgress.text = getString(R.string.fastshare_transfer_progress_idle)
        refreshActionButtons()
        updateDeviceSummary()
        updateScanHint("安卓手机之间：接收端先点击“创建连接”，发送端再点击“搜索设备”。接收端是 iPhone 时，点击“接收端是 iPhone”扫码连接。")
        restoreConnectionState()
    }

    /**
     * If the center still has a live channel, this activity attaches its listener again and
     * rebuilds its flags from the center's snapshot, taking the mode from the snapshot's
     * isCrossPlatform flag. If a background send is running, the loading dialog reopens with the
     * current send status.
     */
    private fun restoreConnectionState() {
        val center = WifiDirectConnectionCenter
        if (center.isConnected) {
            center.attachListener(wifiDirectListener)
            RecordTimeHelper.setCameraRoleFlag(this, false)
            connected = true
            connectionMode = if (center.connectedPeerSnapshot?.isCrossPlatform == true) ConnectionMode.CROSS_PLATFORM else ConnectionMode.ANDROID_DIRECT
            connecting = false
            rebuildDeviceList()
            refreshActionButtons()
            val peerName = center.connectedPeerSnapshot?.name.orEmpty()
            updateScanHint(
                if (peerName.isBlank()) {
                    "已恢复当前连接，可以继续发送文件。"
                } else {
                    "已恢复与 $peerName 的连接，可以继续发送文件。"
                }
            )
            appendLog(if (peerName.isBlank()) "恢复全局数据通道连接" else "恢复全局数据通道连接：$peerName")
        }
        if (FastShareTransferCenter.isSending.value) {
            updateScanHint("文件正在后台发送，保持连接即可继续。")
            tvTransferProgress.text = FastShareTransferCenter.sendStatus.value
            showLoadingDialog(FastShareTransferCenter.sendStatus.value)
        }
    }

    /**
     * Timers are removed and LAN discovery stopped so that nothing calls into a destroyed
     * activity. The listener is detached but no disconnect is issued, which is what lets
     * restoreConnectionState pick the connection up later.
     */
    override fun onDestroy() {
        cancelWifiDirectDiscovery()
        mainHandler.removeCallbacks(scanWindowRunnable)
        mainHandler.removeCallbacks(peerRefreshRunnable)
        mainHandler.removeCallbacks(lanFallbackRunnable)
        FastShareNsdService.stop()
        FastShareLanDiscoveryService.stop()
        WifiDirectConnectionCenter.detachListener(wifiDirectListener)
        super.onDestroy()
    }

    private fun setupViews() {
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        // A file can be chosen only while connected. The picker is opened with the
        // single-selection and return extras shown.
        btnChooseFile.setOnClickListener {
            if (!connected) {
                showToast("请先连接接收设备")
                return@setOnClickListener
            }
            val intent = Intent(this, VideoSelectActivity::class.java).apply {
                putExtra("is_mul", false)
                putExtra("extra_return_uri_only", true)
            }
            videoSelectLauncher.launch(intent)
        }

        btnScanQrConnect.setOnClickListener {
            updateScanHint("请扫描 iPhone 接收端生成的二维码。安卓接收端请使用“搜索设备”。")
            qrScanLauncher.launch(Intent(this, FastShareQrScanActivity::class.java))
        }

        // Local state is reset before the center disconnects. Callbacks that arrive during the
        // teardown then see no pending QR host and no connect in progress.
        btnDisconnect.setOnClickListener {
            appendLog("开始断开当前连接")
            cancelWifiDirectDiscovery()
            connecting = false
            qrPayload = null
            qrPayloadAddressIndex = 0
            connectionInfo = null
            connected = false
            connectionMode = ConnectionMode.NONE
            groupOwnerHost = null
            refreshActionButtons()
            updateDeviceSummary()
            FastShareNsdService.stop()
            FastShareLanDiscoveryService.stop()
            wifiDirectCenter.disconnect(this)
            rebuildDeviceList()
            updateScanHint("已断开连接。如需继续传输，请重新搜索设备。")
        }

        btnDirectDiscover.setOnClickListener {
            startDiscovery()
        }
        // Items with a host address connect by host and port. Other items must hold a Wi-Fi Direct
        // device. The stored device is swapped for the newest copy from peerDevices or
        // serviceDiscoveredDevices, and a missing or FAILED device is refused before connecting.
        adapter.onItemClickListener = object : OnItemClickListener {
            override fun onItemClick(position: Int) {
                val fastShareDevice = devices.getOrNull(position) ?: return
                if (fastShareDevice.hasHostAddress) {
                    connectToCrossPlatformDevice(fastShareDevice)
                    return
                }
                val device = fastShareDevice.wifiP2pDevice ?: return
                appendLog("点击设备：${device.deviceName} / ${device.deviceAddress}")
                val freshDevice = peerDevices[device.deviceAddress]
                    ?: serviceDiscoveredDevices[device.deviceAddress]
                if (freshDevice == null) {
                    appendLog("忽略已失效设备：${device.deviceAddress}")
                    updateScanHint("设备已失效，请重新搜索后再点击连接。")
                    showToast("设备已失效，请重新搜索")
                    return
                }
                if (freshDevice.status == WifiP2pDevice.FAILED) {
                    appendLog("忽略连接失败状态设备：status=${freshDevice.status}")
                    updateScanHint("当前设备状态异常，请重新搜索后再连接。")
                    showToast("设备状态异常，请重新搜索")
                    return
                }
                connectToPeer(freshDevice)
            }
        }
        rvDeviceList.adapter = adapter
        rvDeviceList.layoutManager = LinearLayoutManager(this)
        rvDeviceList.isNestedScrollingEnabled = false
    }

    /**
     * Called from onCreate, before the activity starts, as the Activity Result API requires.
     */
    private fun registerQrScanLauncher() {
        qrScanLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onQrScanResult(result)
        }
    }

    /**
     * Called from onCreate for the same reason; a picker result goes to onVideoSelected.
     */
    private fun registerVideoSelectLauncher() {
        videoSelectLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            onVideoSelected(result)
        }
    }

    /**
     * Four collectors run in lifecycleScope and are cancelled when the activity is destroyed. Two
     * follow the view model, and two follow the shared transfer center, so they keep showing a
     * send that started on an earlier screen.
     */
    private fun initEvent() {
        lifecycleScope.launch {
            fileSenderViewModel.messageFlow.collect(FileSenderInitEventLogCollector(this@FileSenderActivity))
        }
        lifecycleScope.launch {
            fileSenderViewModel.transferState.collect(FileSenderInitEventStateCollector(this@FileSenderActivity))
        }
        lifecycleScope.launch {
            FastShareTransferCenter.sendStatus.collect(FileSenderInitEventStatusCollector(this@FileSenderActivity))
        }
        lifecycleScope.launch {
            FastShareTransferCenter.messages.collect(FileSenderInitEventMessageCollector(this@FileSenderActivity))
        }
    }

    /**
     * A cancelled scan is ignored. The payload string extra is parsed, and a null parse means the
     * code was not a fast-share code.
     */
    private fun onQrScanResult(result: ActivityResult) {
        if (result.resultCode != Activity.RESULT_OK) return
        val rawPayload = result.data?.getStringExtra("fastshare_payload")
        val payload = FastShareLinkPayload.parse(rawPayload)
        if (payload == null) {
            appendLog("扫码结果不是好球剪辑快传二维码")
            showToast("不是快传二维码")
            return
        }
        connectQrPayload(payload)
    }

    /**
     * Android payloads are refused, because Android receivers are reached through search.
     * Otherwise discovery stops, the state becomes a pending cross-platform connect, and the hosts
     * are tried from index 0.
     */
    private fun connectQrPayload(payload: FastShareLinkPayload) {
        if (payload.platform.equals("android", ignoreCase = true)) {
            appendLog("忽略 Android 接收端二维码，请使用搜索设备连接：${payload.name}")
            updateScanHint("安卓手机之间请使用“搜索设备”连接；二维码只用于 iPhone 和安卓跨平台互传。")
            showToast("安卓接收端请使用搜索设备")
            return
        }
        if (connecting) {
            appendLog("忽略重复扫码连接请求：${payload.name}")
            return
        }
        cancelWifiDirectDiscovery()
        FastShareNsdService.stop()
        connecting = true
        connected = false
        connectionMode = ConnectionMode.CROSS_PLATFORM
        groupOwnerHost = null
        qrPayload = payload
        qrPayloadAddressIndex = 0
        refreshActionButtons()
        updateDeviceSummary()
        appendLog("扫码连接：${payload.name} / ${payload.hosts.joinToString()} :${payload.port}")
        updateScanHint("正在扫码连接 ${payload.name}，请保持接收端停留在快传页面。")
        showLoadingDialog("正在连接 ${payload.name}…")
        connectCurrentPayloadAddress()
    }

    /**
     * Returns true when another QR host is now being tried. Returns false when no QR connect is
     * pending or every host has failed; in the second case it also clears the payload, so callers
     * fall through to their own failure handling. Example: hosts [a, b] at index 0 — the first
     * failure tries b and returns true, the second clears everything and returns false.
     */
    internal fun tryNextQrPayloadAddress(lastError: String): Boolean {
        val payload = qrPayload ?: return false
        val nextIndex = qrPayloadAddressIndex + 1
        if (nextIndex >= payload.hosts.size) {
            qrPayload = null
            qrPayloadAddressIndex = 0
            appendLog("扫码所有地址均连接失败：$lastError。请确认两台设备已连接同一个 Wi-Fi。")
            return false
        }
        qrPayloadAddressIndex = nextIndex
        connecting = true
        connected = false
        refreshActionButtons()
        updateDeviceSummary()
        appendLog("扫码地址连接失败，自动尝试下一个地址：${payload.hosts[nextIndex]}")
        updateScanHint("正在尝试二维码中的备用地址 ${nextIndex + 1}/${payload.hosts.size}。")
        showLoadingDialog("正在尝试备用地址…")
        connectCurrentPayloadAddress()
        return true
    }

    /**
     * A blank or missing host at the current index ends the QR attempt at once; later hosts are
     * not tried.
     */
    private fun connectCurrentPayloadAddress() {
        val payload = qrPayload ?: return
        val host = payload.hosts.getOrNull(qrPayloadAddressIndex)
        if (host.isNullOrBlank()) {
            qrPayload = null
            qrPayloadAddressIndex = 0
            connecting = false
            refreshActionButtons()
            updateDeviceSummary()
            updateScanHint("扫码二维码中没有可用地址，请让 iPhone 接收端重新生成二维码后再扫码。")
            showToast("二维码地址不可用")
            return
        }
        appendLog("尝试扫码地址 ${qrPayloadAddressIndex + 1}/${payload.hosts.size}：$host:${payload.port}")
        // Results come back to wifiDirectListener, whose failure paths call
        // tryNextQrPayloadAddress to move on to the next host.
        wifiDirectCenter.connectToHostNamed(
            this,
            cacheDir,
            wifiDirectListener,
            host,
            payload.port,
            payload.name
        )
    }

    /**
     * Both modes need the center's data channel to be up before sending; the Android direct branch
     * differs only in its log and hint text. A false return from sendConnectedByPath means the
     * channel could not be used. Exceptions are caught and logged, so a bad selection does not
     * crash the page.
     */
    private fun onVideoSelected(result: ActivityResult) {
        appendLog("视频选择返回：resultCode=${result.resultCode}")
        Log.d(TAG, "video picker resultCode=${result.resultCode}, data=${result.data}")
        if (result.resultCode != Activity.RESULT_OK) {
            appendLog("视频选择未完成，已取消发送")
            return
        }
        val data = result.data
        val selectedVideo = resolveSelectedVideo(data)
        if (selectedVideo.path.isBlank()) {
            val extras = data?.extras?.keySet()?.joinToString().orEmpty()
            appendLog("视频路径为空，无法发送。返回字段：$extras")
            Log.e(TAG, "video picker returned empty video path, extras=$extras, data=$data")
            return
        }

        try {
            val path = selectedVideo.path
            val fileName = selectedVideo.fileName
            Log.d(TAG, "selected video path=$path, name=$fileName, mode=$connectionMode, dataChannel=${wifiDirectCenter.isConnected}")
            appendLog("开始发送视频：$fileName")
            if (connectionMode == ConnectionMode.ANDROID_DIRECT) {
                if (!wifiDirectCenter.isConnected) {
                    appendLog("安卓直连数据通道未就绪，暂不发送")
                    updateScanHint("安卓直连数据通道正在建立，请等待连接成功后再发送。")
                    showToast("数据通道未就绪，请稍后再试")
                    return
                }
                appendLog("使用安卓 Wi-Fi Direct 全局数据通道发送：1995")
                if (!fileSenderViewModel.sendConnectedByPath(path, selectedVideo.uri, fileName, selectedVideo.durationMs)) {
                    appendLog("安卓直连全局数据通道发送失败")
                    showToast("当前连接不可用，请重新连接")
                }
                return
            }
            if (!wifiDirectCenter.isConnected) {
                appendLog("视频已选择，但跨平台数据通道未就绪")
                updateScanHint("连接还未完全建立，请等待连接成功后再发送。")
                showToast("数据通道未就绪，请稍后再试")
                return
            }

            if (!fileSenderViewModel.sendConnectedByPath(path, selectedVideo.uri, fileName, selectedVideo.durationMs)) {
                appendLog("当前全局数据通道不可用，无法发送")
                showToast("当前连接不可用，请重新连接")
            }
        } catch (e: Exception) {
            Log.e(TAG, "video send prepare failed", e)
            appendLog("视频发送失败：${e.message}")
        }
    }

    /**
     * Path priority: the VideoInfo extra (under either key), then the main-video path string, then
     * the first entry of the string list. Example: a VideoInfo with a blank path plus a main-video
     * path uses the main-video path and takes the name from it, while uri and duration still come
     * from the VideoInfo.
     */
    private fun resolveSelectedVideo(data: Intent?): SelectedVideoForTransfer {
        val videoInfo =
            data?.getParcelableExtra<VideoInfo>("video_info")
                ?: data?.getParcelableExtra<VideoInfo>("bundle_video_info")
        val videoInfoPath = videoInfo?.path.orEmpty()
        val resultMainVideoPath = data?.getStringExtra("extra_main_video_path").orEmpty()
        val legacyPath = data?.getStringArrayListExtra("videoList")?.firstOrNull()

        val path = listOf(videoInfoPath, resultMainVideoPath, legacyPath.orEmpty())
            .firstOrNull { it.isNotBlank() }
            .orEmpty()
        if (path.isBlank()) {
            return SelectedVideoForTransfer(path = "", uri = null, fileName = "", durationMs = 0L)
        }

        val fileName = if (path == videoInfoPath && videoInfo != null) {
            deriveFileNameFromVideoInfo(videoInfo)
        } else {
            deriveFileNameFromPath(path)
        }
        return SelectedVideoForTransfer(
            path = path,
            uri = videoInfo?.uri,
            fileName = fileName,
            durationMs = videoInfo?.duration?.toLong() ?: 0L
        )
    }

    /**
     * Naming order: the last path segment when the path contains abcamera; then the VideoInfo name
     * if it has a dot; then a current-time name for content URIs; otherwise the recording start
     * time, computed as creation time minus duration.
     */
    private fun deriveFileNameFromVideoInfo(videoInfo: VideoInfo): String {
        val path = videoInfo.path.orEmpty()
        // A path with no slash would return itself, so that result is rejected and a bare string
        // is never used as a name.
        val nameFromPath = path.substringAfterLast("/").takeIf { it.isNotBlank() && it != path }
        if (path.contains("abcamera", ignoreCase = true) && nameFromPath != null) {
            return nameFromPath
        }

        videoInfo.name
            ?.takeIf { it.isNotBlank() && it.contains(".") }
            ?.let { return it }

        if (path.startsWith("content://", ignoreCase = true)) {
            return System.currentTimeMillis().toString() + ".mp4"
        }

        val sourceDurationMs = runCatching {
            VideoDurationUtil.getDurationMillis(path)
        }.getOrElse {
            Log.w(TAG, "resolve video duration failed path=$path", it)
            0L
        }
        val createdAtMs = runCatching {
            // createTime is treated as seconds and scaled to milliseconds. If the conversion
            // throws, the current time is used.
            videoInfo.createTime.toLong() * 1000L
        }.getOrDefault(System.currentTimeMillis())
        // Example: createTime 1000 and a 4000 ms video give 1000000 - 4000 = 996000.mp4. A
        // difference of zero or less, as when createTime is zero, falls back to the current time.
        val startedAtMs = (createdAtMs - sourceDurationMs).takeIf { it > 0 } ?: System.currentTimeMillis()
        return startedAtMs.toString() + ".mp4"
    }

    /**
     * Uses the same abcamera rule as above, then any last segment that has a dot. Otherwise the
     * name comes from the file's modification time; File.lastModified returns 0 for a file it
     * can't read, in which case the current time is used.
     */
    private fun deriveFileNameFromPath(path: String): String {
        val fileName = path.substringAfterLast("/").takeIf { it.isNotBlank() && it != path }
        if (path.contains("abcamera", ignoreCase = true) && fileName != null) {
            return fileName
        }
        if (fileName != null && fileName.contains(".")) {
            return fileName
        }
        val lastModified = File(path).lastModified()
        return (lastModified.takeIf { it > 0 } ?: System.currentTimeMillis()).toString() + ".mp4"
    }

    /**
     * Missing permissions start a request, and the result either begins the scan or falls back to
     * LAN. Below Android 13, if location services are off, the search goes straight to LAN
     * discovery.
     */
    private fun startDiscovery() {
        if (!allPermissionGranted()) {
            permissionLauncher.launch(requiredPermissions)
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !isLocationEnabled()) {
            fallBackToLan("定位服务未开启，改用局域网搜索")
            return
        }
        startDiscoverDevices()
    }

    /**
     * Starts a clean session: LAN discovery stops, all results and connection flags are wiped, the
     * Wi-Fi Direct scan starts, and the LAN fallback timer is armed. Any fallback post left from
     * an earlier session is replaced.
     */
    @SuppressLint("MissingPermission")
    private fun startDiscoverDevices() {
        stopAndroidReceiverDiscovery(removeAndroidResults = false)
        resetSession()
        dismissLoadingDialog()
        showDiscoveringState()
        appendLog("开始扫描附近设备")
        wifiDirectCenter.startFastShare(this, cacheDir, wifiDirectListener, false, true)
        mainHandler.removeCallbacks(lanFallbackRunnable)
        mainHandler.postDelayed(lanFallbackRunnable, LAN_FALLBACK_DELAY_MS)
    }

    /**
     * Both the reported map and a fresh check must pass. An empty map, as from a cancelled
     * request, passes all{}, so the fresh check decides.
     */
    private fun onPermissionResult(result: Map<String, Boolean>) {
        if (result.values.all { it } && allPermissionGranted()) {
            startDiscoverDevices()
        } else {
            onPermissionDenied()
        }
    }

    private fun onPermissionDenied() {
        fallBackToLan("附近设备权限未授予，改用局域网搜索")
    }

    // Scan window ended: stop searching and summarise what was found.
    private fun onScanWindowFinished() {
        // Cancelling clears discovering and every timer, including the peer refresh, so the list
        // stays as it was last seen.
        cancelWifiDirectDiscovery()
        if (!connected && !connecting) {
            if (devices.isEmpty()) {
                updateScanHint("未发现主机位接收端。请确认接收端已创建连接并停留在接收页后重新搜索。")
                updateDeviceSummary("未发现主机位接收端。")
            } else {
                updateScanHint("搜索完成，已发现 ${devices.size} 台接收端。请选择设备连接。")
                updateDeviceSummary()
            }
        }
    }

    /**
     * Runs LAN_FALLBACK_DELAY_MS into a scan. LAN discovery starts only when no service-discovered
     * receiver exists yet.
     */
    private fun onScanWindowExpired() {
        if (!discovering || connecting || connected) return
        if (!hasAnyDiscoveredPeers()) {
            startLanFallback("Wi-Fi Direct 暂未发现接收端")
        }
    }

    /**
     * The scan window is scheduled only when discovering changes from false to true, so repeated
     * resets do not extend it. The refresh loop is always rescheduled, which leaves exactly one
     * refresh pending.
     */
    internal fun markDiscoveryStarted() {
        val wasDiscovering = discovering
        discovering = true
        if (!wasDiscovering) {
            mainHandler.removeCallbacks(scanWindowRunnable)
            mainHandler.postDelayed(scanWindowRunnable, SCAN_WINDOW_MS)
        }
        mainHandler.removeCallbacks(peerRefreshRunnable)
        if (wifiEnabled) {
            mainHandler.postDelayed(peerRefreshRunnable, REFRESH_INTERVAL_MS)
        }
        refreshActionButtons()
        updateDeviceSummary()
    }

    internal fun showDiscoveringState() {
        markDiscoveryStarted()
        if (devices.isEmpty()) {
            updateScanHint("正在搜索附近安卓设备，请保持接收端停留在接收页。")
            updateDeviceSummary("正在搜索附近设备…")
        } else {
            updateScanHint("正在刷新设备列表，已保留当前结果，可先点击连接。")
            updateDeviceSummary()
        }
    }

    /**
     * Used when Wi-Fi Direct can't be used at all. It does the same reset as startDiscoverDevices,
     * then runs LAN discovery instead of a scan. resetSession empties the maps, so
     * hasAnyDiscoveredPeers is false and startLanFallback goes ahead.
     */
    private fun fallBackToLan(reason: String) {
        stopAndroidReceiverDiscovery(removeAndroidResults = false)
        resetSession()
        dismissLoadingDialog()
        showDiscoveringState()
        appendLog(reason)
        startLanFallback(reason)
    }

    /**
     * Refused while connecting, while connected, or once any Wi-Fi Direct receiver is known. The
     * pending fallback timer is removed in every other case. A second call only refreshes the
     * hint, so NSD and UDP start once until stopAndroidReceiverDiscovery resets the flag.
     */
    internal fun startLanFallback(reason: String) {
        if (connecting || connected || hasAnyDiscoveredPeers()) return
        if (!discovering) {
            markDiscoveryStarted()
        }
        mainHandler.removeCallbacks(lanFallbackRunnable)
        if (lanFallbackStarted) {
            updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
            return
        }
        lanFallbackStarted = true
        appendLog("启动局域网兼容搜索：$reason")
        updateScanHint("正在通过局域网搜索接收端，请确认两台设备连接同一 Wi-Fi 或热点。")
        FastShareNsdService.start(this, nsdDiscoveryListener)
        FastShareLanDiscoveryService.start(this, lanDiscoveryListener)
    }

    /**
     * Android LAN entries are skipped once Wi-Fi Direct has found a receiver, so the direct link
     * is preferred; non-Android entries are always added. The map is keyed by the id from
     * createLanReceiver, so a repeated report with the same id replaces the entry.
     */
    internal fun addDiscoveredDevice(
        name: String,
        hostAddress: String,
        port: Int,
        androidReceiver: Boolean,
        source: String
    ) {
        if (androidReceiver && hasAnyDiscoveredPeers()) {
            appendLog("Wi-Fi Direct 接收端已发现，忽略其局域网备用入口：$name")
            return
        }
        val item = FastShareDeviceItem.createLanReceiver(name, hostAddress, port, androidReceiver)
        crossPlatformDevices[item.id] = item
        if (androidReceiver) {
            androidReceiverAddresses.add(item.id)
        }
        rebuildDeviceList()
        appendLog("$source 发现接收端：$name / $hostAddress:$port")
        updateScanHint("已发现 ${devices.size} 台设备。请选择接收端连接。")
        updateDeviceSummary()
    }

    /**
     * Drops every result but leaves the flags, timers and LAN services as they are.
     */
    internal fun clearPendingDiscoveryState(emptyMessage: String? = null) {
        peerDevices.clear()
        friendlyPeerNames.clear()
        serviceDiscoveredDevices.clear()
        crossPlatformDevices.clear()
        androidReceiverAddresses.clear()
        rebuildDeviceList()
        updateDeviceSummary(emptyMessage)
    }

    /**
     * Always stops both LAN services and resets the fallback flag. Results are removed only when
     * asked, and then only the Android LAN ids.
     */
    internal fun stopAndroidReceiverDiscovery(removeAndroidResults: Boolean) {
        FastShareNsdService.stop()
        FastShareLanDiscoveryService.stop()
        lanFallbackStarted = false
        if (removeAndroidResults && androidReceiverAddresses.isNotEmpty()) {
            androidReceiverAddresses.forEach { crossPlatformDevices.remove(it) }
            androidReceiverAddresses.clear()
            rebuildDeviceList()
        }
    }

    /**
     * Only known receivers in a state other than FAILED are connected. Discovery is cancelled
     * first so the refresh loop cannot restart the service during the connect.
     */
    @SuppressLint("MissingPermission")
    private fun connectToPeer(device: WifiP2pDevice) {
        if (connecting) {
            appendLog("忽略重复连接请求：${device.deviceName}")
            return
        }
        if (!isKnownPeer(device.deviceAddress)) {
            appendLog("忽略非本应用接收端：${device.deviceName} / ${device.deviceAddress}")
            updateScanHint("该设备不是本应用接收端，请连接接收页显示的设备名。")
            showToast("不是本应用接收端")
            return
        }
        if (device.status == WifiP2pDevice.FAILED) {
            appendLog("忽略异常状态设备：${device.deviceName}, status=${device.status}")
            updateScanHint("当前设备状态异常，请重新搜索后再点击可用设备。")
            showToast("设备状态异常，请重新搜索")
            return
        }
        cancelWifiDirectDiscovery()
        connecting = true
        connected = false
        connectionMode = ConnectionMode.ANDROID_DIRECT
        groupOwnerHost = null
        refreshActionButtons()
        updateDeviceSummary()
        appendLog("发起连接：${device.deviceName}")
        appendLog("连接参数：address=${device.deviceAddress}, status=${device.status}")
        updateScanHint("正在连接 ${device.deviceName}，请保持两台手机停留在快传页面。")
        showLoadingDialog("正在连接 ${device.deviceName}…")
        // The name given to the center is the service-discovery name if there is one, then the
        // system device name, and otherwise null.
        wifiDirectCenter.connectToDevice(device, friendlyPeerNames[device.deviceAddress] ?: device.deviceName.takeIf { !it.isNullOrBlank() })
    }

    /**
     * Needs a non-blank host. A port of zero or less falls back to 1995. Clearing the QR state
     * keeps later failures from retrying old QR hosts.
     */
    private fun connectToCrossPlatformDevice(device: FastShareDeviceItem) {
        if (connecting) {
            appendLog("忽略重复连接请求：${device.name}")
            return
        }
        val host = device.hostAddress
        if (host.isNullOrBlank()) {
            appendLog("忽略地址为空的跨平台设备：${device.name}")
            updateScanHint("设备地址不可用，请重新搜索。")
            showToast("设备地址不可用，请重新搜索")
            return
        }
        cancelWifiDirectDiscovery()
        FastShareNsdService.stop()
        connecting = true
        connected = false
        connectionMode = ConnectionMode.CROSS_PLATFORM
        groupOwnerHost = null
        qrPayload = null
        qrPayloadAddressIndex = 0
        refreshActionButtons()
        updateDeviceSummary()
        appendLog("发起跨平台连接：${device.name} / ${device.address}")
        updateScanHint("正在连接 ${device.name}，请保持两台手机停留在快传页面。")
        showLoadingDialog("正在连接 ${device.name}…")
        wifiDirectCenter.connectToHostNamed(
            this,
            cacheDir,
            wifiDirectListener,
            host,
            device.port.takeIf { it > 0 } ?: 1995,
            device.name
        )
    }

    /**
     * A blank or null address is never known. Otherwise the address must have come through service
     * discovery, by name or by device.
     */
    internal fun isKnownPeer(address: String?): Boolean {
        return !address.isNullOrBlank() &&
            (friendlyPeerNames.containsKey(address) || serviceDiscoveredDevices.containsKey(address))
    }

    /**
     * True once any receiver has been confirmed by service discovery; it is used to prefer Wi-Fi
     * Direct over LAN entries.
     */
    private fun hasAnyDiscoveredPeers(): Boolean {
        return friendlyPeerNames.isNotEmpty() || serviceDiscoveredDevices.isNotEmpty()
    }

    /**
     * A device counts as valid only if it has a non-blank address, since every map here is keyed
     * by address.
     */
    internal fun WifiP2pDevice.isValid(): Boolean {
        val address = deviceAddress ?: return false
        return address.isNotBlank()
    }

    /**
     * Leaves discovering, the timers and the QR state untouched. Callers follow it with
     * showDiscoveringState, which arms the timers.
     */
    private fun resetSession() {
        connecting = false
        connected = false
        connectionMode = ConnectionMode.NONE
        groupOwnerHost = null
        connectionInfo = null
        peerDevices.clear()
        friendlyPeerNames.clear()
        serviceDiscoveredDevices.clear()
        crossPlatformDevices.clear()
        androidReceiverAddresses.clear()
        rebuildDeviceList()
        refreshActionButtons()
    }

    /**
     * Runs the action at once on the main thread; otherwise it posts through runOnUiThread, so the
     * effect may land after the caller returns. crossinline is needed because the lambda can be
     * passed on to runOnUiThread.
     */
    private inline fun onMain(crossinline action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            runOnUiThread { action() }
        }
    }

    /**
     * Besides removing all three timers, it stops NSD and UDP discovery while keeping their
     * results, and clears discovering, so later callbacks see the search as over.
     */
    internal fun cancelWifiDirectDiscovery() {
        mainHandler.removeCallbacks(scanWindowRunnable)
        mainHandler.removeCallbacks(peerRefreshRunnable)
        mainHandler.removeCallbacks(lanFallbackRunnable)
        stopAndroidReceiverDiscovery(removeAndroidResults = false)
        discovering = false
        refreshActionButtons()
        updateDeviceSummary()
    }

    private fun allPermissionGranted(): Boolean {
        return requiredPermissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }
    }

    /**
     * Either the GPS or the network provider counts as enabled. A missing service or a thrown
     * exception counts as disabled.
     */
    private fun isLocationEnabled(): Boolean {
        val locationManager = getSystemService(LOCATION_SERVICE) as? LocationManager ?: return false
        return try {
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        } catch (_: Exception) {
            false
        }
    }

    // Lower rank sorts first: connected, available, invited, failed, unavailable.
    internal fun statusRank(status: Int): Int {
        return when (status) {
            WifiP2pDevice.CONNECTED -> 0
            WifiP2pDevice.AVAILABLE -> 1
            WifiP2pDevice.INVITED -> 2
            WifiP2pDevice.FAILED -> 3
            WifiP2pDevice.UNAVAILABLE -> 4
            else -> 5
        }
    }

    /**
     * Builds the list in this order: the current connection from the center; then Wi-Fi Direct
     * receivers known by address, sorted by status rank, name and address; then LAN entries.
     * distinctBy id keeps the first item, so the connected peer wins over its scanned duplicate.
     */
    internal fun rebuildDeviceList() {
        val connectedPeer = WifiDirectConnectionCenter.connectedPeerSnapshot
        // True only when nothing is connected or pending here or in the center. In that case,
        // receivers still showing as connected or invited are marked as disconnected.
        val clearSnapshot = connectedPeer == null &&
            connectionMode == ConnectionMode.NONE &&
            !connected &&
            !connecting

        val androidReceivers = mutableListOf<FastShareDeviceItem>()
        connectedPeer?.let { bridgedPeriConnectedPeerToDeviceItem(it) }?.let(androidReceivers::add)
        val androidDevices = (friendlyPeerNames.keys + serviceDiscoveredDevices.keys)
            .filter { it.isNotBlank() }
            .distinct()
            .mapNotNull { address ->
                val wifiDevice = peerDevices[address] ?: serviceDiscoveredDevices[address]
                wifiDevice?.let {
                    FastShareDeviceItem.createFromP2pDeviceNamed(it, friendlyPeerNames[address])
                        .let { item -> withDisconnectedStatus(item, clearSnapshot) }
                }
            }.sortedWith(
                compareBy<FastShareDeviceItem> { statusRank(it.wifiP2pDevice?.status ?: WifiP2pDevice.UNAVAILABLE) }
                    .thenBy { it.name }
                    .thenBy { it.address }
            )
        androidReceivers.addAll(androidDevices)
        androidReceivers.addAll(
            crossPlatformDevices.values.sortedWith(
                compareBy<FastShareDeviceItem> { it.wifiP2pDevice?.status ?: WifiP2pDevice.UNAVAILABLE }
                    .thenBy { it.name }
            )
        )

        // The lists are built on the calling thread, but devices is swapped on the main thread so
        // the adapter never sees it half-filled.
        onMain {
            devices.clear()
            devices.addAll(androidReceivers.distinctBy { it.id })
            adapter.notifyDataSetChanged()
            updateDeviceSummary()
        }
    }

    /**
     * Example: after a disconnect, a receiver whose last status was CONNECTED keeps its row but is
     * disabled and offers a new search.
     */
    private fun withDisconnectedStatus(device: FastShareDeviceItem, clearSnapshot: Boolean): FastShareDeviceItem {
        if (!clearSnapshot) return device
        val status = device.wifiP2pDevice?.status
        if (status != WifiP2pDevice.CONNECTED && status != WifiP2pDevice.INVITED) return device
        return device.copy(
            detail = "连接已断开",
            actionText = "重新搜索",
            enabled = false,
            isCurrentConnection = false
        )
    }

    /**
     * A cross-platform peer needs a host: the snapshot's host address, or else the part of address
     * before a colon; with neither, it gets no row. An Android peer without a stored device gets a
     * new WifiP2pDevice marked CONNECTED, so it ranks first.
     */
    private fun bridgedPeriConnectedPeerToDeviceItem(peer: WifiDirectConnectionCenter.ConnectedPeerSnapshot): FastShareDeviceItem? {
        if (peer.isCrossPlatform) {
            val host = peer.hostAddress
                ?: peer.address.substringBefore(":").takeIf { it.isNotBlank() }
                ?: return null
            return FastShareDeviceItem.createCurrentReceiver(
                peer.name,
                host,
                peer.port.takeIf { it > 0 } ?: 1995
            )
        }
        val device = peer.wifiP2pDevice ?: WifiP2pDevice().apply {
            deviceName = peer.name
            deviceAddress = peer.address
            status = WifiP2pDevice.CONNECTED
        }
        return FastShareDeviceItem.createFromP2pConnection(device, peer.name)
    }

    /**
     * The progress bar shows only while discovering with nothing pending. Example counts: 0 items
     * while discovering reads as searching; 2 items while discovering adds the count; a current
     * connection while not discovering reads as connected.
     */
    internal fun updateDeviceSummary(emptyMessage: String? = null) {
        onMain {
            val count = devices.size
            pbDeviceSearch.visibility = if (discovering && !connecting && !connected) {
                View.VISIBLE
            } else {
                View.GONE
            }
            tvDeviceCount.text = when {
                count == 0 && discovering -> "搜索中"
                devices.any { it.isCurrentConnection } && !discovering -> "已连接 · $count 台"
                count > 0 && discovering -> "搜索中 · $count 台"
                else -> "$count 台设备"
            }
            tvEmptyState.visibility = if (count == 0) View.VISIBLE else View.GONE
            if (count == 0) {
                // A message passed by the caller wins; without one, the default string resource is
                // shown.
                tvEmptyState.text = emptyMessage ?: getString(R.string.fastshare_scan_empty)
            }
        }
    }

    /**
     * Disconnect stays enabled while a group is formed even if connected is false, as when this
     * side became group owner. Discover is disabled during a search or a connect.
     */
    internal fun refreshActionButtons() {
        onMain {
            btnChooseFile.isEnabled = connected
            btnDisconnect.isEnabled = connected || connecting || connectionInfo?.groupFormed == true
            btnDirectDiscover.isEnabled = !(discovering || connecting)
        }
    }

    internal fun updateScanHint(message: String) {
        onMain {
            tvScanHint.text = message
        }
    }

    /**
     * Blank messages and an immediate repeat of the last message are dropped. The oldest lines are
     * removed first, so at most eight are shown.
     */
    internal fun appendLog(message: String) {
        if (message.isBlank()) return
        onMain {
            if (logs.lastOrNull() == message) return@onMain
            Logger.log("[Sender] $message")
            while (logs.size >= 8) logs.removeAt(0)
            logs.add(message)
            tvLog.text = logs.joinToString("\n\n")
        }
    }

    /**
     * Writes each scanned peer only to Logger, not to the on-screen log.
     */
    internal fun logPeers(peers: List<WifiP2pDevice>) {
        if (peers.isEmpty()) return
        peers.forEachIndexed { index, device ->
            Logger.log("[Sender] peer[$index] name=${device.deviceName}, address=${device.deviceAddress}, status=${device.status}")
        }
    }

    /**
     * Logs the scanned peers that are not known receivers, to explain why a visible device is
     * missing from the list.
     */
    internal fun logFilteredPeers(rawDevices: Collection<WifiP2pDevice>) {
        val filtered = rawDevices.filterNot { isKnownPeer(it.deviceAddress) }
        if (filtered.isEmpty()) return
        Logger.log("[Sender] filtered non-fastshare peers count=${filtered.size}")
        filtered.forEachIndexed { index, device ->
            Logger.log("[Sender] filtered[$index] name=${device.deviceName}, address=${device.deviceAddress}, status=${device.status}")
        }
    }

    internal fun getReasonText(reasonCode: Int): String = WifiDirectService.describeReason(reasonCode)

    /**
     * Timings: the scan window closes after 20 s, the peer refresh repeats every 3 s, and the LAN
     * fallback starts 6 s into a scan that has found no receiver.
     */
    companion object {
        const val TAG = "FileSenderWifiDirect"
        const val SCAN_WINDOW_MS = 20_000L
        const val REFRESH_INTERVAL_MS = 3_000L
        const val LAN_FALLBACK_DELAY_MS = 6_000L
    }
}
