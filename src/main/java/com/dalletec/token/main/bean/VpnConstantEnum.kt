/*
 * Enumerates VPN mode and state constants, each holding a string in mode.
 */
package com.dalletec.token.main.bean

/**
 * Because mode is a var, reassigning it changes that shared enum constant everywhere.
 */
enum class VpnConstantEnum(var mode: String) {
    tcp("标准"),
    udp("极速"),
    autoSelect("自动选择"),
    vpnDisConnected("vpn断开"),
    measureNetSpeed("measureBeforeConnect"),
    directConnect("directConnectVpn")

}
