package com.valvimex.velnoria.jsbridge;

import android.content.Context;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The bridge's URL scheme and the javascript: calls Java makes into the page's WebViewJavascriptBridge.
 * The page asks Java to fetch its queue by loading yy://__QUEUE_MESSAGE__/ and hands the queue back
 * as yy://return/_fetchQueue/&lt;json&gt;.
 */
public class BridgeUtil {
    public static final String YY_OVERRIDE_SCHEMA = "yy://";
    public static final String YY_RETURN_DATA = YY_OVERRIDE_SCHEMA + "return/";
    public static final String YY_FETCH_QUEUE = YY_RETURN_DATA + "_fetchQueue/";
    public static final String EMPTY_STR = "";
    public static final String UNDERLINE_STR = "_";
    public static final String SPLIT_MARK = "/";

    public static final String CALLBACK_ID_FORMAT = "JAVA_CB_%s";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative('%s');";
    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";
    public static final String JAVASCRIPT_STR = "javascript:";

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /** The data part of yy://return/&lt;function&gt;/&lt;data&gt;. */
    public static String getDataFromReturnUrl(String url) {
        if (url.startsWith(YY_FETCH_QUEUE)) {
            return url.replace(YY_FETCH_QUEUE, EMPTY_STR);
        }
        String temp = url.replace(YY_RETURN_DATA, EMPTY_STR);
        int split = temp.indexOf(SPLIT_MARK);
        if (split < 0) {
            return null;
        }
        return temp.substring(split + 1);
    }

    /** The function part of yy://return/&lt;function&gt;/&lt;data&gt;. */
    public static String getFunctionFromReturnUrl(String url) {
        String temp = url.replace(YY_RETURN_DATA, EMPTY_STR);
        String[] functionAndData = temp.split(SPLIT_MARK);
        if (functionAndData.length >= 1 && !functionAndData[0].isEmpty()) {
            return functionAndData[0];
        }
        return null;
    }

    /** Runs the bridge script from assets in the page. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        String jsContent = assetFile2Str(view.getContext(), path);
        if (jsContent != null) {
            view.loadUrl(JAVASCRIPT_STR + jsContent);
        }
    }

    /** The asset's lines joined without line breaks (so the script must use semicolons and no // comments). */
    public static String assetFile2Str(Context c, String urlStr) {
        try (InputStream in = c.getAssets().open(urlStr);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
