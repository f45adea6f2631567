/*
 * Finds receivers over UDP broadcast. start sends a fixed probe text to the broadcast address and
 * to loopback on DISCOVERY_PORT each cycle, and collects JSON replies holding a name and a port.
 * startAdvertising binds DISCOVERY_PORT on the receiving phone and answers each matching probe
 * with that JSON. Searching and advertising each keep one job and one socket in this object.
 * Starting either one first stops its previous run, and stopping closes the socket so that a
 * blocked receive ends. Listener calls reach the main thread through
 * FastShareNsdService.runOnMain.
 */
package com.ellevan.abcplus.modules.shortvideo.record2.fastshare.common

import android.content.Context
import android.os.Build
import android.util.Log
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Finds receivers on the same Wi-Fi or hotspot over UDP: the sender broadcasts a probe on
 * DISCOVERY_PORT, each receiver answers with its name and the TCP port of its data channel.
 */
object FastShareLanDiscoveryService {
    private const val TAG = "FastShareLanDiscovery"
    const val DISCOVERY_PORT = 19951
    private const val PROBE = "ABC_FASTSHARE_PROBE"

    /**
     * Set from inside the background job once the socket exists, so that stop can close it from
     * the caller's thread and end a blocked receive.
     */
    private var searchJob: Job? = null
    private var searchSocket: DatagramSocket? = null
    private var advertiseJob: Job? = null
    private var advertiseSocket: DatagramSocket? = null

    interface DiscoveryListener {
        fun onStarted()
        fun onDeviceFound(name: String, hostAddress: String, port: Int)
        fun onError(message: String)
    }

    /** Broadcasts a probe every two seconds and reports each receiver that answers, once. */
    fun start(context: Context, listener: DiscoveryListener) {
        // Ends any earlier search first, so only one socket is probing at a time.
        stop()
        searchJob = CoroutineScope(Dispatchers.IO).launch {
            val found = HashSet<String>()
            var ownSocket: DatagramSocket? = null
            try {
                // The two-second timeout bounds each receive, so the loop regularly returns to
                // check cancellation and resend probes.
                val socket = DatagramSocket().apply { broadcast = true; soTimeout = 2000 }
                ownSocket = socket
                searchSocket = socket
                FastShareNsdService.runOnMain { listener.onStarted() }
                val probe = PROBE.toByteArray(Charsets.UTF_8)
                val buffer = ByteArray(1024)
                while (isActive && !socket.isClosed) {
                    // Sending to loopback as well lets a receiver advertising on this same phone
                    // answer.
                    for (target in listOf("255.255.255.255", "127.0.0.1")) {
                        try {
                            socket.send(DatagramPacket(probe, probe.size, InetAddress.getByName(target), DISCOVERY_PORT))
                        } catch (e: Exception) {
                            Log.d(TAG, "probe to $target: ${e.message}")
                        }
                    }
                    // Replies are read for up to two seconds per cycle. A receive timeout ends the
                    // window early, and the outer loop then sends fresh probes.
                    val deadline = System.currentTimeMillis() + 2000
                    while (System.currentTimeMillis() < deadline && !socket.isClosed) {
                        val packet = DatagramPacket(buffer, buffer.size)
                        try {
                            socket.receive(packet)
                        } catch (e: SocketTimeoutException) {
                            break
                        }
                        // A reply that is not valid JSON throws out of both loops and ends the
                        // whole search through the outer catch.
                        val reply = JSONObject(String(packet.data, 0, packet.length, Charsets.UTF_8))
                        val host = packet.address.hostAddress ?: continue
                        val port = reply.optInt("port")
                        val name = reply.optString("name")
                        if (port > 0 && found.add("$host:$port")) {
                            FastShareNsdService.runOnMain { listener.onDeviceFound(name, host, port) }
                        }
                    }
                }
            } catch (e: Exception) {
                // When stop has closed the socket, the resulting exception is expected and is not
                // reported as an error.
                if (ownSocket?.isClosed == false) {
                    FastShareNsdService.runOnMain { listener.onError(e.message ?: e.toString()) }
                }
            } finally {
                ownSocket?.close()
            }
        }
    }

    fun stop() {
        searchJob?.cancel()
        searchJob = null
        searchSocket?.close()
        searchSocket = null
    }

    /** Answers probes with this receiver's name and data port until stopAdvertising. */
    fun startAdvertising(displayName: String?, port: Int) {
        stopAdvertising()
        // A null or blank display name falls back to the phone model.
        val name = displayName?.takeIf { it.isNotBlank() } ?: Build.MODEL
        advertiseJob = CoroutineScope(Dispatchers.IO).launch {
            var ownSocket: DatagramSocket? = null
            try {
                // The socket is created unbound so that reuseAddress can be set before bind. This
                // lets the port be bound again soon after a previous advertiser has closed it.
                val socket = DatagramSocket(null).apply {
                    reuseAddress = true
                    broadcast = true
                    bind(InetSocketAddress(DISCOVERY_PORT))
                }
                ownSocket = socket
                advertiseSocket = socket
                val buffer = ByteArray(256)
                // The reply is built once for the whole run, e.g. {"name":"Phone","port":40000}.
                val reply = JSONObject().put("name", name).put("port", port).toString().toByteArray(Charsets.UTF_8)
                while (isActive && !socket.isClosed) {
                    val packet = DatagramPacket(buffer, buffer.size)
                    socket.receive(packet)
                    // Any packet other than the exact probe text is ignored. The 256-byte buffer
                    // is enough for the short probe.
                    if (String(packet.data, 0, packet.length, Charsets.UTF_8) == PROBE) {
                        socket.send(DatagramPacket(reply, reply.size, packet.socketAddress))
                    }
                }
            } catch (e: Exception) {
                // stopAdvertising closes the socket, which makes receive throw. So this catch is
                // also the normal way out of the loop.
                Log.d(TAG, "advertising stopped: ${e.message}")
            } finally {
                ownSocket?.close()
            }
        }
    }

    fun stopAdvertising() {
        advertiseJob?.cancel()
        advertiseJob = null
        advertiseSocket?.close()
        advertiseSocket = null
    }
}
