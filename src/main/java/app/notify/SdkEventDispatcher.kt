/*
 * Turns internal SDK status codes into callbacks on one registered OnEventHandleListener. Each
 * recognized code is paired with a fixed event or message value from ErrorCodes. setListener may
 * replace the listener or clear it with null at any time, and dispatchInternalCode reads whichever
 * listener is current when it runs. A code that matches no branch produces no callback and no log.
 */
package app.notify

import android.util.Log
import app.util.ErrorCodes
import sdk.nextgenvpn.sdpaccess.OnEventHandleListener

class SdkEventDispatcher {

    /**
     * Nullable so the dispatcher works before any listener is registered; every branch uses a safe
     * call, so events raised while it is null are dropped without error.
     */
    private var listener: OnEventHandleListener? = null

    fun setListener(l: OnEventHandleListener?) {
        listener = l
    }

    fun dispatchInternalCode(code: String?) {
        // The first matching branch wins, so if two ErrorCodes constants held the same value only
        // the earlier branch would ever fire.
        when (code) {
            ErrorCodes.logoutCode -> listener?.onEventHandle(
                ErrorCodes.logoutCode, ErrorCodes.logoutEvent
            )

            ErrorCodes.code1009 -> listener?.onEventHandle(
                ErrorCodes.code1009, ErrorCodes.initServerUrlNullMsg
            )

            ErrorCodes.code1010 -> listener?.onEventHandle(
                ErrorCodes.code1010, ErrorCodes.code10382
            )

            ErrorCodes.code10122 -> listener?.onEventHandle(
                ErrorCodes.code10122, ErrorCodes.casdkEventKey
            )

            ErrorCodes.code1016 -> {
                listener?.onEventHandle(
                    ErrorCodes.code1016, ErrorCodes.refreshPolicySuccessEvent
                )
                // Logs the listener reference even when it is null, which shows whether the policy
                // event reached anyone.
                Log.d("testPolicyssd", "handleSdkInternalCode: ========发送了策略的广播====${listener}====")
            }

            ErrorCodes.code1008 -> listener?.onEventHandle(
                ErrorCodes.code1008, ErrorCodes.refreshConfigSuccessEvent
            )

            ErrorCodes.code1018 -> {
                listener?.onEventHandle(
                    ErrorCodes.code1018, ErrorCodes.accessWifiListEmptyEvent
                )
                Log.d("testPolicyssd", "handleSdkInternalCode: ========接入的列表为空====${listener}====")
            }

            ErrorCodes.code1019 -> {
                listener?.onEventHandle(
                    ErrorCodes.code1019, ErrorCodes.accessWifiListChangedEvent
                )
                Log.d("testPolicyssd", "handleSdkInternalCode: ========准入的列表发生变化====${listener}====")
            }

            // The second argument here is a message constant rather than an event; per the log,
            // the client is expected to look up the error by sysId and code.
            ErrorCodes.code1020 -> {
                listener?.onEventHandle(
                    ErrorCodes.code1020, ErrorCodes.accessBindFailedMsg
                )
                Log.d("testPolicyssd", "handleSdkInternalCode: =======准入绑定时，接口报错了，告诉client根据sysId和code去查报错信息========")
            }
        }
    }
}
