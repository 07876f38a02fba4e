/*
 * WeWork login module. doLogin parses the H5 parameters, creates the WWAPI client and registers it
 * with sch. doEWXLogin then checks the installation, sends the auth request and maps the SDK's
 * reply to the listener. iwwapi is lateinit and assigned only in doLogin, so calling doEWXLogin
 * first throws UninitializedPropertyAccessException. Results reach H5 as JSON built by
 * embededJson, in the same type-plus-result shape that AssembleThirdLoginUtils.assembleJson uses.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import android.content.Context
import app.format.AppLogger
import app.session.AppSession
import com.valvimex.velnoria.main.thirdlogin.IThirdLoginInter
import com.valvimex.velnoria.main.thirdlogin.bean.EWXLoginParam
import com.valvimex.velnoria.main.thirdlogin.bean.WeworkResp
import com.valvimex.velnoria.main.thirdlogin.bean.WeworkResultBean
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.google.gson.Gson
import com.tencent.wework.api.IWWAPI
import com.tencent.wework.api.IWWAPIEventHandler
import com.tencent.wework.api.WWAPIFactory
import com.tencent.wework.api.model.BaseMessage
import com.tencent.wework.api.model.WWAuthMessage

//     企业微信登录 特性封装
internal class EWXLogin : IThirdLoginInter {

    private var context: Context? = null
    private lateinit var iwwapi: IWWAPI
    private var stringId: Int? = 0
    private val TAG = EWXLogin::class.java.simpleName

    /**
     * Serializes resp's code, state, errCode and schema into WeworkResp JSON, then nests that
     * string with type in WeworkResultBean and serializes again. A null resp is logged and yields
     * null.
     */
    private fun embededJson(
        resp: WWAuthMessage.Resp?,
        type: String,
    ): String? {
        resp?.let {
            val resp2 = WeworkResp(
                it.code,
                it.state,
                it.errCode,
                it.schema
            )
            val json = Gson().toJson(resp2)
            val weworkResultBean = WeworkResultBean(type, json)
            val assembleJson = Gson().toJson(weworkResultBean)
            if (assembleJson.isNotEmpty()||(assembleJson.contains("type")&&assembleJson.contains(
                    "errCode"))) {
                return assembleJson
            } else {
                AppLogger.log(AppSession.getInstance().core,
                    TAG,
                    "embededJson: =====企微sdk返回的数据为空=====")
                return null
            }
        } ?: kotlin.run {
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "embededJson: =====企微sdk返回的数据为空=====")
            return null
        }
    }


    fun doEWXLogin(
        context: Context,
        ewxLoginModel: EWXLoginParam,
        mLoginListener: IWebViewManager.IEWXLoginListener,
    ) {


        val req = WWAuthMessage.Req()
        // 检测环境
        if (!(iwwapi.isWWAppInstalled)) {
            // A locally built Resp with errCode -101010 reports that WeWork is not installed. This
            // matches the code startAuth1 reports when DingTalk is absent, and it goes out through
            // onLoginFailed without sending any request.
            val resp = WWAuthMessage.Resp()
            resp.code = ""
            resp.state = ""
            resp.errCode = -101010
            val s = embededJson(resp, ThirdLoginType.wework.name)
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "doEWXLogin: ===============企业微信未安装 $s=========")

            mLoginListener.onLoginFailed(s)

            return
        }
        // Only non-null fields are copied, so a missing value leaves that Req field at its
        // default.
        ewxLoginModel.sch?.let {

            req.sch = it

        }
        ewxLoginModel.appId?.let {

            req.appId = it

        }
        ewxLoginModel.agentId?.let {

            req.agentId = it

        }

        ewxLoginModel.state?.let {

            req.state = it

        }

        AppLogger.log(AppSession.getInstance().core,
            TAG,
            "doEWXLogin: ===============企业的参数== ewxLoginModel?.sch=${ewxLoginModel.sch} \n  ewxLoginModel?.appId=${ewxLoginModel.appId}\n  ewxLoginModel?.agentId=${ewxLoginModel.agentId}\n " + "ewxLoginModel?.state=${ewxLoginModel.state}")

        iwwapi.sendMessage(req, object : IWWAPIEventHandler {
            // 授权结果回调
            override fun handleResp(resp: BaseMessage?) {
                // Only auth responses are handled. errCode -1 goes to onCancel, 1 to onLoginFailed
                // and 0 to onLoginSuccess, each receiving the same embededJson output; any other
                // code gets no callback.
                if (resp is WWAuthMessage.Resp) {
                    val s = embededJson(resp, ThirdLoginType.wework.name)
                    when (resp.errCode) {
                        -1 ->//取消
                        {
                            mLoginListener.onCancel(s)
                        }
                        1 -> {//失败
                            mLoginListener.onLoginFailed(s)
                        }
                        0 -> {//成功
                            mLoginListener.onLoginSuccess(s)
                        }
                    }
                }
            }
        })
    }

    override fun doLogin(context: Context, loginJson: String?, thirdLoginListener: IWebViewManager.IEWXLoginListener) {

        this.context = context

        // Null or empty JSON is logged and dropped with no listener callback.
        if (loginJson.isNullOrEmpty()){
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "doLogin: ===企微登录的参数为空，不能调起登录sdk====")
            return
        }
        //从H5获取到，redirect appId agentId
        val ewxLoginModel = Gson().fromJson(loginJson, EWXLoginParam::class.java)

        stringId = context.applicationInfo.labelRes
        // A new WWAPI client is created on every doLogin call, replacing the previous one.
        // registerApp runs only when sch is present, and always before doEWXLogin sends the
        // request.
        iwwapi = WWAPIFactory.createWWAPI(context)
        //注册应用id 到企业微信客户端
        ewxLoginModel.sch?.let { sch ->
            iwwapi.registerApp(sch)
        }

        doEWXLogin(context, ewxLoginModel, thirdLoginListener)
    }

    override fun pluginName() = ThirdLoginType.wework.name

}
