package sdk.nextgenvpn.sdpaccess

import com.valvimex.velnoria.utils.netReceiver.enums.NetworkState

//网络变化监听
interface OnNetworkChangeListener {
    /**
     * 网络是否已连接
     */
    fun onNetworkChanged(isConnected: Boolean, networkState: NetworkState)
}
