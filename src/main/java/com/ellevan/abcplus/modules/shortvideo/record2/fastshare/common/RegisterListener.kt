/*
 * Logs the outcome of publishing the fast-share NSD service. Registration success and failure are
 * also passed to LoggerBridge, while unregistration results go only to Logcat. No callback retries
 * or changes any state.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

internal class RegisterListener : NsdManager.RegistrationListener {
    override fun onRegistrationFailed(info: NsdServiceInfo, errorCode: Int) {
        Log.w("FastShareNsdService", "Registration failed code=$errorCode")
        // The failure is only logged. Nothing here retries registration or tells a discovery
        // listener.
        FastShareNsdService.LoggerBridge.log("NSD 发布失败：$errorCode")
    }

    override fun onServiceRegistered(info: NsdServiceInfo) {
        Log.d("FastShareNsdService", "Service registered: ${info.serviceName} port=${info.port}")
        FastShareNsdService.LoggerBridge.log("NSD 已发布：${info.serviceName}:${info.port}")
    }

    override fun onServiceUnregistered(info: NsdServiceInfo) {
        Log.d("FastShareNsdService", "Service unregistered: ${info.serviceName}")
    }

    override fun onUnregistrationFailed(info: NsdServiceInfo, errorCode: Int) {
        Log.w("FastShareNsdService", "Unregistration failed code=$errorCode")
    }
}
