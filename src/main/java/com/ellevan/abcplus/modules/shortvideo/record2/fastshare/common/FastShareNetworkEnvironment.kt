/*
 * Finds a local IPv4 interface that looks like a device-hosted access point, and reports the IPv4
 * default gateways of current Wi-Fi networks. findHotspotInterface asks ConnectivityManager which
 * interface names belong to Wi-Fi networks, then scans listInterfaces in enumeration order using
 * the isApInterface and isWlanName name tests. No state is held, and system errors become null or
 * empty results instead of exceptions.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections
import java.util.Locale
import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * Discovers an IPv4 hotspot-like interface and the default gateways of Wi-Fi networks.
 */
object FastShareNetworkEnvironment {

    data class HotspotInterface(
        val name: String,
        val address: String,
    )

    /**
     * Returns null when no interface passes. For example, with Wi-Fi client on wlan0 and wlan0
     * then wlan1 listed with private addresses, wlan0 is excluded and wlan1 returned.
     */
    fun findHotspotInterface(context: Context): HotspotInterface? {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        var hasWifiNetwork = false
        /**
         * Exceptions are swallowed, keeping names added before a failure; if Wi-Fi networks exist
         * but none exposes an interface name, the set stays empty and only AP-named interfaces can
         * match.
         */
        val wifiInterfaceNames = buildSet {
            runCatching {
                manager?.allNetworks?.forEach { network ->
                    val caps = manager.getNetworkCapabilities(network)
                    if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true) {
                        hasWifiNetwork = true
                        manager.getLinkProperties(network)?.interfaceName?.let { name ->
                            if (name.isNotBlank()) add(name)
                        }
                    }
                }
            }
        }

        // An AP-named interface wins; otherwise a wlan interface that is not the Wi-Fi client's one.
        return listInterfaces().firstOrNull { iface ->
            isApInterface(iface.name) ||
                (!hasWifiNetwork && isWlanName(iface.name)) ||
                (wifiInterfaceNames.isNotEmpty() && isWlanName(iface.name) && iface.name !in wifiInterfaceNames)
        }
    }

    /**
     * Case-insensitive prefix tests, so any name starting with ap, such as ap0, counts.
     */
    fun isApInterface(name: String): Boolean {
        val lower = name.lowercase(Locale.ROOT)
        return lower.startsWith("ap") ||
            lower.startsWith("softap") ||
            lower.startsWith("swlan") ||
            lower.contains("wlan_ap")
    }

    /**
     * Matches wlan plus digits anywhere in the name, so swlan1 matches but a bare wlan does not.
     */
    fun isWlanName(name: String): Boolean = Regex("wlan\\d+", RegexOption.IGNORE_CASE).containsMatchIn(name)

    /**
     * Each kept interface carries its first site-local IPv4 address (10/8, 172.16/12, 192.168/16);
     * interfaces without one are dropped, and any exception yields an empty list.
     */
    fun listInterfaces(): List<HotspotInterface> = runCatching {
        Collections.list(NetworkInterface.getNetworkInterfaces())
            .filter { networkInterface ->
                networkInterface.isUp &&
                    !networkInterface.isLoopback &&
                    !networkInterface.name.startsWith("p2p", ignoreCase = true) &&
                    !networkInterface.name.startsWith("wifi-aware", ignoreCase = true)
            }
            .mapNotNull { networkInterface ->
                Collections.list(networkInterface.inetAddresses)
                    .filterIsInstance<Inet4Address>()
                    .firstOrNull { it.isSiteLocalAddress && !it.isLoopbackAddress }
                    ?.hostAddress
                    ?.let { address -> HotspotInterface(networkInterface.name, address) }
            }
    }.getOrDefault(emptyList())

    fun wifiDefaultGateways(context: Context): Set<InetAddress> {
        val manager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return emptySet()
        // Unlike findHotspotInterface, a failure partway discards gateways already gathered.
        return runCatching {
            buildSet {
                manager.allNetworks.forEach { network ->
                    val caps = manager.getNetworkCapabilities(network)
                    if (caps?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) return@forEach
                    manager.getLinkProperties(network)
                        ?.routes
                        ?.asSequence()
                        ?.filter { it.isDefaultRoute }
                        ?.mapNotNull { it.gateway }
                        ?.filterIsInstance<Inet4Address>()
                        ?.forEach(::add)
                }
            }
        }.getOrDefault(emptySet())
    }
}
