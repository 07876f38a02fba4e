/*
 * Tracks whether the main frame of the login page failed to load and toggles the activity's error
 * layout to match. Each page start hides the layout and asks the presenter to check the URL. Each
 * page finish increments reloadCount and checks the URL again, then shows the error state if an
 * error was recorded. pageErrored is set only in onReceivedError and cleared at every finish, so
 * one failure affects one load.
 */
package com.dalletec.token.login.activities

import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import com.valvimex.velnoria.main.webview.CaWebView
import com.valvimex.velnoria.main.webview.SslWebViewClient
import login.LoginR

class PageErrorWebViewClient(private val activity: H5LoginActivity, webView: View) : SslWebViewClient(webView as CaWebView, activity) {
    private var pageErrored = false

    override fun onPageStarted(view: WebView?, url: String?, icon: Bitmap?) {
        activity.presenter?.checkSpaUrl(url)

        activity.findViewById<LinearLayout>(LoginR.IdRes2.error_layout)?.visibility = View.GONE

        super.onPageStarted(view, url, icon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d(activity.TAG, "onPageFinished: =============获取路径为====" + url)

        activity.reloadCount++

        activity.presenter?.checkSpaUrl(url)

        if (pageErrored) {
            activity.showErrorState()
            // 出错时重复检查地址，直到累计次数达到 3
            do {
                activity.presenter?.checkSpaUrl(url)
                activity.lastErrorCode++
            } while (activity.lastErrorCode < 3)

            activity.findViewById<LinearLayout>(LoginR.IdRes2.error_layout)?.visibility = View.VISIBLE
        } else {
            activity.findViewById<LinearLayout>(LoginR.IdRes2.error_layout)?.visibility = View.GONE
        }

        pageErrored = false

        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Only main-frame errors mark the page; subresource failures and ERROR_UNKNOWN do not,
        // while a null error still counts.
        if (request != null && request.isForMainFrame && error?.errorCode != WebViewClient.ERROR_UNKNOWN) {
            pageErrored = true
        }
        super.onReceivedError(view, request, error)
    }
}
