/*
 * Callback contract that receives a node list, which may be null, together with an integer index.
 */
package sdk.nextgenvpn.sdpaccess

import com.valvimex.velnoria.api.http.beans.response.ConnectNodeList

interface OnVpnGateListener {
    fun onChooseGate(nodeList: ConnectNodeList?, index: Int)
}
