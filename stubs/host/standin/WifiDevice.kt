/*
 * Stand-in for the Wi-Fi device (a massage chair) seen on its own hotspot: a small TCP server on a
 * free loopback port, speaking the hotspot protocol the app uses. AT+SETWLAN=<ssid>,<password>$
 * (',' '$' '\' escaped with '\') is answered OK, and the device then joins that router and reports
 * to the server (onJoined); AT+GETMAC is answered with its 6 MAC bytes, AT+GETSN with its serial
 * number. It records the credentials it received. The setting superapp.device.ap points the
 * app's socket here (see Stands).
 */
package standin

import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

object WifiDevice {
    const val MAC = "A0B1C2D3E4F5"
    const val SN = "SNW1000000000001"

    private val server = ServerSocket(0, 50, InetAddress.getLoopbackAddress()).also { socket ->
        thread(isDaemon = true) { while (true) socket.accept().let { thread(isDaemon = true) { serve(it) } } }
    }

    val address get() = "127.0.0.1:${server.localPort}"

    /** The router credentials last received. */
    @Volatile var ssid: String? = null
    @Volatile var password: String? = null

    /** Called with the device's MAC once it has joined a router. */
    @Volatile var onJoined: (String) -> Unit = {}

    fun reset() {
        ssid = null
        password = null
    }

    private fun serve(socket: Socket) = socket.use {
        val input = it.getInputStream()
        val out = it.getOutputStream()
        var buffer = ""
        val chunk = ByteArray(256)
        while (true) {
            val n = input.read(chunk)
            if (n < 0) return
            buffer += String(chunk, 0, n, Charsets.ISO_8859_1)
            while (true) {
                val (used, reply) = command(buffer) ?: break
                buffer = buffer.substring(used)
                if (reply.isNotEmpty()) out.write(reply)
            }
        }
    }

    /** The length of the first whole command in the buffer and the reply, or null if none is whole yet. */
    private fun command(buffer: String): Pair<Int, ByteArray>? = when {
        buffer.startsWith("AT+SETWLAN=") -> setWlan(buffer)
        buffer.startsWith("AT+GETMAC") -> 9 to MAC.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        buffer.startsWith("AT+GETSN") -> 8 to SN.toByteArray()
        listOf("AT+SETWLAN=", "AT+GETMAC", "AT+GETSN").any { it.startsWith(buffer) } -> null
        else -> 1 to ByteArray(0)
    }

    private fun setWlan(buffer: String): Pair<Int, ByteArray>? {
        val fields = mutableListOf(ByteArrayOutputStream())
        var i = "AT+SETWLAN=".length
        while (i < buffer.length) {
            when (val c = buffer[i]) {
                '\\' -> if (++i < buffer.length) fields.last().write(buffer[i].code) else return null
                ',' -> fields.add(ByteArrayOutputStream())
                '$' -> {
                    ssid = fields[0].toString(Charsets.UTF_8.name())
                    password = fields.getOrNull(1)?.toString(Charsets.UTF_8.name())
                    onJoined(MAC)
                    return i + 1 to "OK".toByteArray()
                }
                else -> fields.last().write(c.code)
            }
            i++
        }
        return null
    }
}
