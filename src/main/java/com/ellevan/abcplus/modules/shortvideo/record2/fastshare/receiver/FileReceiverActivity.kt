/*
 * Runs the receiving end of a fast-share transfer. It starts either a Wi-Fi Direct session through
 * connectionCenter.startSession or a LAN/hotspot receiver through startNamedSession, then turns
 * wifiDirectListener callbacks into five booleans (connecting, groupFormed, groupOwner,
 * dataChannelConnected, localHotspotMode) and the status, hint and log texts. Button presses go
 * through startReceiving, which checks for a hotspot, Wi-Fi Direct availability and permissions
 * before calling createGroup or startHotspotReceiver. A QR card for iPhone senders is only built
 * once hasActiveConnection is true. Marker events from the view model wait in pendingMarkerEvent
 * until the window has focus, then appear as a dialog; the listener is attached in onCreate and
 * detached in onDestroy.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.receiver

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import android.os.Bundle
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.ellevan.abcplus.R
import com.ellevan.abcplus.base.AppApplication
import com.ellevan.abcplus.modules.shortvideo.record2.ble.RecordTimeHelper
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.BaseActivity
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.Logger
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareDeviceName
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNetworkEnvironment
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareQrPayload
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareTransferCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.MarkerRecordTransferProtocol
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectConnectionCenter
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectService
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.WifiDirectServiceListener
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.FormatUtil
import com.ellevan.abcplus.utils.permission.AppPermissionManager
import java.io.File
import kotlinx.coroutines.launch

class FileReceiverActivity : BaseActivity() {

    companion object {
        const val TAG = "FileReceiverWifiDirect"
    }

    /**
     * Shared by the permission launcher and hasAllPermissions, so the request and the check always
     * cover the same list.
     */
    internal val requiredPermissions = AppPermissionManager.fastSharePermissions()

    /**
     * Registered as a field initializer, which meets the Activity Result rule that launchers be
     * registered before the activity reaches STARTED.
     */
    internal val permissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val allGranted = result.values.all { it } && hasAllPermissions()
            if (allGranted) {
                // createGroup repeats the hotspot check itself, so a hotspot turned on while the
                // permission dialog was open still takes the LAN path.
                createGroup()
            } else {
                // Dropping the pending QR request means a later successful creation will not pop
                // the QR card unasked.
                showQrWhenPrepared = false
                statusView.text = "未创建连接\n请先授予权限"
                updateHintText("缺少权限，无法创建接收连接。")
                showToast("请先授予快传所需权限")
            }
        }

    /**
     * Every view is looked up lazily, so none of them may be touched before setContentView in
     * onCreate; an earlier lookup would find nothing.
     */
    private val logView: TextView by lazy { findViewById(R.id.tvLog) }
    internal val statusView: TextView by lazy { findViewById(R.id.tvReceiverStatus) }
    private val hintView: TextView by lazy { findViewById(R.id.tvReceiverHint) }
    private val deviceNameView: TextView by lazy { findViewById(R.id.tvReceiverDeviceName) }
    internal val progressView: TextView by lazy { findViewById(R.id.tvReceiveProgress) }
    private val createGroupButton: Button by lazy { findViewById(R.id.btnCreateGroup) }
    private val removeGroupButton: Button by lazy { findViewById(R.id.btnRemoveGroup) }
    private val iphoneQrButton: Button by lazy { findViewById(R.id.btnShowQrForIphone) }
    internal val qrConnectCard: LinearLayout by lazy { findViewById(R.id.llQrConnectCard) }
    internal val qrImageView: ImageView by lazy { findViewById(R.id.ivQrConnect) }
    internal val qrAddressView: TextView by lazy { findViewById(R.id.tvQrAddress) }

    /**
     * ViewModelProvider keeps the same FileReceiverViewModel across configuration changes of this
     * activity.
     */
    internal val receiverViewModel: FileReceiverViewModel by lazy {
        ViewModelProvider(this).get(FileReceiverViewModel::class.java)
    }

    private val connectionCenter: WifiDirectConnectionCenter
        get() = WifiDirectConnectionCenter

    /**
     * connecting guards createGroup against repeat clicks. groupFormed means a receiving channel
     * exists in either mode. groupOwner is the P2P owner role. dataChannelConnected is set by
     * onStarted. localHotspotMode selects the LAN path.
     */
    internal var connecting = false
    internal var groupFormed = false
    internal var groupOwner = false
    internal var dataChannelConnected = false
    internal var localHotspotMode = false
    /**
     * While true, the iPhone button is hidden and updateIphoneButtonVisibility leaves the QR card
     * alone.
     */
    private var qrShowing = false
    /**
     * Set when the iPhone button is pressed before a channel exists; showQrIfPending consumes it
     * once onConnectionInfo or onIdle reports readiness.
     */
    internal var showQrWhenPrepared = false
    /**
     * Assumed true until onEnabledChanged reports otherwise; when false, startReceiving goes
     * straight to the LAN receiver.
     */
    internal var wifiDirectEnabled = true

    /**
     * Filled from the platform's own P2P device in onSelfDevice, with null fields turned into
     * empty strings.
     */
    internal var deviceName: String = ""
    internal var deviceAddress: String = ""
    /**
     * Cache for getLocalDeviceName; blank means not yet built.
     */
    private var localDeviceName: String = ""
    /**
     * Record key of the event behind the last dialog shown; the "去查看" button reads it when
     * clicked.
     */
    internal var pendingMarkerId: String? = null
    /**
     * At most one queued event; a newer emission overwrites one not yet shown.
     */
    internal var pendingMarkerEvent: MarkerRecordTransferProtocol.ReceivedMarkerGroupEvent? = null
    private var currentDialog: Dialog? = null
    /**
     * Holds at most the last 8 distinct log entries shown in logView.
     */
    private val logLines = mutableListOf<String>()

    override fun onSetup() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_receiver)
        applyStatusBarPadding(findViewById<View>(R.id.ll_root_container))

        supportActionBar?.title = getString(R.string.mul_devices)
        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }

        bindClickListeners()
        observeEvents()
        // The global center calls back into wifiDirectListener from here until onDestroy detaches
        // it.
        WifiDirectConnectionCenter.attachListener(wifiDirectListener)

        statusView.text = "未创建连接\n点击创建连接开始接收"
        progressView.text = getString(R.string.fastshare_receive_progress_idle)
        updateAddressTextView()
        updateHintText("先点击“创建连接”，安卓发送端使用搜索设备连接。对方是 iPhone 时再生成二维码。")
        setQrCardVisible(false)
        updateIphoneButtonVisibility()

        // Runs after the idle texts above so that a session still running in the global centers
        // overwrites them.
        restoreConnectionState()
    }

    private fun bindClickListeners() {
        createGroupButton.setOnClickListener { startReceiving() }
        removeGroupButton.setOnClickListener { resetConnection() }
        // With a channel already up the card shows at once; otherwise the request is remembered
        // and the card appears when the channel becomes ready.
        iphoneQrButton.setOnClickListener {
            if (hasActiveConnection()) {
                showQrConnectCard()
            } else {
                showQrWhenPrepared = true
                startReceiving()
            }
        }
    }

    /**
     * Rebuilds the flags from global state when the screen is reopened. Example: isConnected true
     * is restored as owner plus connected. If isConnected is false but the socket is ready, it is
     * restored as a waiting hotspot receiver. If only a transfer is running, texts change but the
     * flags stay false, so the receiveStatus collector then updates the view only for the
     * completion status.
     */
    private fun restoreConnectionState() {
        localHotspotMode = WifiDirectConnectionCenter.isSocketReady
        if (WifiDirectConnectionCenter.isConnected) {
            // Same call onStarted makes when the data channel opens, so a restored session matches
            // a fresh one.
            RecordTimeHelper.setCameraRoleFlag(this, true)
            connecting = false
            groupFormed = true
            groupOwner = true
            dataChannelConnected = true
            statusView.text = if (FastShareTransferCenter.isReceiving.value) {
                "正在接收文件\n可返回后台继续传输"
            } else {
                "连接已建立\n等待文件传输"
            }
            progressView.text = FastShareTransferCenter.receiveStatus.value
            updateAddressTextView()
            updateHintText("已恢复当前连接，发送端选择文件后会自动接收。")
            updateIphoneButtonVisibility()
            appendLog("恢复全局数据通道连接")
        } else if (localHotspotMode) {
            connecting = false
            groupFormed = true
            groupOwner = false
            dataChannelConnected = false
            statusView.text = "热点接收通道已创建\n等待发送端连接"
            updateAddressTextView()
            updateHintText("局域网接收端仍在运行，让发送端连接同一 Wi-Fi 或热点后搜索设备。")
            updateIphoneButtonVisibility()
            appendLog("恢复热点局域网接收通道")
        } else if (FastShareTransferCenter.isReceiving.value) {
            statusView.text = "正在接收文件\n可返回后台继续传输"
            progressView.text = FastShareTransferCenter.receiveStatus.value
            updateHintText("文件正在后台接收，完成后会自动保存。")
        }
    }

    /**
     * The collectors live in lifecycleScope, so they keep running while the activity is in the
     * background and stop only on destroy.
     */
    private fun observeEvents() {
        lifecycleScope.launch {
            launch {
                // If the window lacks focus, the event stays pending until onResume or
                // onWindowFocusChanged retries.
                receiverViewModel.pendingMarkerEvents.collect { event ->
                    pendingMarkerEvent = event
                    showPendingMarkerDialog()
                }
            }

            launch {
                FastShareTransferCenter.receiveStatus.collect { status ->
                    if (groupFormed || dataChannelConnected || status == "接收完成") {
                        progressView.text = status
                        // Priority is an active transfer, then a connected sender, then hotspot
                        // waiting, then generic waiting.
                        statusView.text = if (FastShareTransferCenter.isReceiving.value) {
                            buildString {
                                append("正在接收文件")
                                append("\n可返回后台继续传输")
                            }
                        } else if (dataChannelConnected) {
                            "连接已建立\n等待文件传输"
                        } else if (localHotspotMode) {
                            "热点接收通道已创建\n等待发送端连接"
                        } else {
                            "接收通道已创建\n等待发送端连接"
                        }
                        updateHintText("接收状态：$status")
                    }
                }
            }

            launch {
                // A newly saved file replaces the "正在保存文件" text that onFileReceived set.
                FastShareTransferCenter.receiveLatestSavedFile.collect { saved ->
                    if (saved != null) {
                        statusView.text = "连接已建立\n等待文件传输"
                    }
                }
            }
            launch {
                // The emitted value is ignored; each emission only re-applies button and card
                // visibility.
                RecordTimeHelper.hasHeadsetSource.collect { _ ->
                    updateIphoneButtonVisibility()
                }
            }
            launch {
                FastShareTransferCenter.isReceiving.collect { receiving ->
                    if (receiving) {
                        statusView.text = "正在接收文件\n可返回后台继续传输"
                    }
                }
            }
        }
    }

    /**
     * The name is computed on the calling thread; only the view write is moved to the main thread.
     */
    internal fun updateAddressTextView() {
        val text = getLocalDeviceName()
        runOnMainThread {
            deviceNameView.text = text
        }
    }

    internal fun updateHintText(text: String) {
        runOnMainThread {
            hintView.text = text
        }
    }

    /**
     * The card is kept only when qrShowing is true and a connection is active; this method can
     * hide the card but never shows it.
     */
    internal fun updateIphoneButtonVisibility() {
        runOnMainThread {
            iphoneQrButton.visibility = if (qrShowing) View.GONE else View.VISIBLE
            if (!hasActiveConnection() || !qrShowing) {
                setQrCardVisible(false)
            }
        }
    }

    private fun hasAllPermissions(): Boolean {
        return requiredPermissions.all { perm ->
            ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * The blank check runs on the caller's thread, while the duplicate check and the list edits
     * run on the main thread, so they never race. Only an entry equal to the immediately previous
     * one is skipped. Example: with 8 entries, the loop drops the oldest and the new one makes 8
     * again.
     */
    internal fun appendLog(text: String) {
        if (text.isBlank()) return
        runOnMainThread {
            if (logLines.lastOrNull() == text) return@runOnMainThread
            Logger.log("[Receiver] $text")

            while (logLines.size >= 8) {
                logLines.removeAt(0)
            }
            logLines.add(text)
            logView.text = logLines.joinToString(separator = "\n\n")
        }
    }

    /**
     * Each callback goes through runOnMainThread, so flags and views are touched only on the main
     * thread whatever thread delivers it.
     */
    private val wifiDirectListener = object : WifiDirectServiceListener() {
        override fun onEnabledChanged(enabled: Boolean) {
            runOnMainThread {
                wifiDirectEnabled = enabled
                appendLog("Wi-Fi Direct 状态变化：enabled=$enabled")
                // A live hotspot or LAN mode makes a disabled Wi-Fi Direct harmless, because
                // startReceiving then takes the LAN path.
                val hotspotActive = FastShareNetworkEnvironment.findHotspotInterface(this@FileReceiverActivity) != null
                if (localHotspotMode || hotspotActive) {
                    updateHintText("热点局域网可用，创建连接后发送端连接本机热点并搜索设备。")
                } else if (!enabled) {
                    statusView.text = "未创建连接\n请先打开 Wi-Fi"
                    updateHintText("当前设备未开启 Wi-Fi，无法创建快传连接。")
                } else {
                    updateHintText("点击“创建连接”后，等待安卓发送端搜索到你。对方是 iPhone 时再生成二维码。")
                }
            }
        }

        override fun onPeersFound(devices: Collection<WifiP2pDevice>) {
            runOnMainThread {
                if (devices.isNotEmpty()) {
                    // Only logged; an empty peer list produces nothing.
                    appendLog("附近已有 ${devices.size} 台设备可互联")
                }
            }
        }

        override fun onConnectionInfo(info: WifiP2pInfo) {
            runOnMainThread {
                appendLog("连接信息：formed=${info.groupFormed}, owner=${info.isGroupOwner}, ip=${info.groupOwnerAddress?.hostAddress}")
                connecting = false
                // groupFormed only latches on here. An info update reporting no group does not
                // clear it; only createGroup, resetConnection, startHotspotReceiver and the
                // failure branch of onError reset it.
                groupFormed = info.groupFormed || groupFormed
                // Unlike groupFormed, the owner role is recomputed on every update. Example: an
                // update with groupFormed=false clears groupOwner but leaves an earlier
                // groupFormed=true.
                groupOwner = info.groupFormed && info.isGroupOwner
                // A connected data channel takes precedence over the group-ready texts.
                if (dataChannelConnected) {
                    statusView.text = "连接已建立\n等待文件传输"
                    updateHintText("发送端已连接，选择文件后会自动开始接收。")
                    updateIphoneButtonVisibility()
                } else if (groupFormed) {
                    statusView.text = "接收通道已创建\n等待发送端连接"
                    updateAddressTextView()
                    updateHintText("接收端已就绪。安卓发送端请搜索设备：${getLocalDeviceName()}；如果对方是 iPhone，点击“对方是 iPhone”生成二维码。")
                    updateIphoneButtonVisibility()
                    showQrIfPending()
                }
            }
        }

        // Treated as the data channel opening. If no group or owner role was recorded first, the
        // receiver is switched to LAN mode so that later texts and onFinished use the hotspot
        // wording.
        override fun onStarted() {
            runOnMainThread {
                if (!groupFormed && !groupOwner) {
                    localHotspotMode = true
                    groupFormed = true
                    connecting = false
                    appendLog("Wi-Fi Direct 尚未就绪，已通过局域网建立数据通道")
                }
                RecordTimeHelper.setCameraRoleFlag(this@FileReceiverActivity, true)
                dataChannelConnected = true
                appendLog("全局数据通道已连接，录像页可复用")
                statusView.text = "连接已建立\n等待文件传输"
                updateHintText("发送端已连接，选择文件后会自动开始接收。")
                updateIphoneButtonVisibility()
            }
        }

        override fun onStatus(message: String, active: Boolean) {
            runOnMainThread {
                appendLog(message)
                // The active flag is not used; the message goes to the hint with its "Wi-Fi
                // Direct：" prefix removed.
                updateHintText(message.replace("Wi-Fi Direct：", ""))
            }
        }

        override fun onFailure(message: String, reason: Int) {
            runOnMainThread {
                // The first failure in Wi-Fi Direct mode falls back to the LAN receiver. Because
                // startHotspotReceiver sets localHotspotMode, a second failure lands in the reset
                // branch instead of looping.
                if (!localHotspotMode && !dataChannelConnected) {
                    appendLog("Wi-Fi Direct 建组失败，自动切换热点局域网模式：$message (code=$reason)")
                    startHotspotReceiver("Wi-Fi Direct 建组失败")
                } else {
                    connecting = false
                    groupFormed = false
                    groupOwner = false
                    dataChannelConnected = false
                    showQrWhenPrepared = false
                    appendLog("$message (code=$reason)")
                    statusView.text = "创建失败\n请重试"
                    updateHintText("创建连接失败，请点击“重置连接”后再重试。")
                    resetQrState()
                    showToast("创建连接失败：${getReasonText(reason)}")
                }
            }
        }

        override fun onSelfDevice(device: WifiP2pDevice) {
            runOnMainThread {
                // The platform device fields can be null, hence orEmpty.
                deviceName = device.deviceName.orEmpty()
                deviceAddress = device.deviceAddress.orEmpty()
                appendLog("系统原始 P2P 名称：${device.deviceName} / ${device.deviceAddress}")
                updateAddressTextView()
                // The search hint is only shown before any channel exists, so it does not
                // overwrite the ready or connected hints.
                if (!groupFormed && !groupOwner) {
                    updateHintText("创建连接后，让安卓发送端搜索：${getLocalDeviceName()}。")
                }
            }
        }

        // Only the status text changes here; progressView is driven by the receiveStatus
        // collector.
        override fun onFileStart(fileName: String, totalBytes: Long) {
            runOnMainThread {
                statusView.text = "正在接收文件\n可返回后台继续传输"
                appendLog("开始接收：$fileName，大小=${FormatUtil.formatCompactSize(totalBytes)}")
            }
        }

        override fun onFileProgress(fileName: String, bytesReceived: Long, totalBytes: Long) {
            runOnMainThread {
                statusView.text = "正在接收文件\n可返回后台继续传输"
            }
        }

        // The "saving" text set here is later replaced by the receiveLatestSavedFile collector.
        override fun onFileReceived(file: File) {
            runOnMainThread {
                appendLog("收到文件：${file.name}，大小=${FormatUtil.formatCompactSize(file.length())}")
                statusView.text = "正在保存文件\n请稍候"
            }
        }

        // groupFormed is kept, so a disconnected sender leaves the receiver waiting. Example: in
        // LAN mode the hotspot waiting text comes back and the QR state is kept. Only a receiver
        // that never formed a channel drops back to idle and clears the QR card.
        override fun onFinished() {
            runOnMainThread {
                groupOwner = false
                dataChannelConnected = false
                if (groupFormed) {
                    appendLog("连接已断开，保持接收端等待状态")
                    statusView.text = if (localHotspotMode) "热点接收通道已创建\n等待发送端连接" else "接收通道已创建\n等待发送端连接"
                    updateHintText(
                        if (localHotspotMode) {
                            "局域网接收端仍在等待，发送端可重新搜索连接。"
                        } else {
                            "接收端已就绪，等待发送端重新连接。"
                        }
                    )
                    updateIphoneButtonVisibility()
                } else {
                    appendLog("连接已断开")
                    statusView.text = "未创建连接\n点击创建连接开始接收"
                    updateHintText("点击“创建连接”开始准备接收通道。")
                    resetQrState()
                }
            }
        }

        override fun onIdle() {
            runOnMainThread {
                connecting = false
                // Marks the receiver ready in both modes; a sender is not yet connected, so
                // dataChannelConnected stays false.
                groupFormed = true
                groupOwner = false
                dataChannelConnected = false
                appendLog("接收连接创建成功")
                statusView.text = if (localHotspotMode) "热点接收通道已创建\n等待发送端连接" else "接收通道已创建\n等待发送端连接"
                updateAddressTextView()
                updateHintText(
                    if (localHotspotMode) {
                        "接收端已就绪。让发送端连接同一 Wi-Fi 或本机热点，然后搜索：${getLocalDeviceName()}。"
                    } else {
                        "接收端已就绪。安卓发送端请搜索设备：${getLocalDeviceName()}；如果对方是 iPhone，点击“对方是 iPhone”生成二维码。"
                    }
                )
                updateIphoneButtonVisibility()
                showQrIfPending()
            }
        }

        // The array passed in is ignored; requiredPermissions is requested instead, and the
        // launcher callback then calls createGroup.
        override fun onPermissionsRequired(permissions: Array<String>) {
            runOnMainThread {
                permissionLauncher.launch(requiredPermissions)
            }
        }
    }

    /**
     * Checks run in a fixed order: a hotspot interface, then Wi-Fi Direct disabled, then missing
     * permissions, then createGroup. The first two go to the LAN receiver without any permission
     * check here.
     */
    private fun startReceiving() {
        appendLog("开始准备接收通道")
        statusView.text = "正在创建连接\n请稍候"
        val hotspot = FastShareNetworkEnvironment.findHotspotInterface(this)
        if (hotspot != null) {
            appendLog("检测到热点接口：${hotspot.name} / ${hotspot.address}")
            startHotspotReceiver("检测到手机热点")
            return
        }
        if (!wifiDirectEnabled) {
            startHotspotReceiver("Wi-Fi Direct 不可用")
            return
        }
        if (!hasAllPermissions()) {
            statusView.text = "未创建连接\n请先授予权限"
            permissionLauncher.launch(requiredPermissions)
            return
        }
        createGroup()
    }

    /**
     * Callers reach this only after hasAllPermissions passed, either in startReceiving or in the
     * launcher callback.
     */
    @SuppressLint("MissingPermission")
    private fun createGroup() {
        val hotspot = FastShareNetworkEnvironment.findHotspotInterface(this)
        if (hotspot != null) {
            appendLog("创建前检测到热点接口：${hotspot.name} / ${hotspot.address}")
            startHotspotReceiver("检测到手机热点")
            return
        }
        // Only this path checks the in-flight guard; the hotspot branch above returns before it.
        if (connecting) {
            appendLog("正在创建连接，忽略重复点击")
            return
        }
        connecting = true
        // All flags and the view model are cleared before the session starts, so callbacks from an
        // older session's state cannot leave stale readiness behind.
        groupFormed = false
        groupOwner = false
        dataChannelConnected = false
        localHotspotMode = false
        receiverViewModel.reset()
        statusView.text = "正在创建连接\n请稍候"
        updateHintText("正在清理旧连接并创建新的接收连接。")
        resetQrState()

        appendLog("开始创建接收通道：wifiP2pEnabled=$wifiDirectEnabled")
        // The session gets the app's private files directory as saveDir and asks for a data
        // channel; results come back through wifiDirectListener.
        connectionCenter.startSession(
            activity = this@FileReceiverActivity,
            saveDir = filesDir,
            listener = wifiDirectListener,
            openDataChannel = true,
            displayName = getLocalDeviceName()
        )
    }

    /**
     * Flags are cleared before disconnect, so an onFinished triggered by it sees groupFormed false
     * and takes its not-created branch.
     */
    private fun resetConnection() {
        appendLog("手动重置接收连接")
        connecting = false
        groupFormed = false
        groupOwner = false
        dataChannelConnected = false
        localHotspotMode = false
        showQrWhenPrepared = false
        receiverViewModel.reset()
        statusView.text = "正在重置连接\n请稍候"
        updateHintText("正在清理当前 Wi-Fi Direct 状态。")
        resetQrState()
        connectionCenter.disconnect(this@FileReceiverActivity)
        statusView.text = "已重置\n点击创建连接开始接收"
        updateHintText("连接已重置。现在点击“创建连接”重新开始接收。")
    }

    private fun getDefaultDeviceName(): String = FastShareDeviceName.defaultDeviceName()

    /**
     * buildLocalDeviceName always returns a non-blank value, so the name is built once per
     * activity instance and does not follow a later login.
     */
    internal fun getLocalDeviceName(): String {
        if (localDeviceName.isBlank()) {
            localDeviceName = buildLocalDeviceName()
        }
        return localDeviceName
    }

    // 优先使用登录用户名，其次系统设备名，均拼接默认设备名后缀，最长 32 个字符
    private fun buildLocalDeviceName(): String {
        val suffix = getDefaultDeviceName()
        AppApplication.currentAuth()?.user?.name
            ?.trim()
            ?.takeIf { it.isNotBlank() }
            ?.let { userName ->
                val normalized = userName.replace("\\s+".toRegex(), "")
                return sanitizeDeviceName(normalized + suffix)
                    .take(32)
                    .ifBlank { suffix.ifBlank { "Android" } }
            }

        // A failing settings read becomes null and falls through to the suffix alone; names
        // starting with "Android_" are skipped the same way.
        val systemName = runCatching {
            Settings.Global.getString(contentResolver, "device_name")
        }.getOrNull()
            ?.trim()
            ?.takeIf { it.isNotBlank() && !it.startsWith("Android_", ignoreCase = true) }
        if (systemName != null) {
            // The suffix is not appended a second time when the sanitized system name already
            // contains it, compared case-insensitively.
            val systemPrefix = sanitizeDeviceName(systemName)
                .let { prefix -> if (prefix.contains(suffix, ignoreCase = true) || suffix.isBlank()) prefix else sanitizeDeviceName(prefix + suffix) }

            return systemPrefix.take(32).ifBlank {
                suffix.ifBlank { "Android" }
            }
        }

        return suffix.take(32).ifBlank { "Android" }
    }

    private fun sanitizeDeviceName(name: String): String = FastShareDeviceName.sanitizeDeviceName(name)

    /**
     * True in hotspot mode too, since startHotspotReceiver paths set groupFormed through onIdle or
     * onStarted.
     */
    private fun hasActiveConnection(): Boolean {
        return groupFormed || groupOwner || dataChannelConnected
    }

    /**
     * Hiding also drops the bitmap and address text. Showing rebuilds the payload each time, so
     * the QR code reflects the current addresses.
     */
    private fun setQrCardVisible(show: Boolean) {
        runOnMainThread {
            if (!show) {
                qrConnectCard.visibility = View.GONE
                qrImageView.setImageDrawable(null)
                qrAddressView.text = ""
                return@runOnMainThread
            }
            val payload = FastShareQrPayload.buildPayload(this@FileReceiverActivity)
            val content = payload.first
            val addresses = payload.second
            // The QR code is encoded synchronously on the main thread at 168dp.
            val bitmap: Bitmap = QRCodeEncoder.syncEncodeQRCode(content, BGAQRCodeUtil.dp2px(this@FileReceiverActivity, 168f), Color.BLACK)
            qrImageView.setImageBitmap(bitmap)
            qrAddressView.text = addresses.joinToString(" / ")
            qrConnectCard.visibility = View.VISIBLE
            appendLog("扫码连接二维码已生成：${addresses.joinToString()}")
        }
    }

    /**
     * Returns early, leaving the event queued, when there is no event, no window focus, the
     * activity is finishing or destroyed, or another dialog is up. The event is cleared before
     * building, so each one is shown once.
     */
    internal fun showPendingMarkerDialog() {
        val event = pendingMarkerEvent ?: return
        // Focus is missing while another window covers this one; onWindowFocusChanged retries once
        // it returns.
        if (!hasWindowFocus() || isFinishing || isDestroyed) return
        if (currentDialog?.isShowing == true) return
        pendingMarkerEvent = null

        pendingMarkerId = event.recordKey
        val dialog = Dialog(this)
        val container = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(20))
            background = createRoundedBackground(Color.WHITE, 22f)
        }

        val check = TextView(this).apply {
            text = "✓"
            textSize = 24f
            setTextColor(Color.WHITE)
            gravity = Gravity.CENTER
            background = createRoundedBackground(Color.rgb(61, 116, 245), 24f)
        }
        container.addView(
            check,
            LinearLayout.LayoutParams(dpToPx(48), dpToPx(48))
        )

        val title = TextView(this).apply {
            text = "打点数据已收到"
            textSize = 20f
            setTextColor(Color.rgb(28, 35, 48))
            gravity = Gravity.CENTER
            setTypeface(typeface, android.graphics.Typeface.BOLD)
        }
        container.addView(
            title,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpToPx(16)
            }
        )

        val desc = TextView(this).apply {
            text = "${event.markerCount} 条记录已保存，可直接查看。"
            textSize = 14f
            setTextColor(Color.rgb(104, 115, 132))
            gravity = Gravity.CENTER
        }
        container.addView(
            desc,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpToPx(8)
            }
        )

        val actionRow = LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        val laterButton = createActionButton("稍后", Color.rgb(243, 246, 251), Color.rgb(73, 84, 102)) {
            dialog.dismiss()
        }
        val openButton = createActionButton("去查看", Color.rgb(61, 116, 245), Color.WHITE) {
            dialog.dismiss()
            startActivity(
                Intent(this, ReceivedMarkListActivity::class.java).apply {
                    putExtra(ReceivedMarkListActivity.EXTRA_RECORD_KEY, pendingMarkerId)
                    putExtra(ReceivedMarkListActivity.EXTRA_FROM_TRANSFER_DIRECT, true)
                }
            )
        }
        actionRow.addView(laterButton, LinearLayout.LayoutParams(0, dpToPx(46), 1f))
        actionRow.addView(openButton, LinearLayout.LayoutParams(0, dpToPx(46), 1f).apply {
            marginStart = dpToPx(12)
        })
        container.addView(
            actionRow,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dpToPx(22)
            }
        )

        dialog.setContentView(container)
        dialog.setCanceledOnTouchOutside(true)
        // Clearing currentDialog on dismiss lets the next queued event pass the isShowing guard.
        dialog.setOnDismissListener {
            currentDialog = null
        }
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        dialog.show()
        // Width is applied after show(). Example: on a 1080px screen at density 3 it becomes 1080
        // - 120 = 960px.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setDimAmount(0.46f)
            setLayout(resources.displayMetrics.widthPixels - dpToPx(40), WindowManager.LayoutParams.WRAP_CONTENT)
        }
        currentDialog = dialog
    }

    /**
     * Shared by both dialog buttons; each gets a bold centered label and a 12dp rounded
     * background.
     */
    private fun createActionButton(
        text: String,
        bgColor: Int,
        textColor: Int,
        onClick: () -> Unit
    ): TextView {
        return TextView(this).apply {
            this.text = text
            textSize = 15f
            setTextColor(textColor)
            gravity = Gravity.CENTER
            setTypeface(typeface, android.graphics.Typeface.BOLD)
            background = createRoundedBackground(bgColor, 12f)
            setOnClickListener { onClick() }
        }
    }

    /**
     * Converts the radius from dp. Example: 22dp at density 2.75 gives 60.5px.
     */
    private fun createRoundedBackground(color: Int, radiusDp: Float): GradientDrawable {
        return GradientDrawable().apply {
            setColor(color)
            cornerRadius = radiusDp * resources.displayMetrics.density
        }
    }

    /**
     * Adding 0.5 before truncation rounds to the nearest pixel. Example: 46dp at density 2.625 is
     * 120.75, plus 0.5 gives 121.
     */
    private fun dpToPx(value: Int): Int {
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    /**
     * On the main thread the action runs inline, so nested calls such as appendLog inside a
     * listener callback keep their order; other threads post through runOnUiThread.
     */
    private fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            runOnUiThread { action() }
        }
    }

    /**
     * Dismissing avoids leaking the dialog window. Detaching stops callbacks into this instance;
     * nothing here ends the session, which restoreConnectionState can pick up later.
     */
    override fun onDestroy() {
        currentDialog?.dismiss()
        currentDialog = null
        WifiDirectConnectionCenter.detachListener(wifiDirectListener)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Focus may not yet be granted at onResume; onWindowFocusChanged covers that case.
        showPendingMarkerDialog()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            showPendingMarkerDialog()
        }
    }

    internal fun getReasonText(reasonCode: Int): String {
        return WifiDirectService.describeReason(reasonCode)
    }

    /**
     * Unlike createGroup, this uses startNamedSession without a data-channel flag. groupFormed
     * stays false until onIdle or onStarted reports in.
     */
    internal fun startHotspotReceiver(reason: String) {
        // connecting blocks a parallel createGroup while the LAN receiver starts.
        // localHotspotMode switches onError to its failure branch.
        connecting = true
        groupFormed = false
        groupOwner = false
        dataChannelConnected = false
        localHotspotMode = true
        receiverViewModel.reset()
        statusView.text = "正在创建热点接收通道\n请稍候"
        updateHintText("正在启动局域网接收服务。")
        resetQrState()
        appendLog("启动热点局域网接收模式：$reason")
        connectionCenter.startNamedSession(
            activity = this,
            saveDir = filesDir,
            listener = wifiDirectListener,
            displayName = getLocalDeviceName()
        )
    }

    /**
     * With qrShowing false, updateIphoneButtonVisibility shows the button and hides the card.
     */
    internal fun resetQrState() {
        qrShowing = false
        updateIphoneButtonVisibility()
    }

    /**
     * The request is cleared before showing, so it fires at most once per press.
     */
    internal fun showQrIfPending() {
        if (showQrWhenPrepared && hasActiveConnection()) {
            showQrWhenPrepared = false
            showQrConnectCard()
        }
    }

    private fun showQrConnectCard() {
        // qrShowing is set first, so the visibility update hides the button and keeps the card
        // that setQrCardVisible then fills.
        qrShowing = true
        updateIphoneButtonVisibility()
        setQrCardVisible(true)
        updateHintText("请让 iPhone 扫描二维码连接。安卓手机之间请使用发送端“搜索设备”。")
    }
}
