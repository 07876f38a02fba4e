/*
 * Mutable data class holding a VPN list state string.
 */
package vpn2

data class VpnListState(var state: String)
