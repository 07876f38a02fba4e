/*
 * Callback contract that a client implements to hear about VPN start, stop, messages, results,
 * intents and speed updates, which arrive in a TreeMap sorted by integer key.
 */
package sdk.nextgenvpn.state

import android.content.Intent
import sdk.nextgenvpn.bean.FormateSpeedBean
import java.util.TreeMap

/*
* vpnEventListener for VPN events
*
* */
interface VpnEventListener {
    fun onStart()
    fun onStop()
    fun onMessage(message:String)
    fun onDisconnect()
    fun onReset()
    fun onResult(errorCode: Boolean,responseEntity :String)

    // speed update from this function
    fun onSpeedUpdate(result: TreeMap<Int, FormateSpeedBean>)

    fun onIntent(intent:Intent)

}
