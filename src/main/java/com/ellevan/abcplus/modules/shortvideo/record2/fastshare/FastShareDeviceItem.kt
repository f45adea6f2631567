/*
 * Wraps a share receiver into one row model for a device list, built either from a TCP host and
 * port or from a WifiP2pDevice. The companion factories build every variant. TCP items get the id
 * "tcp:host:port" and P2P items get "p2p:deviceAddress", so every factory gives the same endpoint
 * the same id. Current-connection rows are disabled and flagged with isCurrentConnection, while
 * LAN and cross-platform rows stay enabled. As a data class, equality compares every field,
 * including detail and actionText.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare

import android.net.wifi.p2p.WifiP2pDevice
import com.ellevan.abcplus.modules.shortvideo.record2.fastshare.utils.WifiP2pUtils

/**
 * 设备列表二次封装使用
 */
data class FastShareDeviceItem(
    val id: String,
    val name: String,
    val address: String,
    val detail: String,
    val actionText: String,
    val enabled: Boolean,
    val wifiP2pDevice: WifiP2pDevice? = null,
    val hostAddress: String? = null,
    val port: Int = 0,
    val isCurrentConnection: Boolean = false,
) {
    /**
     * True only when hostAddress is non-null and not whitespace, so items from the P2P factories,
     * which leave it null, are always false.
     */
    val hasHostAddress: Boolean get() = !hostAddress.isNullOrBlank()

    companion object {
        // 创建当前连接设备
        fun createCurrentReceiver(
            name: String,
            hostAddress: String,
            port: Int,
        ): FastShareDeviceItem {
            // A blank name falls back to a fixed label, and enabled false with isCurrentConnection
            // true marks this row as the live receiver.
            return FastShareDeviceItem(
                id = "tcp:$hostAddress:$port",
                name = name.ifBlank { "当前接收端" },
                address = "$hostAddress:$port",
                detail = "当前连接",
                actionText = "已连接",
                enabled = false,
                hostAddress = hostAddress,
                port = port,
                isCurrentConnection = true,
            )
        }

        // 创建局域网连接设备
        fun createLanReceiver(
            name: String,
            hostAddress: String,
            port: Int,
            androidReceiver: Boolean,
        ): FastShareDeviceItem {
            // Uses the same id format as createCurrentReceiver, so a LAN entry and the current
            // receiver at one host and port share an id. The androidReceiver flag only changes the
            // detail text.
            return FastShareDeviceItem(
                id = "tcp:$hostAddress:$port",
                name = name.ifBlank { "局域网接收端" },
                address = "$hostAddress:$port",
                detail = if (androidReceiver) "局域网兼容连接" else "跨平台接收端",
                actionText = "点击连接",
                enabled = true,
                hostAddress = hostAddress,
                port = port,
            )
        }

        // 创建跨平台接收端设备
        fun createCrossPlatformReceiver(
            name: String,
            hostAddress: String,
            port: Int,
        ): FastShareDeviceItem {
            // Matches createLanReceiver called with androidReceiver false in every field except
            // the fallback name.
            return FastShareDeviceItem(
                id = "tcp:$hostAddress:$port",
                name = name.ifBlank { "跨平台接收端" },
                address = "$hostAddress:$port",
                detail = "跨平台接收端",
                actionText = "点击连接",
                enabled = true,
                hostAddress = hostAddress,
                port = port,
            )
        }

        // Passes no display name, so the name comes from deviceName or the placeholder.
        fun createFromP2pDevice(device: WifiP2pDevice): FastShareDeviceItem {
            return createFromP2pDeviceNamed(device, null)
        }

        // 构建WIFI_P2P的设备状态
        fun createFromP2pDeviceNamed(
            device: WifiP2pDevice,
            displayName: String?,
        ): FastShareDeviceItem {
            // A device is tappable only with a non-blank address and a status other than FAILED.
            // For example, an INVITED device with an address is enabled, while a FAILED one is
            // disabled even though it still gets action text.
            val enabled = !device.deviceAddress.isNullOrBlank() && device.status != WifiP2pDevice.FAILED
            // The name prefers a non-blank displayName, then a non-blank deviceName, then a
            // placeholder. The id interpolates deviceAddress directly, so a null address gives
            // "p2p:null", while the address field turns null into an empty string.
            return FastShareDeviceItem(
                id = "p2p:${device.deviceAddress}",
                name = displayName?.takeIf { it.isNotBlank() } ?: device.deviceName?.takeIf { it.isNotBlank() } ?: "未命名设备",
                address = device.deviceAddress.orEmpty(),
                detail = WifiP2pUtils.describeStatus(device.status),
                actionText = when (device.status) {
                    // Any status other than these four, such as UNAVAILABLE, falls through to the
                    // generic action text.
                    WifiP2pDevice.AVAILABLE -> "点击连接"
                    WifiP2pDevice.INVITED -> "等待响应"
                    WifiP2pDevice.CONNECTED -> "已连接"
                    WifiP2pDevice.FAILED -> "重新搜索"
                    else -> "尝试连接"
                },
                enabled = enabled,
                wifiP2pDevice = device,
            )
        }

        // 创建WIFI_P2P的当前连接已建立的设备
        fun createFromP2pConnection(
            device: WifiP2pDevice,
            displayName: String?,
        ): FastShareDeviceItem {
            // Ignores status and always returns a disabled current-connection row, using the same
            // "p2p:" id as the discovery entry for that device.
            return FastShareDeviceItem(
                id = "p2p:${device.deviceAddress}",
                name = displayName?.takeIf { it.isNotBlank() } ?: device.deviceName?.takeIf { it.isNotBlank() } ?: "当前接收端",
                address = device.deviceAddress.orEmpty(),
                detail = "当前连接",
                actionText = "已连接",
                enabled = false,
                wifiP2pDevice = device,
                isCurrentConnection = true,
            )
        }
    }
}
