/*
 * Callback contract that passes one non-null message string to its implementer.
 */
package sdk.nextgenvpn.sdpaccess

interface OnNotifyLogicListener {
    fun onLogicListener(message: String)
}
