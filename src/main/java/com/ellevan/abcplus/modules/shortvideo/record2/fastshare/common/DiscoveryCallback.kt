/*
 * Turns Android NSD discovery callbacks into DeviceDiscoveryListener calls, handing each listener
 * call to FastShareNsdService.runOnMain. A found service is not reported straight away: it is
 * filtered and then passed to startResolve, so devices reach the listener only after resolving. On
 * a start or stop failure, the error is reported and discovery is stopped.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNsdService.DeviceDiscoveryListener

internal class DiscoveryCallback(
    private val listener: DeviceDiscoveryListener,
    private val manager: NsdManager
) : NsdManager.DiscoveryListener {
    override fun onDiscoveryStarted(serviceType: String) {
        Log.d("FastShareNsdService", "Discovery started: $serviceType")
        FastShareNsdService.runOnMain {
            listener.onDiscoveryStarted()
        }
    }

    override fun onDiscoveryStopped(serviceType: String) {
        FastShareNsdService.runOnMain {
            listener.onDiscoveryStopped()
        }
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        // Services of other types and services with blank names are dropped before resolving, so
        // they never use a resolve slot.
        if (!FastShareNsdService.isSupportedType(serviceInfo.serviceType)) return
        if (serviceInfo.serviceName.isBlank()) return
        FastShareNsdService.startResolve(manager, serviceInfo, listener)
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        FastShareNsdService.runOnMain {
            // Only the service name is known here, so the listener must match lost devices by the
            // name it got in onDeviceFound.
            listener.onDeviceLost(serviceInfo.serviceName)
        }
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        FastShareNsdService.runOnMain {
            listener.onDiscoveryError("跨平台设备搜索失败", errorCode)
        }
        // stopDiscovery is called directly on the callback thread rather than through runOnMain,
        // so it is not ordered after the listener's error callback.
        FastShareNsdService.stopDiscovery()
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
        FastShareNsdService.runOnMain {
            listener.onDiscoveryError("跨平台设备搜索停止失败", errorCode)
        }
        FastShareNsdService.stopDiscovery()
    }
}
