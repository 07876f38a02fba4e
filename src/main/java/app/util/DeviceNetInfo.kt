package app.util

import android.content.Context
import java.net.NetworkInterface

/**
 * The device's network identity.
 */
object DeviceNetInfo {
    /** The Wi-Fi interface's MAC address, or Android's fixed placeholder when it is hidden. */
    @JvmStatic
    fun getMacAddress(context: Context?): String {
        val mac = runCatching {
            NetworkInterface.getByName("wlan0")?.hardwareAddress
        }.getOrNull() ?: return "02:00:00:00:00:00"
        return mac.joinToString(":") { String.format("%02X", it) }
    }
}
