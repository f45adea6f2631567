/*
 * Wraps NsdManager for the same receiver search. start begins DNS-SD discovery of SERVICE_TYPE
 * with a DiscoveryCallback. startResolve queues services, and resolveNext lets only one
 * resolveService run at a time. startAdvertising registers this phone under the same type.
 * Discovery and advertising each keep their own manager and listener fields for undoing them
 * later, and the stop methods clear those fields before stopping, so a repeated stop does nothing.
 * runOnMain is shared with the LAN discovery as its way onto the main thread.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.ArrayDeque

/**
 * Finds receivers on the same network through Android's NSD (mDNS) and publishes this phone as one.
 * Found services are resolved one at a time (NsdManager resolves only one at once).
 */
object FastShareNsdService {
    private const val TAG = "FastShareNsdService"
    const val SERVICE_TYPE = "_abcfastshare._tcp."

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val resolveQueue = ArrayDeque<NsdServiceInfo>()
    private var discoveryManager: NsdManager? = null
    private var discoveryCallback: DiscoveryCallback? = null
    private var advertiseManager: NsdManager? = null
    private var registerListener: RegisterListener? = null

    /**
     * Read and set inside the queue lock in resolveNext, so two callers cannot both start a
     * resolve.
     */
    @Volatile
    var isResolving = false

    interface DeviceDiscoveryListener {
        fun onDeviceFound(name: String, hostAddress: String, port: Int)
        fun onDeviceLost(name: String)
        fun onDiscoveryStarted()
        fun onDiscoveryStopped()
        fun onDiscoveryError(message: String, errorCode: Int)
    }

    /** Log lines of publishing, for the share screens' log. */
    object LoggerBridge {
        fun log(message: String) {
            Log.i(TAG, message)
        }
    }

    fun runOnMain(block: () -> Unit) {
        // Runs the block right away when already on the main thread, so calls made there keep
        // their order. From any other thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    fun isSupportedType(serviceType: String?): Boolean =
        serviceType != null && serviceType.trim('.') == SERVICE_TYPE.trim('.')

    fun start(context: Context, listener: DeviceDiscoveryListener) {
        // Stops any earlier discovery first, which also drops its pending resolves.
        stopDiscovery()
        val manager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
        if (manager == null) {
            runOnMain { listener.onDiscoveryError("跨平台设备搜索不可用", -1) }
            return
        }
        val callback = DiscoveryCallback(listener, manager)
        discoveryManager = manager
        discoveryCallback = callback
        try {
            manager.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, callback)
        } catch (e: Exception) {
            // discoveryManager stays set, but with a null callback stopDiscovery skips the
            // stopServiceDiscovery call.
            discoveryCallback = null
            runOnMain { listener.onDiscoveryError("跨平台设备搜索失败", -1) }
        }
    }

    fun startResolve(manager: NsdManager, serviceInfo: NsdServiceInfo, listener: DeviceDiscoveryListener) {
        synchronized(resolveQueue) { resolveQueue.add(serviceInfo) }
        resolveNext(manager, listener)
    }

    fun resolveNext(manager: NsdManager, listener: DeviceDiscoveryListener) {
        val next = synchronized(resolveQueue) {
            // Returns while a resolve is in progress. The queued service waits until resolveNext
            // is called again after that resolve has ended.
            if (isResolving) return
            resolveQueue.poll()?.also { isResolving = true }
        } ?: return
        try {
            @Suppress("DEPRECATION")
            manager.resolveService(next, ResolveNextListener(manager, listener))
        } catch (e: Exception) {
            Log.w(TAG, "resolve error: ${e.message}")
            isResolving = false
            // If the resolve call throws, the flag is released and the next queued service is
            // tried, so one bad entry does not stall the queue.
            resolveNext(manager, listener)
        }
    }

    fun stopDiscovery() {
        val manager = discoveryManager
        val callback = discoveryCallback
        discoveryCallback = null
        // Pending services are dropped and the flag is released, so a later discovery does not
        // inherit a resolve that never finished.
        synchronized(resolveQueue) { resolveQueue.clear() }
        isResolving = false
        if (manager != null && callback != null) {
            try {
                manager.stopServiceDiscovery(callback)
            } catch (e: Exception) {
                Log.w(TAG, "stopDiscovery: ${e.message}")
            }
        }
    }

    fun stop() {
        stopDiscovery()
    }

    /** Publishes this phone as a receiver named "ABC-Android-<model>" on the given port. */
    fun startAdvertising(context: Context, port: Int) {
        stopAdvertising()
        // When NsdManager is unavailable, nothing is registered and no error is reported.
        val manager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager ?: return
        val info = NsdServiceInfo().apply {
            // The name is built from the model, e.g. model "X1" gives "ABC-Android-X1".
            serviceName = "ABC-Android-" + Build.MODEL
            serviceType = SERVICE_TYPE
            setPort(port)
        }
        val listener = RegisterListener()
        try {
            manager.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener)
            // These are stored only after registerService returns, so a registration that threw
            // leaves nothing for stopAdvertising to unregister.
            advertiseManager = manager
            registerListener = listener
        } catch (e: Exception) {
            LoggerBridge.log("NSD 发布失败：${e.message}")
        }
    }

    fun stopAdvertising() {
        val manager = advertiseManager
        val listener = registerListener
        advertiseManager = null
        registerListener = null
        if (manager != null && listener != null) {
            try {
                manager.unregisterService(listener)
            } catch (e: Exception) {
                Log.w(TAG, "stopAdvertising: ${e.message}")
            }
        }
    }
}
