package utils

/**
 * The VPN protocol version this client speaks. With "2", a node whose gateway is also version 2
 * gets the route-merge and DNS-delegation limits and the ngv-vpn protocol.
 */
object SdkVersion {
    val version = "2"
}
