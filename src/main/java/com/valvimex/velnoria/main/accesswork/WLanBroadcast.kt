/*
 * Turns Wi-Fi enable-state broadcasts into calls on one optional OnWLanListener, and logs each
 * state through AppLogger before the call. Each broadcast's EXTRA_WIFI_STATE value selects one of
 * the four listener methods. Any other value produces no log and no call. Each call to
 * setOnWlanListener replaces the previous listener.
 */
package com.valvimex.velnoria.main.accesswork

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import app.format.AppLogger
import app.session.AppSession

class WLanBroadcast : BroadcastReceiver() {
    private var onWLanListener: OnWLanListener? = null

    private val TAG = "WLanBroadcast"
    override fun onReceive(context: Context?, intent: Intent?) {
        // A null intent or action stops handling before any extra is read.
        if (intent == null || intent.action == null) return
        // If the extra is absent, the default WIFI_STATE_DISABLING makes the receiver log and
        // report onWlanDisabling.
        val wifiStateExtra = intent.getIntExtra(
            WifiManager.EXTRA_WIFI_STATE,
            WifiManager.WIFI_STATE_DISABLING
        )
        // WIFI_STATE_UNKNOWN, and any value outside these four branches, matches nothing and is
        // silently dropped.
        when (wifiStateExtra) {
            WifiManager.WIFI_STATE_DISABLED -> {
                //WIFI关闭
                AppLogger.log(AppSession.getInstance().core,TAG, "wlan开关已关闭" )
                onWLanListener?.run{
                    onWlanDisabled()
                }
            }

            WifiManager.WIFI_STATE_DISABLING -> {
                //WIFI正在关闭

                AppLogger.log(AppSession.getInstance().core,TAG, "wlan开关正在关闭")
                onWLanListener?.run{
                    onWlanDisabling()
                }

            }

            WifiManager.WIFI_STATE_ENABLED -> {
                //WIFI打开
                AppLogger.log(AppSession.getInstance().core,TAG, "wlan开关已打开")
                onWLanListener?.run{
                    onWlanEnabled()
                }

            }

            WifiManager.WIFI_STATE_ENABLING -> {
                //WIFI正在打开
                AppLogger.log(AppSession.getInstance().core,TAG, "wlan开关正在打开")
                onWLanListener?.run{
                    onWlanEnabling()
                }

            }

        }

    }

    public fun setOnWlanListener(onWLanListener: OnWLanListener) {
        this.onWLanListener = onWLanListener
    }

}
