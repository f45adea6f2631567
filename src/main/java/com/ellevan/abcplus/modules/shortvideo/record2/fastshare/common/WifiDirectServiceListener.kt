/*
 * Holds the callbacks a WifiDirectService consumer can receive, each defaulting to a no-op, so
 * subclasses override only the events they need. Callers shown here invoke it through a nullable
 * listener, so events are lost when none is attached.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.net.wifi.p2p.WifiP2pDevice
import android.net.wifi.p2p.WifiP2pInfo
import java.io.File
import org.json.JSONObject

open class WifiDirectServiceListener {
    open fun onStarted() = Unit
    /**
     * In the calls shown, active is true for an in-progress state, such as waiting for the system
     * connection, and false when the link is lost or unavailable.
     */
    open fun onStatus(message: String, active: Boolean) = Unit
    open fun onEnabledChanged(enabled: Boolean) = Unit
    open fun onPermissionsRequired(permissions: Array<String>) = Unit
    open fun onFailure(message: String, reason: Int) = Unit
    open fun onSelfDevice(device: WifiP2pDevice) = Unit
    open fun onPeerNamed(device: WifiP2pDevice, name: String) = Unit
    open fun onPeersFound(devices: Collection<WifiP2pDevice>) = Unit
    open fun onConnectionInfo(info: WifiP2pInfo) = Unit
    open fun onFinished() = Unit
    open fun onReset() = Unit
    open fun onIdle() = Unit
    open fun onMessage(json: JSONObject) = Unit
    open fun onFileStart(fileName: String, totalBytes: Long) = Unit
    open fun onFileProgress(fileName: String, bytesReceived: Long, totalBytes: Long) = Unit
    open fun onFileReceived(file: File) = Unit
}
