/*
 * Clears the stored login, session, VPN and access settings when the login expires, and keeps only
 * the saved "originUa" string. The session cookies and the CaAccountController accounts are
 * cleared as well.
 */
package com.valvimex.velnoria.main.businessre

import android.util.Log
import app.util.CookieUtils
import app.util.SpUtils
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController

object AppLogoutUtils {
    val TAG = "LogoutUtils"
    fun logoutAppWhenExpire(){
        // Read before anything is cleared, so that the same value can be written back at the end.
        val s = SpUtils.getDefaultInstance().getString("originUa")
        Log.d(TAG, "logoutAppWhenExpire: print the logout ua=${s} ")

        //清空存储
        val appSp = AppSp
        appSp.setAccountLogin(false)
        appSp.setIsNeedNetSpeed(false)
        appSp.sdpSp.clear2(true)
        // Each clear2(true) call wipes a whole named store, not single keys.
        val serviceConfig = ServiceConfig
        serviceConfig.vpnSpUtils.clear2(true)
        serviceConfig.vpnSessionSpUtils.clear2(true)
        CaAccountController.getInstance()?.clearAccount()
        serviceConfig.accessAndNetSpUtils.clear2(true)
        SpUtils.getDefaultInstance().putBoolean2("stopSdpManual", true, true)
        CookieUtils.clearSessionCookies()
        //ua保留
        SpUtils.getDefaultInstance().putStringAsync("originUa",s)
    }

}
