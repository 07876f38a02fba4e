/*
 * DingTalk login module. It parses the H5 JSON into EWXLoginParam and starts authorization through
 * AssembleThirdLoginUtils.startAuth, and its pluginName is the string AbstractFactory matches to
 * choose DingTalkFactory.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import android.content.Context
import app.format.AppLogger
import app.session.AppSession
import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter
import com.valvimex.velnoria.main.thirdlogin.bean.EWXLoginParam
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.google.gson.Gson

internal class DingTalkLogin : IThirdLoginInter {
    private val TAG = "DingTalkLogin"

    override fun doLogin(context: Context, loginJson: String?, thirdLoginListener: IWebViewManager.IEWXLoginListener) {
        // Null, empty or whitespace-only JSON is only logged. The listener gets no callback, so
        // the H5 side receives nothing.
        if (loginJson.isNullOrBlank()){
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "doLogin: ===========点击钉钉登录时，H5给的授权参数为空，阻断钉钉登录流程，请H5查看=====")
            return
        }
        val ewxLoginModel = Gson().fromJson(loginJson, EWXLoginParam::class.java)
        AssembleThirdLoginUtils.startAuth(context, ewxLoginModel, thirdLoginListener)

    }

    override fun pluginName(): String = ThirdLoginType.dingtalk.name
}
