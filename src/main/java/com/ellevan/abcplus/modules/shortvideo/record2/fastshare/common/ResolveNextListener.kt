/*
 * Handles the result of one NSD resolve, then clears FastShareNsdService.isResolving and calls
 * resolveNext, so services are resolved one after another, each result starting the next.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common.FastShareNsdService.DeviceDiscoveryListener

internal class ResolveNextListener(
    private val manager: NsdManager,
    private val listener: DeviceDiscoveryListener
) : NsdManager.ResolveListener {
    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
        Log.w("FastShareNsdService", "resolve failed name=${serviceInfo.serviceName}, code=$errorCode")
        // Failed resolves are logged and skipped, but the chain still moves on, so one bad service
        // cannot stall the others.
        FastShareNsdService.isResolving = false
        FastShareNsdService.resolveNext(manager, listener)
    }

    override fun onServiceResolved(serviceInfo: NsdServiceInfo) {
        val host = serviceInfo.host?.hostAddress
        val port = serviceInfo.port
        // A device is reported only with a non-blank host address and a positive port. Otherwise
        // it is dropped silently, and the chain still advances below.
        if (host != null && host.isNotBlank() && port > 0) {
            FastShareNsdService.runOnMain {
                listener.onDeviceFound(serviceInfo.serviceName, host, port)
            }
        }
        // The flag is cleared before resolveNext is called, so the next step sees no resolve in
        // progress.
        FastShareNsdService.isResolving = false
        FastShareNsdService.resolveNext(manager, listener)
    }
}
