/*
 * Runs Lark single sign-on as a third-party login plugin for the web view. doLogin parses the H5
 * parameter JSON into EWXLoginParam and builds an SSO builder from its appId through
 * AssembleThirdLoginUtils. It then starts verification with LarkSSO. The SDK callback turns the
 * returned CallBackData into JSON with Gson, wraps it with the lark type name via assembleJson,
 * and sends it to the listener's failure or success method. A blank parameter or a null callback
 * object is only logged, so the listener hears nothing in those cases.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import android.content.Context
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter
import com.valvimex.velnoria.main.thirdlogin.bean.EWXLoginParam
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.google.gson.Gson
import com.ss.android.larksso.CallBackData
import com.ss.android.larksso.IGetDataCallback
import com.ss.android.larksso.LarkSSO

class FeiShuLogin : IThirdLoginInter {

    private val TAG = "FeiShuLogin"

    /**
     * The lark constant's name is the same string both callbacks pass to assembleJson, so the
     * plugin name and the type tag in the result JSON match.
     */
    override fun pluginName(): String {
        return ThirdLoginType.lark.name
    }

    override fun doLogin(
        context: Context,
        paramJson: String?,
        thirdLoginListener: IWebViewManager.IEWXLoginListener
    ) {
        // Covers null, empty and whitespace-only input; returning here means the listener is never
        // called for this attempt.
        if (paramJson.isNullOrBlank()) {
            AppLogger.d(
                AppSession.instance.core,
                TAG,
                "doLogin: ===========点击飞书登录时，H5给的授权参数为空，阻断登录流程，请H5查看====="
            )
            return
        }

        // Gson throws JsonSyntaxException on malformed JSON, and nothing here catches it, so it
        // leaves doLogin before the SDK is started.
        val eWXLoginParam = Gson().fromJson(paramJson, EWXLoginParam::class.java)
        //根据参数获取LarkSSO.Builder
        val builder = AssembleThirdLoginUtils.getFeishuBuilder(context, eWXLoginParam.appId)
        Log.d(TAG, "doLogin: the lark appId=" + eWXLoginParam.appId)
        //调用SDK进行飞书登录授权
        LarkSSO.inst().startSSOVerify(builder, object : IGetDataCallback {
            override fun onError(feishuCallBackdata: CallBackData?) {
                AppLogger.d(
                    AppSession.instance.core,
                    TAG,
                    "onError:======飞书授权失败,feishuCallBackdata.code=" + feishuCallBackdata?.code + ",=====" + feishuCallBackdata?.codeVerifier + " "
                )
                // With no data there is nothing to assemble, so this path ends at the log and
                // onLoginFailed is not called.
                if (feishuCallBackdata == null) {
                    AppLogger.d(
                        AppSession.instance.core,
                        TAG,
                        "onError:=========飞书的回调对象feishuCallBackdata: CallBackData?为空，登录失败  ===="
                    )
                } else {
                    //将回调数据与登录类型组装成json
                    val builder = Gson().toJson(feishuCallBackdata)
                    val jsonData = AssembleThirdLoginUtils.assembleJson(
                        builder,
                        ThirdLoginType.lark.name
                    )
                    thirdLoginListener!!.onLoginFailed(jsonData)
                }
            }

            override fun onSuccess(feishuCallBackdata: CallBackData?) {
                AppLogger.d(
                    AppSession.instance.core,
                    TAG,
                    "onSuccess:======飞书授权成功,feishuCallBackdata.code=" + feishuCallBackdata?.code + ",=====" + feishuCallBackdata?.codeVerifier + " "
                )
                // As in onError, a null result stops here without telling the listener.
                if (feishuCallBackdata == null) {
                    AppLogger.d(
                        AppSession.instance.core,
                        TAG,
                        "onSuccess:=========飞书的回调对象feishuCallBackdata: CallBackData?为空，登录被阻断====="
                    )
                } else {
                    //将回调数据与登录类型组装成json
                    val builder = Gson().toJson(feishuCallBackdata)
                    val jsonData = AssembleThirdLoginUtils.assembleJson(
                        builder,
                        ThirdLoginType.lark.name
                    )
                    thirdLoginListener?.onLoginSuccess(jsonData)
                }
            }
        })
    }
}
