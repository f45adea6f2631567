/*
 * Runs one Wi-Fi Direct host session: it gets a WifiP2pManager channel, registers its broadcast
 * receiver, publishes and discovers a friendly device name over DNS-SD, and prepares the radio
 * either as the owner of a new group or as a peer that waits for negotiation. All state lives in a
 * HostSession that the caller passes in. initHostSession must run first. registerReceiver should
 * follow, so that the frequency lookup has a context. releaseHostSession ends the session. Group
 * work runs as chains of asynchronous ActionListener callbacks, each step starting the next;
 * groupCreating keeps chains from overlapping, and released makes late callbacks return without
 * effect.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.net.wifi.WifiManager
import android.net.wifi.p2p.WifiP2pConfig
import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pManager
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceInfo
import android.net.wifi.p2p.nsd.WifiP2pDnsSdServiceRequest
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.DirectActionListener
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.DirectBroadcastReceiver
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.Logger

import java.util.UUID

internal object WifiDirectSessionManager {
    /**
     * Mutable holder for one host's state. initHostSession sets manager, channel and receiver
     * together, and releaseHostSession clears them together. receiverContext and registered record
     * whether the receiver is registered, and with which context. groupCreating is true while a
     * group-preparation chain is running. released is set on release and checked by every
     * asynchronous callback, so work that finishes afterwards is dropped.
     */
    class HostSession(
        var manager: WifiP2pManager? = null,
        var channel: WifiP2pManager.Channel? = null,
        var receiver: BroadcastReceiver? = null,
        var receiverContext: Context? = null,
        var registered: Boolean = false,
        var groupCreating: Boolean = false,
        var released: Boolean = false
    )

    /**
     * Outcome of a group-preparation chain. The reason is a WifiP2pManager code from the platform,
     * or WifiP2pManager.ERROR when the session is unusable or every fallback has failed.
     */
    interface GroupPrepareCallback {
        fun onSuccess()
        fun onFailure(reason: Int)
    }

    /**
     * Ways to create a new group, which startFreshGroup tries in the order STA_FREQUENCY (only
     * when eligible), FIVE_GHZ, AUTO, LEGACY. Only LEGACY creates the group without a
     * WifiP2pConfig.
     */
    enum class FreshGroupMode {
        STA_FREQUENCY,
        FIVE_GHZ,
        AUTO,
        LEGACY
    }

    /**
     * Extra removeGroup attempts allowed after a BUSY reply, so there are at most four attempts in
     * total.
     */
    const val MAX_BUSY_RETRIES = 3
    /**
     * Wait before each BUSY retry; three retries add 2400 ms in all.
     */
    const val RETRY_DELAY_MS = 800L
    /**
     * Instance name and service type are used both to publish and to request the service, so two
     * devices find each other only while these values match.
     */
    const val SERVICE_INSTANCE_NAME = "goodball_fastshare"
    const val SERVICE_TYPE = "_goodballfs._tcp"
    /**
     * TXT record key that carries the friendly name; a response without a non-blank value under
     * this key is ignored.
     */
    const val FRIENDLY_NAME_KEY = "name"

    /**
     * Returns the given session unchanged when it already has a manager, channel and receiver, so
     * repeated calls do nothing new. Otherwise it fills the session (or a new one) with a new
     * channel on the activity's main looper and a new DirectBroadcastReceiver. It also clears
     * released, so a session emptied by releaseHostSession can be used again. It returns null only
     * when the system has no Wi-Fi P2P service. The receiver is created here but not registered.
     */
    @JvmStatic
    fun initHostSession(
        activity: Activity,
        existing: HostSession?,
        listener: DirectActionListener
    ): HostSession? {
        val session = existing ?: HostSession()
        if (session.manager != null && session.channel != null && session.receiver != null) {
            return session
        }
        // The channel is initialized with the application context, not the activity itself.
        val appContext = activity.applicationContext
        val manager = appContext.getSystemService(Context.WIFI_P2P_SERVICE) as? WifiP2pManager
            ?: return null
        val channel = manager.initialize(appContext, activity.mainLooper, listener)
        session.released = false
        session.manager = manager
        session.channel = channel
        session.receiver = DirectBroadcastReceiver(manager, channel, listener)
        return session
    }

    /**
     * Registers the receiver only once: a second call while registered does nothing, and a session
     * without a receiver is ignored. The context is stored so that unregisterReceiver removes the
     * receiver from that same context and getStaFrequency can reach WifiManager.
     */
    @JvmStatic
    fun registerReceiver(activity: Activity, session: HostSession?) {
        val receiver = session?.receiver ?: return
        if (session.registered) return
        val context = activity.applicationContext
        // From Android 13, a receiver registered at runtime must declare whether it is exported.
        // Marking it not exported limits it to broadcasts from the system and this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, DirectBroadcastReceiver.Companion.getIntentFilter(), Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, DirectBroadcastReceiver.Companion.getIntentFilter())
        }
        session.receiverContext = context
        session.registered = true
        Logger.log("[WifiDirectSession] receiver registered")
    }

    /**
     * Uses the context stored at registration first, then the activity's application context. With
     * neither, it returns and registered stays true. Any exception from unregistering is ignored,
     * and the flags are cleared anyway.
     */
    @JvmStatic
    fun unregisterReceiver(activity: Activity?, session: HostSession?) {
        val receiver = session?.receiver ?: return
        if (!session.registered) return
        val context = session.receiverContext ?: activity?.applicationContext ?: return
        try {
            context.unregisterReceiver(receiver)
        } catch (_: Exception) {
        }
        session.receiverContext = null
        session.registered = false
        Logger.log("[WifiDirectSession] receiver unregistered")
    }

    /**
     * Asks the platform for its current peer list. When the session is missing, uninitialized or
     * released, the callback still runs at once with an empty list, so each call gets exactly one
     * answer. A null list from the platform is also reported as empty.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun requestPeers(session: HostSession?, callback: (Collection<WifiP2pDevice>) -> Unit) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released) {
            callback(emptyList())
            return
        }
        manager.requestPeers(channel) { list ->
            val devices = list?.deviceList ?: emptyList()
            Logger.log("[WifiDirectSession] requestPeers immediate size=${devices.size}")
            callback(devices)
        }
    }

    /**
     * Reports each peer that publishes the friendly-name service, with its name. An unusable
     * session returns without any callback. Existing service requests are cleared first, and the
     * new request is added whether or not clearing succeeds; addFriendlyNameServiceRequest then
     * starts discovery.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun startServiceDiscovery(session: HostSession?, callback: (WifiP2pDevice, String) -> Unit) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released) return
        // The first listener only logs service responses. Names come from the TXT record listener,
        // which calls back once for each response with a non-blank name and does not remove
        // duplicates.
        manager.setDnsSdResponseListeners(
            channel,
            { instanceName, registrationType, device ->
                Logger.log(
                    "[WifiDirectSession] dns service instance=$instanceName type=$registrationType " +
                        "device=${device.deviceName}/${device.deviceAddress}"
                )
            },
            { fullDomainName, txtRecord, device ->
                val name = txtRecord?.get(FRIENDLY_NAME_KEY)?.takeIf { it.isNotBlank() } ?: return@setDnsSdResponseListeners
                Logger.log("[WifiDirectSession] friendly name discovered $name from=${device.deviceName}/${device.deviceAddress}, domain=$fullDomainName")
                callback(device, name)
            }
        )
        // The request covers only this instance name and service type, so other DNS-SD services on
        // nearby peers produce no callbacks.
        val request = WifiP2pDnsSdServiceRequest.newInstance(SERVICE_INSTANCE_NAME, SERVICE_TYPE)
        manager.clearServiceRequests(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    addFriendlyNameServiceRequest(manager, channel, request)
                }

                override fun onFailure(code: Int) {
                    Logger.log("[WifiDirectSession] clear service requests failed code=$code")
                    addFriendlyNameServiceRequest(manager, channel, request)
                }
            }
        )
    }

    /**
     * Starts peer discovery under the groupCreating guard. The callback gets ERROR only when the
     * manager or channel is missing. A released session, or one whose chain is already running,
     * returns without any callback.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun discoverPeersForGroup(session: HostSession?, callback: GroupPrepareCallback) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released || session.groupCreating) {
            if (manager == null || channel == null) callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        // The flag is set before the asynchronous call, so a second request that arrives meanwhile
        // is turned away; startDiscovery clears it on every outcome.
        session.groupCreating = true
        Logger.log("[WifiDirectSession] discoverPeers start")
        startDiscovery(session, callback)
    }

    /**
     * Prepares this device to own a new group. The current group is removed first, with BUSY
     * retries, and then startFreshGroup tries the creation modes in turn. On an unusable or busy
     * session, the guard and callbacks behave as in discoverPeersForGroup.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun ensureFreshGroup(session: HostSession?, callback: GroupPrepareCallback) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released || session.groupCreating) {
            if (manager == null || channel == null) callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        session.groupCreating = true
        Logger.log("[WifiDirectSession] ensureFreshReceiverGroup start")
        // Remove any existing group before creating a fresh one.
        removeFreshGroup(session, callback, busyRetryCount = 0)
    }

    /**
     * Prepares this device for a negotiated connection instead of owning a group. The chain
     * removes any group, stops peer discovery and then starts it again. Success is reported once
     * the new discoverPeers call is accepted.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun prepareNegotiatedReceiver(session: HostSession?, callback: GroupPrepareCallback) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released || session.groupCreating) {
            if (manager == null || channel == null) callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        session.groupCreating = true
        Logger.log("[WifiDirectSession] prepareNegotiatedReceiver start")
        removeNegotiationGroup(session, callback, busyRetryCount = 0)
    }

    /**
     * Publishes the name in a DNS-SD TXT record under FRIENDLY_NAME_KEY. All local services on the
     * channel are cleared first, so a later call with a new name replaces the old record when
     * clearing succeeds. The service is still added when clearing fails. A blank name or an
     * unusable session is ignored without notice.
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun publishFriendlyName(session: HostSession?, name: String) {
        val manager = session?.manager
        val channel = session?.channel
        if (session == null || manager == null || channel == null || session.released || name.isBlank()) return
        val serviceInfo = WifiP2pDnsSdServiceInfo.newInstance(
            SERVICE_INSTANCE_NAME,
            SERVICE_TYPE,
            mapOf(FRIENDLY_NAME_KEY to name)
        )
        manager.clearLocalServices(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    addFriendlyNameService(manager, channel, serviceInfo, name)
                }

                override fun onFailure(code: Int) {
                    Logger.log("[WifiDirectSession] clear friendly name service failed code=$code")
                    addFriendlyNameService(manager, channel, serviceInfo, name)
                }
            }
        )
    }

    /**
     * First step of ensureFreshGroup. A pending connection attempt is cancelled without waiting
     * for the result, and then removeGroup runs. A success, and any failure that is not retried,
     * both go on to startFreshGroup.
     */
    @SuppressLint("MissingPermission")
    private fun removeFreshGroup(session: HostSession, callback: GroupPrepareCallback, busyRetryCount: Int) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        try {
            // cancelConnect runs with a null listener, and any exception it throws is caught, so
            // removeGroup still runs.
            manager.cancelConnect(channel, null)
        } catch (_: Exception) {
        }
        manager.removeGroup(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    // This check drops callbacks that arrive after releaseHostSession, which has
                    // already reset groupCreating itself.
                    if (session.released) return
                    Logger.log("[WifiDirectSession] removeGroup success")
                    startFreshGroup(session, callback)
                }

                override fun onFailure(code: Int) {
                    if (session.released) return
                    Logger.log("[WifiDirectSession] removeGroup failure code=$code")
                    // Example: a BUSY reply at counts 0, 1 and 2 schedules retries with counts 1,
                    // 2 and 3. A BUSY reply at count 3 fails this check and goes on to group
                    // creation. Retries are posted to the main looper after RETRY_DELAY_MS.
                    if (code == WifiP2pManager.BUSY && busyRetryCount < MAX_BUSY_RETRIES) {
                        Logger.log("[WifiDirectSession] removeGroup busy, retry ${busyRetryCount + 1}/$MAX_BUSY_RETRIES")
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryRemoveFreshGroup(session, callback, busyRetryCount)
                        }, RETRY_DELAY_MS)
                        return
                    }
                    // Other failures still proceed to group creation.
                    startFreshGroup(session, callback)
                }
            }
        )
    }

    /**
     * The delayed lambda passes the count it was scheduled with, and this call adds one.
     */
    private fun retryRemoveFreshGroup(session: HostSession, callback: GroupPrepareCallback, busyRetryCount: Int) {
        removeFreshGroup(session, callback, busyRetryCount + 1)
    }

    /**
     * Same cancel-then-removeGroup step with BUSY retries as removeFreshGroup. On success, or on a
     * failure that is not retried, it goes on to stopPeerDiscovery instead of creating a group.
     */
    @SuppressLint("MissingPermission")
    private fun removeNegotiationGroup(session: HostSession, callback: GroupPrepareCallback, busyRetryCount: Int) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        try {
            manager.cancelConnect(channel, null)
        } catch (_: Exception) {
        }
        manager.removeGroup(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    if (session.released) return
                    Logger.log("[WifiDirectSession] negotiated removeGroup success")
                    stopPeerDiscovery(session, callback)
                }

                override fun onFailure(code: Int) {
                    if (session.released) return
                    Logger.log("[WifiDirectSession] negotiated removeGroup failure code=$code")
                    if (code == WifiP2pManager.BUSY && busyRetryCount < MAX_BUSY_RETRIES) {
                        Logger.log("[WifiDirectSession] removeGroup busy, retry ${busyRetryCount + 1}/$MAX_BUSY_RETRIES")
                        Handler(Looper.getMainLooper()).postDelayed({
                            retryRemoveNegotiationGroup(session, callback, busyRetryCount)
                        }, RETRY_DELAY_MS)
                        return
                    }
                    stopPeerDiscovery(session, callback)
                }
            }
        )
    }

    /**
     * Adds one to the retry count for the next negotiation removeGroup attempt.
     */
    private fun retryRemoveNegotiationGroup(session: HostSession, callback: GroupPrepareCallback, busyRetryCount: Int) {
        removeNegotiationGroup(session, callback, busyRetryCount + 1)
    }

    /**
     * Last step of discoverPeersForGroup; it clears groupCreating on either outcome before calling
     * back.
     */
    @SuppressLint("MissingPermission")
    private fun startDiscovery(session: HostSession, callback: GroupPrepareCallback) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        manager.discoverPeers(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    if (session.released) return
                    session.groupCreating = false
                    Logger.log("[WifiDirectSession] discoverPeers success")
                    callback.onSuccess()
                }

                override fun onFailure(code: Int) {
                    if (session.released) return
                    session.groupCreating = false
                    Logger.log("[WifiDirectSession] discoverPeers failure code=$code")
                    // A BUSY reply is treated as success. A peer list request is made, its result
                    // is thrown away, and the caller goes on as if discovery had started.
                    if (code == WifiP2pManager.BUSY) {
                        requestPeers(session) { }
                        callback.onSuccess()
                        return
                    }
                    callback.onFailure(code)
                }
            }
        )
    }

    /**
     * Last step of prepareNegotiatedReceiver. Unlike startDiscovery, a BUSY reply here reaches the
     * caller as a failure.
     */
    @SuppressLint("MissingPermission")
    private fun startNegotiationDiscovery(session: HostSession, callback: GroupPrepareCallback) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        manager.discoverPeers(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    if (session.released) return
                    session.groupCreating = false
                    Logger.log("[WifiDirectSession] negotiation discoverPeers success")
                    callback.onSuccess()
                }

                override fun onFailure(code: Int) {
                    if (session.released) return
                    session.groupCreating = false
                    Logger.log("[WifiDirectSession] negotiation discoverPeers failure code=$code")
                    callback.onFailure(code)
                }
            }
        )
    }

    /**
     * The result of adding the service is only logged, so callers of publishFriendlyName never
     * learn about a failure.
     */
    @SuppressLint("MissingPermission")
    private fun addFriendlyNameService(
        manager: WifiP2pManager,
        channel: WifiP2pManager.Channel,
        serviceInfo: WifiP2pDnsSdServiceInfo,
        name: String
    ) {
        manager.addLocalService(
            channel,
            serviceInfo,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    Logger.log("[WifiDirectSession] friendly name service registered name=$name")
                }

                override fun onFailure(code: Int) {
                    Logger.log("[WifiDirectSession] friendly name service failed code=$code")
                }
            }
        )
    }

    /**
     * discoverServices starts only after the request is registered. If adding the request fails,
     * discovery is not started, and a log line is the only record.
     */
    @SuppressLint("MissingPermission")
    private fun addFriendlyNameServiceRequest(
        manager: WifiP2pManager,
        channel: WifiP2pManager.Channel,
        request: WifiP2pDnsSdServiceRequest
    ) {
        manager.addServiceRequest(
            channel,
            request,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    manager.discoverServices(
                        channel,
                        object : WifiP2pManager.ActionListener {
                            override fun onSuccess() {
                                Logger.log("[WifiDirectSession] discoverServices success")
                            }

                            override fun onFailure(code: Int) {
                                Logger.log("[WifiDirectSession] discoverServices failed code=$code")
                            }
                        }
                    )
                }

                override fun onFailure(code: Int) {
                    Logger.log("[WifiDirectSession] add service request failed code=$code")
                }
            }
        )
    }

    /**
     * Builds a non-persistent group config from a 32-character token (a UUID without dashes). The
     * network name ends with the token's first 4 characters after the DIRECT- prefix that the
     * platform builder requires. The passphrase is two letters plus the token's first 14
     * characters, 16 in all, so the name and passphrase share 4 characters. Example: a token that
     * starts 0123456789abcdef gives a name ending 0123 and the passphrase GB0123456789abcd. This
     * builder exists only from Android 10, which startFreshGroup checks first.
     */
    private fun buildGroupConfig(token: String, staFrequency: Int, mode: FreshGroupMode): WifiP2pConfig {
        val builder = WifiP2pConfig.Builder()
            .setNetworkName("DIRECT-GB-GoodBall-${token.take(4)}")
            .setPassphrase("GB${token.take(14)}")
            .enablePersistentMode(false)

        when (mode) {
            FreshGroupMode.STA_FREQUENCY ->
                builder.setGroupOperatingFrequency(staFrequency)

            FreshGroupMode.FIVE_GHZ ->
                builder.setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ)

            FreshGroupMode.LEGACY ->
                throw IllegalStateException("Legacy mode does not use an explicit config")

            // AUTO sets neither frequency nor band, so the platform chooses them.
            FreshGroupMode.AUTO -> Unit
        }

        Logger.log(
            "[WifiDirectSession] create fresh temporary group mode=$mode sta=${staFrequency}MHz"
        )
        return builder.build()
    }

    /**
     * Below Android 10, createGroup has no config overload, so only the plain LEGACY call is made,
     * with no fallback. From Android 10, one random token is shared by all attempts, an ordered
     * list of modes is built, and the list is passed to tryFreshGroupModes.
     */
    @SuppressLint("MissingPermission")
    private fun startFreshGroup(session: HostSession, callback: GroupPrepareCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            createGroupWithConfig(session, callback, null, FreshGroupMode.LEGACY)
            return
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        val staFrequency = getStaFrequency(session)
        val modes = mutableListOf<FreshGroupMode>()

        // Example: a station on 5200 MHz gives [STA_FREQUENCY, FIVE_GHZ, AUTO, LEGACY]. At 5500
        // MHz, which is logged as DFS, or at 2437 MHz, or at 0 (no connection or no registered
        // receiver), the list is [FIVE_GHZ, AUTO, LEGACY].
        if (isFiveGhzChannel(staFrequency)) {
            modes += FreshGroupMode.STA_FREQUENCY
        } else if (staFrequency in 5260..5700) {
            Logger.log(
                "[WifiDirectSession] STA uses DFS ${staFrequency}MHz; skip exact P2P frequency"
            )
        }
        modes += FreshGroupMode.FIVE_GHZ
        modes += FreshGroupMode.AUTO
        modes += FreshGroupMode.LEGACY

        tryFreshGroupModes(
            session = session,
            callback = callback,
            token = token,
            staFrequency = staFrequency,
            modes = modes,
            attemptIndex = 0
        )
    }

    /**
     * Makes one createGroup call, using the config overload only on Android 10 and later with a
     * non-null config. Success clears groupCreating and reports success, unless the session was
     * released. With an onFailure hook, both a failure code and a thrown exception (passed as
     * ERROR) go to the hook, and groupCreating stays set so the next attempt stays guarded.
     * Without a hook, the failure ends the chain.
     */
    @SuppressLint("MissingPermission")
    private fun createGroupWithConfig(
        session: HostSession,
        callback: GroupPrepareCallback,
        config: WifiP2pConfig?,
        mode: FreshGroupMode,
        onFailure: ((Int) -> Unit)? = null
    ) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        val listener = object : WifiP2pManager.ActionListener {
            override fun onSuccess() {
                if (session.released) return
                session.groupCreating = false
                Logger.log("[WifiDirectSession] createGroup request accepted mode=$mode")
                callback.onSuccess()
            }

            override fun onFailure(code: Int) {
                if (session.released) return
                if (onFailure != null) {
                    onFailure(code)
                } else {
                    session.groupCreating = false
                    Logger.log(
                        "[WifiDirectSession] createGroup failure mode=$mode code=$code"
                    )
                    callback.onFailure(code)
                }
            }
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && config != null) {
                manager.createGroup(channel, config, listener)
            } else {
                manager.createGroup(channel, listener)
            }
        } catch (error: Exception) {
            if (session.released) return
            Logger.log(
                "[WifiDirectSession] createGroup threw mode=$mode " +
                    "${error.javaClass.simpleName}: ${error.message}"
            )
            if (onFailure != null) {
                onFailure(WifiP2pManager.ERROR)
            } else {
                session.groupCreating = false
                callback.onFailure(WifiP2pManager.ERROR)
            }
        }
    }

    /**
     * Tries modes[attemptIndex]. Each failure, whether in building the config or in creating the
     * group, calls this again with attemptIndex + 1. Going past the end of the list clears
     * groupCreating and reports ERROR, so the last platform code is not passed on. Example: with
     * [FIVE_GHZ, AUTO, LEGACY], at most three createGroup calls are made.
     */
    @SuppressLint("MissingPermission")
    private fun tryFreshGroupModes(
        session: HostSession,
        callback: GroupPrepareCallback,
        token: String,
        staFrequency: Int,
        modes: List<FreshGroupMode>,
        attemptIndex: Int
    ) {
        val mode = modes.getOrNull(attemptIndex)
        if (mode == null) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        val config = if (mode == FreshGroupMode.LEGACY) {
            null
        } else {
            runCatching {
                buildGroupConfig(token, staFrequency, mode)
            }.onFailure { error ->
                Logger.log(
                    "[WifiDirectSession] build group config mode=$mode failed: ${error.message}"
                )
                // runCatching's onFailure is inline, so this return leaves tryFreshGroupModes
                // itself. Once the next attempt has started, this attempt does not also call
                // createGroupWithConfig.
                tryFreshGroupModes(session, callback, token, staFrequency, modes, attemptIndex + 1)
                return
            }.getOrNull()
        }

        createGroupWithConfig(
            session = session,
            callback = callback,
            config = config,
            mode = mode,
            onFailure = { code ->
                Logger.log(
                    "[WifiDirectSession] createGroup mode=$mode failed code=$code, trying fallback"
                )
                tryFreshGroupModes(session, callback, token, staFrequency, modes, attemptIndex + 1)
            }
        )
    }

    /**
     * Returns the frequency of the current Wi-Fi connection in MHz. It returns 0 when the receiver
     * was never registered (no stored context), when WifiManager or the connection info is
     * missing, or when reading it throws; 0 falls in none of the ranges that startFreshGroup
     * checks.
     */
    @SuppressLint("MissingPermission")
    private fun getStaFrequency(session: HostSession): Int {
        val context = session.receiverContext ?: return 0
        val manager = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
            as? WifiManager ?: return 0
        return runCatching {
            manager.connectionInfo?.frequency ?: 0
        }.getOrDefault(0)
    }

    @SuppressLint("MissingPermission")
    private fun stopPeerDiscovery(session: HostSession, callback: GroupPrepareCallback) {
        val manager = session.manager
        val channel = session.channel
        if (manager == null || channel == null || session.released) {
            session.groupCreating = false
            callback.onFailure(WifiP2pManager.ERROR)
            return
        }
        manager.stopPeerDiscovery(
            channel,
            object : WifiP2pManager.ActionListener {
                override fun onSuccess() {
                    if (session.released) return
                    startNegotiationDiscovery(session, callback)
                }

                override fun onFailure(code: Int) {
                    if (session.released) return
                    Logger.log(
                        "[WifiDirectSession] negotiated stopPeerDiscovery failure code=$code"
                    )
                    startNegotiationDiscovery(session, callback)
                }
            }
        )
    }

    /**
     * Only these two ranges count. The range between them is left out here and only logged in
     * startFreshGroup. Example: 5240 is inside, and 5260 is outside.
     */
    private fun isFiveGhzChannel(frequency: Int): Boolean {
        return frequency in 5180..5240 || frequency in 5745..5825
    }

    /**
     * Tears down the session. A null session, or one already released, does nothing. After this,
     * initHostSession can build a new channel for the same session object.
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun releaseHostSession(activity: Activity?, session: HostSession?) {
        if (session == null || session.released) return
        // released is set before anything else, so callbacks still pending from any chain return
        // early; groupCreating is cleared because those chains will no longer clear it.
        session.released = true
        session.groupCreating = false
        // The receiver must be unregistered before the fields are cleared, because
        // unregisterReceiver reads receiver, registered and receiverContext. Each platform call
        // below has a null listener and its own try, so one failure does not skip the rest.
        unregisterReceiver(activity, session)
        val manager = session.manager
        val channel = session.channel
        if (manager != null && channel != null) {
            try { manager.stopPeerDiscovery(channel, null) } catch (_: Exception) {}
            try { manager.clearLocalServices(channel, null) } catch (_: Exception) {}
            try { manager.clearServiceRequests(channel, null) } catch (_: Exception) {}
            try { manager.cancelConnect(channel, null) } catch (_: Exception) {}
            try { manager.removeGroup(channel, null) } catch (_: Exception) {}
            try { channel.close() } catch (_: Exception) {}
        }
        session.receiver = null
        session.receiverContext = null
        session.channel = null
        session.manager = null
        session.registered = false
        Logger.log("[WifiDirectSession] host session released")
    }
}
