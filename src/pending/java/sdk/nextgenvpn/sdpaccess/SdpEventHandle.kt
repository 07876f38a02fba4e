/*
 * Translates an internal SDK message into a listener call: when the message equals one of the five
 * SdkEvents keys, the listener receives that key together with its paired value.
 */
package sdk.nextgenvpn.sdpaccess

import s.SdkEvents

class SdpEventHandle {

    private var onEventHandleListener: OnEventHandleListener? = null

    fun setOnEventHandleListener(onEventHandleListener: OnEventHandleListener?) {
        this.onEventHandleListener = onEventHandleListener
    }

    /**
     * Keys are compared in order and only the first match fires; a null or unmatched message, or a
     * missing listener, produces no call.
     */
    fun handleSdkInternalCode(message: String?) {
        if (message == SdkEvents.event1Key()) {
            onEventHandleListener?.onEventHandle(SdkEvents.event1Key(),SdkEvents.event1Value())
        } else if (message == SdkEvents.event2Key()) {
            onEventHandleListener?.onEventHandle(SdkEvents.event2Key(),SdkEvents.event2Value())
        } else if (message == SdkEvents.event3Key()) {
            onEventHandleListener?.onEventHandle(SdkEvents.event3Key(),SdkEvents.event3Value())
        } else if (message == SdkEvents.event4Key()) {
            onEventHandleListener?.onEventHandle(SdkEvents.event4Key(),SdkEvents.event4Value())
        } else if (message == SdkEvents.event5Key()) {
            onEventHandleListener?.onEventHandle(SdkEvents.event5Key(),SdkEvents.event5Value())
        }
    }
}
