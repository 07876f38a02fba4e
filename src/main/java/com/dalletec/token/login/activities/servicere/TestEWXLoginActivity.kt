/*
 * Activity routed at "/login/wxelogin" that loads a local HTML asset into a CaWebView with
 * JavaScript enabled. It passes intents to LarkSSO.inst().parseIntent from three places: the new
 * intent in onNewIntent, the activity's own intent in onResume, and the result data in
 * onActivityResult. Views are looked up through getCachedView, which stores the results of
 * findViewById in viewCache.
 */
package com.dalletec.token.login.activities.servicere

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.main.webview.CaWebView
import com.ss.android.larksso.LarkSSO
import res.LoginR

@Route(path = "/login/wxelogin")
class TestEWXLoginActivity: AppCompatActivity() {

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LoginR.layout.activity_test_ewxlogin)

        (getCachedView(LoginR.id.login_webView) as CaWebView).settings.javaScriptEnabled = true
        (getCachedView(LoginR.id.login_webView) as CaWebView).loadUrl("file:///android_asset/demo.html")

    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        LarkSSO.inst().parseIntent(this, intent)
    }


    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the intent that started the activity is parsed again each time
        // it returns to the foreground.
        LarkSSO.inst().parseIntent(this, this.intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LarkSSO.inst().parseIntent(this, data)

    }



    /**
     * 清除缓存的视图
     */
    fun clearViewCache(){
        viewCache.clear()
    }

    /**
     * 获取缓存视图
     */
    fun getCachedView(id:Int): View? {
        // Only non-null lookups are stored, so an id that has no view is searched again on each
        // call.
        var view: View? = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
