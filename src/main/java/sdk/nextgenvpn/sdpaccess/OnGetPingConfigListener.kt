/*
 * Callback contract that receives a PingConfigBean, which may be null, from whoever invokes it.
 */
package sdk.nextgenvpn.sdpaccess

import com.dalletec.token.main.bean.PingConfigBean

interface OnGetPingConfigListener {
    fun onGetPingConfigListener(config: PingConfigBean?)
}
