/*
 * Keeps one lazily created instance that registers itself with the CA config controller as the
 * login-check listener. When the controller calls back with a CASdkHelper, the instance forwards
 * it to LoginHandler.handleLoginInteractive, along with the context last passed to
 * getSdpAuthListener and the listener given to setAuthListener. The expected order is
 * getSdpAuthListener first, then setAuthListener. Callbacks that arrive before a listener is set
 * are dropped.
 */
package com.valvimex.velnoria.main.businessre

import android.content.Context
import android.util.Log
import app.util.WeakRefDelegate
import com.valvimex.velnoria.main.RenvoTecInitialize
import com.valvimex.velnoria.main.bean.CASdkHelper
import com.valvimex.velnoria.main.webview.IWebViewManager

class SdpAuthHelper private constructor() : OnCheckUserLoginListener {
    private val TAG = "SdpConnectHelper"

    /**
     * Runs only when the singleton is created, so registration happens at most once; if
     * getCaConfigController returns null, no callback is ever delivered.
     */
    init {
        RenvoTecInitialize.getCaConfigController()?.setOnCheckUserLoginListener(this)
    }

    private var onLoginStateListener: IWebViewManager.OnAuthListener? = null

    /**
     * Does nothing until setAuthListener has supplied a listener.
     */
    override fun onCheckUserLoginListener(caSdkHelper: CASdkHelper) {
        onLoginStateListener?.let {
            LoginHandler.handleLoginInteractive(context!!, caSdkHelper, it)
        }
    }

    fun setAuthListener(onLoginStateListener: IWebViewManager.OnAuthListener) {
        this.onLoginStateListener = onLoginStateListener
    }

    companion object {
        @Volatile
        private var instance: SdpAuthHelper? = null
        private var context: Context? = null
        private var weakActivityRefrence: app.util.WeakRefDelegate<Context>? = null
        /**
         * Every call overwrites the stored context, even when the instance already exists, so
         * later login handling uses the most recent caller's context. The instance itself is
         * created once through double-checked locking on the volatile field.
         */
        fun getSdpAuthListener(context: Context): SdpAuthHelper {
            this.context = context
            weakActivityRefrence =
                app.util.WeakRefDelegate {  context }
            Log.d(
                "companionSdp",
                "getAccessSdpHelperInstance: ===11====context=" + context + " \n weakActivityRefrence =" + weakActivityRefrence?.reference?.get()
            )
            return instance
                ?: synchronized(SdpAuthHelper::class.java) {
                instance
                    ?: SdpAuthHelper().also { instance = it }
            }
        }
    }
}
