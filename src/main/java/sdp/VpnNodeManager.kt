package sdp

import com.valvimex.velnoria.api.http.beans.response.VpnNodesRes

/**
 * Hands the node list, with the delays of the latest speed measurement written in, to the one
 * listener set (the VPN tab). switching is true when the results arrive while ConnectSdpHelper is
 * itself reconnecting to a changed node.
 */
class VpnNodeManager {
    private var listener: OnNodesListener? = null

    fun setOnNodesListener(listener: OnNodesListener?) {
        this.listener = listener
    }

    fun dispatchNodes(vpnNodesRes: VpnNodesRes, switching: Boolean) {
        listener?.onNodes(vpnNodesRes, switching)
    }

    interface OnNodesListener {
        fun onNodes(vpnNodesRes: VpnNodesRes, switching: Boolean)
    }
}
