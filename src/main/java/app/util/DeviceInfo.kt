package app.util

import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Network facts about the device for the agent registration, heartbeat and log reports.
 */
object DeviceInfo {

    /**
     * The IPv4 address of the first active, non-loopback network interface (Wi-Fi, mobile or
     * VPN), or "" when there is none.
     */
    fun getIpAddress(): String {
        try {
            val interfaces = NetworkInterface.getNetworkInterfaces() ?: return ""
            for (nif in interfaces) {
                if (!nif.isUp || nif.isLoopback) continue
                for (address in nif.inetAddresses) {
                    if (address is Inet4Address && !address.isLoopbackAddress) {
                        return address.hostAddress
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /** Whether the active network is connected (false without a network or the permission to see it). */
    @JvmStatic
    fun isNetworkAvailable(context: android.content.Context): Boolean = try {
        val cm = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        @Suppress("DEPRECATION")
        cm.activeNetworkInfo?.isConnected == true
    } catch (e: Exception) {
        false
    }

    /** When the device was booted, as "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun getBootTimeString(): String {
        val bootMillis = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime()
        return java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(java.util.Date(bootMillis))
    }

    /** The names of the network interfaces that are up and not loopback (e.g. wlan0, rmnet0, tun0). */
    @JvmStatic
    fun getAllNetInterface(): Array<String> = try {
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }.map { it.name }.toTypedArray()
    } catch (e: Exception) {
        emptyArray()
    }
}
