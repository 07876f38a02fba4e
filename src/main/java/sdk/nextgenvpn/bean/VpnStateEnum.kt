package sdk.nextgenvpn.bean

/**
 * State of the VPN tunnel as the VPN tab and ConnectSdpHelper keep it, by name: NO (not connected),
 * CANCEL (connecting) and YES (connected).
 */
enum class VpnStateEnum {
    YES,
    CANCEL,
    NO
}
