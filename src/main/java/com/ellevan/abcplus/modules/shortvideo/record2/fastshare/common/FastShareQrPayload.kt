/*
 * Builds the JSON text shown in the fast-share QR code, along with the local IPv4 hosts a peer may
 * connect to. Hosts are gathered in a linked set, in this order: the WifiManager address, then
 * IPv4 addresses from Wi-Fi-like interfaces, then a fixed fallback address. Duplicates collapse
 * and the first-seen order is kept.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface
import org.json.JSONArray
import org.json.JSONObject

object FastShareQrPayload {
    fun buildPayload(context: Context, port: Int = 1995): Pair<String, List<String>> {
        val hosts = collectLocalHosts(context)
        val payload = JSONObject()
            .put("app", "abcamera")
            .put("type", "fastshare")
            .put("platform", "android")
            .put("name", "ABC-Android-${FastShareDeviceName.deviceName()}")
            .put("port", port)
            .put("hosts", JSONArray(hosts))
        // collectLocalHosts always adds the fallback, so the list is never empty and "host" is
        // always written, set to the first entry.
        hosts.firstOrNull()?.let { payload.put("host", it) }
        return payload.toString() to hosts
    }

    fun collectLocalHosts(context: Context): List<String> {
        val hosts = linkedSetOf<String>()
        getWifiIpAddress(context)?.let { hosts.add(it) }

        try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            while (interfaces.hasMoreElements()) {
                val netInterface = interfaces.nextElement()
                // Interfaces that are down, loopback, or not named like Wi-Fi are skipped. Only
                // IPv4, non-loopback addresses with a non-blank text form are kept.
                if (!netInterface.isUp || netInterface.isLoopback || !isWifiInterface(netInterface.name)) continue
                val addresses = netInterface.inetAddresses
                while (addresses.hasMoreElements()) {
                    val address = addresses.nextElement()
                    val ip = address.hostAddress
                    if (address is Inet4Address && !address.isLoopbackAddress && !ip.isNullOrBlank()) {
                        hosts.add(ip)
                    }
                }
            }
        } catch (e: Exception) {
        }

        hosts.add("192.168.49.1")
        return hosts.toList()
    }

    /**
     * Names are matched as follows: "wlan0" and "WLAN1" match the case-insensitive regex, but a
     * bare "wlan" does not. "p2p0" must be exact. Prefixes "p2p-", "ap" and "swlan" are
     * case-sensitive. A null or blank name is rejected.
     */
    fun isWifiInterface(name: String?): Boolean {
        if (name.isNullOrBlank()) return false
        return name.matches(Regex("wlan\\d+", RegexOption.IGNORE_CASE)) ||
            name == "p2p0" ||
            name.startsWith("p2p-") ||
            name.startsWith("ap") ||
            name.startsWith("swlan")
    }

    fun getWifiIpAddress(context: Context): String? = try {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        @Suppress("DEPRECATION")
        val ip = wifiManager?.connectionInfo?.ipAddress ?: 0
        if (ip == 0) null else listOf(
            ip and 0xff,
            ip shr 8 and 0xff,
            ip shr 16 and 0xff,
            ip shr 24 and 0xff
        ).joinToString(".")
    } catch (e: Exception) {
        null
    }
}
