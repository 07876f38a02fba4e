package com.valvimex.velnoria.utils.netReceiver.enums

/**
 * The kind of network the device is on, as NetworkMonitorManager reports it.
 */
enum class NetworkState {
    NONE,
    WIFI,
    CELLULAR,
    VPN
}
