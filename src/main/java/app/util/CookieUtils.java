/*
 * Writes name=value pairs into the WebView CookieManager for a URL's top domain and reads a URL's
 * cookies back into an ordered map. fillCookies first drops session cookies, then both fill
 * methods turn the URL into a domain via DomainUtils.getTopDomain, prefix a dot unless it is a
 * dotted-quad IP, set each pair on that domain and flush. clearSessionCookies removes session
 * cookies and logs the callback result, while parseCookieToMap splits the cookie string on ';' and
 * '='.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 请求cookie 相关的工具类
 */
public class CookieUtils {
    public static final String logTag = "CoookieUtils";
    // cookie中所取的 key值
    public static final String signatureHeader = "X-Spa-Auth-Signature";
    public static final String ssoUsernameKey = "ssousername";
    public static final String displayNameKey = "displayName";
    public static final String casGwUserCredKey = "casgwusercred";
    public static final String casUniqueCredKey = "casuniquecred";

    /**
     * 填充cookies
     */
    public static void fillCookies(String url, Map<String, String> cookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        //清除内存中缓存的cookie 但是不会清除文件中保存的cookie
        CookieManager.getInstance().removeSessionCookies(value -> onCookieRemoved(value));
        CookieManager.getInstance().setAcceptCookie(true);
        //获取cookies所有的键名
        Set<String> keys = cookies.keySet();
        //截取域名
        String domain = DomainUtils.getTopDomain(url);
        Log.d(logTag, "fillCookie: ====getTopDomain is =" + domain);
        if (domain.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            Log.d(logTag, "fillCookie: ====getTopDomain is ip=" + domain);
        } else {
            //非IP地址时设置为.+域名 这样子域名也能共享cookie
            domain = "." + domain;
            Log.d(logTag, "fillCookie: ====getTopDomain is url=" + domain);
        }
        //循环的给cookie缓存值  key=value
        for (String key : keys) {
            // Each pair is set as a bare name=value with no path or expiry, so it is a session
            // cookie that a later fillCookies or clearSessionCookies call removes; a null value is
            // written as the text "null".
            cookieManager.setCookie(domain, key + "=" + cookies.get(key));
        }
        // flush writes the cookie store to persistent storage now instead of waiting for the
        // manager's own write.
        cookieManager.flush();
    }

    /**
     * 填充 SPA 的cookies
     */
    public static void fillSpaCookies(String url, Map<String, String> cookies) {
        // Unlike fillCookies, existing session cookies are kept: a pair with a name already set on
        // this domain replaces it, others are added.
        CookieManager cookieManager = CookieManager.getInstance();
        CookieManager.getInstance().setAcceptCookie(true);
        //获取cookies所有的键名
        Set<String> keys = cookies.keySet();
        //截取域名
        String domain = DomainUtils.getTopDomain(url);
        Log.d(logTag, "fillCookie: ====getTopDomain is =" + domain);
        if (domain.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
            Log.d(logTag, "fillSpaCookie: ====getTopDomain is ip=" + domain);
        } else {
            //非IP地址时设置为.+域名 这样子域名也能共享cookie
            domain = "." + domain;
            Log.d(logTag, "fillSpaCookie: ====getTopDomain is url=" + domain);
        }
        Log.d(logTag, "fillSpaCookie: domain=" + domain);
        //循环的给cookie缓存值  key=value
        for (String key : keys) {
            Log.d(logTag, "fillSpaCookie: key=" + key);
            cookieManager.setCookie(domain, key + "=" + cookies.get(key));
        }
        cookieManager.flush();
    }

    /**
     * Callback target for the session-cookie removal in fillCookies; the success flag is ignored.
     */
    public static void onCookieRemoved(Boolean value) {
    }


    /**
     * 清除session Cookie
     */
    public static void clearSessionCookies() {
        final CookieManager cookieManager = CookieManager.getInstance();
        //清除内存中缓存的cookie 但是不会清除文件中保存的cookie
        CookieManager.getInstance().removeSessionCookies(value -> {
            logClearedCookie(value);
        });
        cookieManager.flush();
    }

    public static void logClearedCookie(Boolean value) {
        Log.d(logTag, "clearCookie: ====清除的value=" + value + " \n");
    }

    /**
     * 解析cookie成为map 格式
     *
     * @param url 加载的path路径
     */
    public static Map<String, String> parseCookieToMap(String url) {
        Map<String, String> cookies = new LinkedHashMap<>();
        CookieManager cookieManager = CookieManager.getInstance();
        // getCookie returns every cookie matching the URL as one "a=1; b=2" string, or null when
        // there are none.
        String cookie = cookieManager.getCookie(url);
        Log.d(logTag, "parseCookieToMap: ==============加载的路径 ===" + url);
        if (TextUtils.isEmpty(cookie)) {
            return cookies;
        }
        // Removing all spaces strips the blank after each ';' but also any spaces inside values.
        String[] cookieArr = cookie.replace(" ", "").split(";");
        Log.d(logTag, "parseCookieToMap: ==============cookieArr ===" + cookieArr.length);
        if (cookieArr.length == 0) {
            return cookies;
        }
        for (String tmpCookie : cookieArr) {
            String[] valueArr = tmpCookie.split("=", 2);
            // Entries are split at the first '=' and entries without one are dropped: "a=1; b=x=y; c"
            // keeps a and b. A repeated name keeps the last value, and insertion order is kept.
            if (valueArr != null && valueArr.length == 2) {
                cookies.put(valueArr[0], valueArr[1]);
            }
        }
        //循环遍历
        for (Map.Entry<String, String> item : cookies.entrySet()) {
            // Only the keys are logged; values stay out of the log.
            Log.d(logTag, "====cookie的遍历===========" + "key=" + item.getKey() + "\n");
        }
        return cookies;
    }

}
