/*
 * Decides whether a string denotes an IPv6 address by resolving it with InetAddress and checking
 * whether the result is an Inet6Address. Empty input and any resolution error both give false and
 * are logged.
 */
package app.vpn.util

import android.util.Log
import app.format.AppLogger
import app.format.SdkConfigHolder
import java.net.Inet6Address
import java.net.InetAddress

object Ipv6Utils {
    val logger = SdkConfigHolder.instance()
    private val TAG = "CheckIp6Utils"
    fun isIpv6Address(ipValue: String): Boolean {
        if (ipValue.length == 0) {
            Log.d(
                TAG,
                "checkCurrentIpv6: ipvalue is null and can not check whether is supported  ipv6,return false"
            )
            AppLogger.log(
                logger,
                TAG,
                "checkCurrentIpv6 method,origin url is empty,the processor is blockde,return false"
            )
            return false
        }
        try {
            Log.d(
                TAG,
                "checkCurrentIpv6: return true supported either is not supported IPV6 ,value=" + (InetAddress.getByName(
                    ipValue
                ) is Inet6Address)
            )
            return InetAddress.getByName(ipValue) is Inet6Address
        } catch (e: Exception) {
            AppLogger.log(
                logger,
                TAG,
                "checkCurrentIpv6 method catch exception ,cause=" + e.cause.toString() + ",msg=" + e.message
            )
            return false
        }
    }
}
