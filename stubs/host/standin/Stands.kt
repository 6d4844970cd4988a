/*
 * Starts the stand-ins the app talks to (see README): the server stand-in, and points the app's
 * settings at them; the phone's Bluetooth is on. Used by the start runner and the tests.
 */
package standin

import android.bluetooth.BluetoothAdapter
import standin.server.StubServer

object Stands {
    fun start(): StubServer {
        val server = StubServer.start()
        server.reset()
        // the phone: Bluetooth on
        @Suppress("DEPRECATION", "MissingPermission")
        BluetoothAdapter.getDefaultAdapter().enable()
        return server
    }
}
