/*
 * Callback contract that receives an event name and its event data, both possibly null.
 */
package sdk.nextgenvpn.sdpaccess

interface OnEventHandleListener {
    fun onEventHandle(eventName: String?, eventData: String?)
}
