/*
 * Callback contract with one parameterless method, so it passes no data with the notification.
 */
package sdk.nextgenvpn.sdpaccess

interface onSdpReconnectListener {

    fun onSdpReconnectListener()
}
