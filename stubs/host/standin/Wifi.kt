/*
 * The host's part of the phone's Wi-Fi (Robolectric's WifiManager): the networks in range, and a
 * join: the phone's connection info and the network-state broadcast, as the system sends them
 * once it has joined a network, or a refused join. The start runner and the tests do the joins.
 */
package standin

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowScanResult
import org.robolectric.shadows.ShadowWifiInfo

object Wifi {
    const val HOTSPOT = "OGAWATECH-WIFI"
    const val ROUTER = "Home-WiFi"

    private val app get() = RuntimeEnvironment.getApplication()
    private val wifi get() = app.getSystemService(WifiManager::class.java)

    /** The device's hotspot and the home router in range; the phone is on the router. */
    fun around() {
        shadowOf(wifi).setScanResults(listOf(
            ShadowScanResult.newInstance(ROUTER, "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -50, 2412),
            ShadowScanResult.newInstance(HOTSPOT, "a0:b1:c2:d3:e4:f5", "[ESS]", -40, 2437)))
        join(ROUTER)
    }

    fun join(ssid: String) {
        on(ssid)
        val network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network))
    }

    /** A join the network refuses (a wrong password): the supplicant's authentication error. */
    fun refuse(ssid: String) {
        on(ssid)
        app.sendBroadcast(Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING))
    }

    private fun on(ssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("\"$ssid\"")
        shadowOf(wifi).setConnectionInfo(info)
    }

    /** The network the phone last asked to join, or null. */
    fun requested(): String? = shadowOf(wifi).lastEnabledNetwork?.let { shadowOf(wifi).getWifiConfiguration(it.first)?.SSID?.trim('"') }
}
