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
}
