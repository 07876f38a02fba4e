/*
 * Receives Wi-Fi network-state broadcasts and tells one registered OnAccessWifiChangedListener
 * whether the ConnectivityManager currently reports an active network. The listener must be set
 * through setOnAccessWifiChangedListener before a broadcast arrives; without it, the result is
 * only logged.
 */
package com.valvimex.velnoria.main.accesswork

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.util.Log
import app.session.AppSession

class NetworkBroadcast : BroadcastReceiver() {
    private val mConnectivityManager =
        AppSession.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val TAG = "NetworkBroadcast"
    private var onAccessWifiChangedListener: OnAccessWifiChangedListener? = null
    override fun onReceive(context: Context?, intent: Intent?) {
        //广播的形式监听接入wifi的形式
        if (intent?.action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            mConnectivityManager?.run {
                var network = mConnectivityManager.activeNetwork
                Log.d(TAG, "onReceive: ======shifou====mConnectivityManager.activeNetwork=$network ")
                // True means any active network at all, not only a Wi-Fi one.
                if (network!=null) {
                    onAccessWifiChangedListener?.onAccessWifiChanged(true)
                }else
                    onAccessWifiChangedListener?.onAccessWifiChanged(false)
            }
        }
    }

    public fun setOnAccessWifiChangedListener(onAccessWifiChangedListener: OnAccessWifiChangedListener){
        this.onAccessWifiChangedListener = onAccessWifiChangedListener
    }
}
