/*
 * Contract for one third-party login SDK module: doLogin starts that SDK's login and reports
 * through the listener, and pluginName identifies the module.
 */
package com.valvimex.velnoria.main.thirdlogin

import android.content.Context
import com.valvimex.velnoria.main.webview.IWebViewManager

/**
 *
 * 三方授权登录接口，一个授权登录sdk的模块就对应一个类实现该接口
 *
 */
interface IThirdLoginInter {


    fun doLogin(context: Context,loginJson: String?, thirdLoginListener: IWebViewManager.IEWXLoginListener)

    /**
     * 授权登录sdk模块名字
     */
    fun pluginName(): String


}
