/*
 * Starts the stand-ins the app talks to (see README): the server stand-in and the Wi-Fi device,
 * and points the app's settings at them; the phone's Bluetooth is on, its Wi-Fi on the home
 * router with the device's hotspot in range. Used by the start runner and the tests.
 */
package standin

import android.bluetooth.BluetoothAdapter
import com.melrirex.supper.basecommon.data.DataManager
import com.tencent.map.geolocation.TencentLocationManager
import standin.server.StubServer

object Stands {
    fun start(): StubServer {
        val server = StubServer.start()
        server.reset()
        // a new app process: no Bluetooth session yet
        DataManager.getInstance().clearBle()
        DataManager.getInstance().serialNumber = ""
        // nor the location consent, which the splash gives
        TencentLocationManager.setUserAgreePrivacy(false)
        // the phone: Bluetooth on
        @Suppress("DEPRECATION", "MissingPermission")
        BluetoothAdapter.getDefaultAdapter().enable()
        // the Wi-Fi device: once it has joined a router it is online for the server
        WifiDevice.reset()
        WifiDevice.onJoined = { mac ->
            server.table("devices").map { it.asJsonObject }.filter { it["mac"].asString.equals(mac, true) }.forEach { it.addProperty("online", true) }
        }
        System.setProperty("superapp.device.ap", WifiDevice.address)
        Wifi.around()
        return server
    }
}
