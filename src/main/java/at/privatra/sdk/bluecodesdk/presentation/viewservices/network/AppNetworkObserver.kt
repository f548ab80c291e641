/*
 * Builds a JSON connectivity report from the active network's capabilities on every call, with
 * nothing cached between calls.
 */
package at.privatra.sdk.bluecodesdk.presentation.viewservices.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import at.privatra.sdk.bluecodesdk.rust.dtos.NetworkConnectedDto
import at.privatra.sdk.bluecodesdk.rust.extenstions.toJson

/** Tells the bridge how the device is connected. */
class AppNetworkObserver(private val context: Context) {
    fun getNetworkConnectedDto(): String {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // Null when there is no active network or the system service is missing. Both cases report
        // as not connected.
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork)
        val type = when {
            capabilities == null -> "none"
            // Wi-Fi is checked before cellular, so a network with both transports reports wifi.
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            else -> "other"
        }
        // Connected means only that the active network has capabilities, not that it can reach the
        // internet. For example, none gives false, and any other type gives true.
        return NetworkConnectedDto(capabilities != null, type).toJson()
    }
}
