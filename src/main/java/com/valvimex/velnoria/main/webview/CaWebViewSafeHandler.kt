/*
 * Dispatches CaWebView messages by code; one code makes the owner's manager load the workbench.
 */
package com.valvimex.velnoria.main.webview

import android.os.Message
import android.util.Log

internal class CaWebViewSafeHandler(private val owner: CaWebView) : (CaWebView, Message) -> Unit {

    override fun invoke(webView: CaWebView, msg: Message) {
        when (msg.what) {
            // Every other message code falls through and does nothing.
            65824 -> {
                owner.webViewManager.loadWorkbench()
                Log.d("CaWebView", "---start load workbench job: ")
            }
        }
    }

}
