/*
 * Holds string keys for stored values such as tab selection, scan results, user accounts and VPN
 * parameters; the two functions return the same strings as the vpnInitParamKey and
 * pingAllNetParamKey properties.
 */
package app.notify

object SdpStorageKeys {
    /**
     * Only this key is const, so only it can appear in annotations or be inlined at compile time.
     */
    const val selectedDefaultTabKey: String = "selectedDefaultTab"

    val scanResultKey: String = "scanResult"

    val activeUserAccountKey: String = "activeUserAccout"

    val activeUserCountKey: String = "activeUserCount"

    val vpnInitParamKey: String = "vpnInitParam"

    val vpnChooseKey: String = "vpnChooseKey"

    val vpnChooseModeKey: String = "vpnChooseModeKey"

    val pingAllNetParamKey: String = "pingAllNetParam"

    val saveUserManualSdpKey: String = "saveUserManulSdp"

    fun vpnInitParamKey(): String = vpnInitParamKey

    fun pingAllNetConfigKey(): String = pingAllNetParamKey
}
