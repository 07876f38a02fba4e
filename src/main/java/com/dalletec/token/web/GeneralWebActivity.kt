package com.dalletec.token.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalletec.token.R
import com.dalletec.token.ui.titile.TitleBar
import titlebar.TitleBarListener

/**
 * The page the app opens for a link (privacy policy, user agreement, ICP record): WEB_TITLE in the
 * title bar, WEB_URL in a web view.
 */
@Route(path = "/web/generalWeb")
class GeneralWebActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.web_activity_general)
        val titleBar = findViewById<TitleBar>(R.id.web_titlebar)
        titleBar.setCenterTitleText(intent.getStringExtra("WEB_TITLE") ?: "")
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onLeftClick() = finish()
        })
        val webView = findViewById<WebView>(R.id.web_view)
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra("WEB_URL") ?: "")
    }
}
