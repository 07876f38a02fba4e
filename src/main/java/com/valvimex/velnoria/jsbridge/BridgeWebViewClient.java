package com.valvimex.velnoria.jsbridge;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * Client of a {@link BridgeWebView}: takes the bridge's yy:// URLs out of navigation and hands them
 * to the web view, and puts the bridge script into each finished page (then sends the messages
 * queued before it).
 */
public class BridgeWebViewClient extends WebViewClient {
    private final BridgeWebView webView;
    protected final Context context;
    protected final HashMap<String, String> headerMap;
    protected final int spaSwitch;

    public BridgeWebViewClient(BridgeWebView webView, Context context, HashMap<String, String> headerMap, int spaSwitch) {
        this.webView = webView;
        this.context = context;
        this.headerMap = headerMap;
        this.spaSwitch = spaSwitch;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (handleBridgeUrl(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * This request-based overload is the one newer API levels call. Both overloads go through
     * handleBridgeUrl, so bridge URLs are caught either way.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if (handleBridgeUrl(request.getUrl().toString())) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    private boolean handleBridgeUrl(String url) {
        // Null and non-yy URLs fall through to the WebView's normal loading.
        if (url == null || !url.startsWith(BridgeUtil.YY_OVERRIDE_SCHEMA)) {
            return false;
        }
        try {
            // a lone % or a + in the data must survive the decoding
            url = URLDecoder.decode(url.replaceAll("%(?![0-9a-fA-F]{2})", "%25").replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // If decoding fails, url keeps its raw encoded form and is still routed below.
            e.printStackTrace();
        }
        if (url.startsWith(BridgeUtil.YY_RETURN_DATA)) {
            webView.handlerReturnData(url);
        } else {
            webView.flushMessageQueue();
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A new page loses the previous page's script, so it is injected on every finish.
        BridgeUtil.webViewLoadLocalJs(view, BridgeWebView.toLoadJs);
        List<Message> startup = webView.getStartupMessage();
        if (startup != null) {
            for (Message m : startup) {
                webView.dispatchMessage(m);
            }
            // Setting this to null switches queueMessage to immediate dispatch. Later finishes
            // then skip this block.
            webView.setStartupMessage(null);
        }
    }
}
