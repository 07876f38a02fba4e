/*
 * Helpers behind the DingTalk and Feishu login modules. They check H5-supplied parameters, turn
 * them into SDK request objects, start DingTalk authorization and wrap results as JSON for the H5
 * page. assembleJson gives each result one outer shape, a channel type next to the raw result
 * string; startAuth1 uses it for its early failures. Both DingTalk launchers store the appId
 * through SpUtils under EWXConstant.DINGTALK_KEY before starting, so a later verification step can
 * carry it.
 */
package com.valvimex.velnoria.main.thirdlogin.factory

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import app.util.LanguageHelper
import app.util.SpUtils
import app.util.UuidUtils
import com.android.dingtalk.openauth.AuthLoginParam
import com.android.dingtalk.openauth.DDAuthApiFactory
import com.android.dingtalk.openauth.IDDAuthApi
import com.valvimex.velnoria.main.bean.DingTalkResult
import com.valvimex.velnoria.main.thirdlogin.EWXConstant
import com.valvimex.velnoria.main.thirdlogin.bean.EWXLoginParam
import com.valvimex.velnoria.main.thirdlogin.bean.WeworkResultBean
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.google.gson.Gson
import com.ss.android.larksso.LarkSSO
import ddshare.DingTalkApiFactory
import ddauth.DingTalkSdkInfo

internal object AssembleThirdLoginUtils {

    private val TAG = "AssembleThirdLoginUtils"
    /**
     * 将三方登录的结果和type组装成json返回H5
     * @param result String  三方登录返回的数据
     * @param type String  三方登录的渠道
     * @return String? 没有返回null
     */
    fun assembleJson(result: String, type: String): String? {
        // The result is embedded as a string value beside type, not re-parsed, so a JSON result
        // arrives escaped inside the outer object.
        val weworkResultBean = WeworkResultBean(type, result)
        val json = Gson().toJson(weworkResultBean)
        // Returns the serialized JSON whenever it is non-empty. Otherwise it logs and returns
        // null, and startAuth1 passes that value straight to onLoginFailed.
        if (json.isNotEmpty()||(json.contains("type")&&json.contains("errCode"))){

            AppLogger.log(AppSession.getInstance().core,TAG,"assembleJson: =====组装三方登录的json给H5=$json====")

            return json
        }else{
            AppLogger.log(AppSession.getInstance().core,TAG,"assembleJson: =====组装三方登录的json给H5=null====")

            return null
        }
    }


    /**
     * 获取钉钉授权请求的实体类
     * @param context Context
     * @param ewxLoginModel EWXLoginParam 传入的授权参数
     */
    @SuppressLint("SuspiciousIndentation")
    fun getDingTalkBuilder(context: Context,ewxLoginModel: EWXLoginParam): AuthLoginParam? {
        // appId and the redirect URI, read from sch, must both be non-empty or null comes back
        // before any builder work. responseType is fixed to "code", and scope, nonce, state and
        // prompt come from EWXConstant.
        val dAppId = ewxLoginModel.appId
        val dRedirectUrl = ewxLoginModel.sch
        AppLogger.log(AppSession.getInstance().core,
            TAG,
            "getDingTalkBuilder: ==========当前的===dRedirectUrl=$dRedirectUrl")
        val dDDAuthResponseScope = EWXConstant.DDAUTH_RESPONSE_SCOPE
        val dResponseType = "code"
        if (dAppId.isNullOrEmpty()) {
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "getDingTalkBuilder: =========H5传递的钉钉授权的AppId是空的=====")
            return null
        } else if (dRedirectUrl.isNullOrEmpty()) {
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "getDingTalkBuilder: =========H5传递的钉钉授权的redirectUrl是空的=====")
            return null

        } else if (dResponseType.isEmpty()) {
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "getDingTalkBuilder: =========H5传递的钉钉授权的responseType是空的=====")
            return null
        } else if (dDDAuthResponseScope.isNullOrEmpty()) {
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "getDingTalkBuilder: =========H5传递的钉钉授权的scope是空的=====")
            return null
        }
        return AuthLoginParam.AuthLoginParamBuilder.newBuilder()
            .appId(dAppId)
            .redirectUri(dRedirectUrl)
            .responseType(dResponseType)
            .scope(dDDAuthResponseScope)
            .nonce(EWXConstant.DDAUTH_NONCE)
            .state(EWXConstant.DDAUTH_STATE)
            .prompt(EWXConstant.DDAUTH_PROMPT)
            .build()
    }

    /**
     * mContext must be an Activity, because the cast at the end throws ClassCastException
     * otherwise. The builder is returned unbuilt and nothing is launched here.
     */
    fun getFeishuBuilder(mContext: Context,feiShuAppId:String): LarkSSO.Builder {
        //根据不同的语言环境分离跳转
        val language:String = LanguageHelper.currentLanguage(mContext)
        // Two read-only scopes are requested, employee id and user id. The language follows the
        // app's current setting.
        val scopeList: MutableList<String> = ArrayList()

        scopeList.add("contact:user.employee_id:readonly")
        Log.d(TAG, "getFeishuBuilder: ==the value of larkSSO language=$language")

        scopeList.add("contact:user.id:readonly")
        val feishBulider= LarkSSO.Builder()
        feishBulider.appId = feiShuAppId
        feishBulider.server = EWXConstant.FEISHU_APP_SERVER
        feishBulider.language = language
        feishBulider.challengeMode = true
        feishBulider.deviceId = UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        //设置scope，请准确填写
        feishBulider.scopeList = scopeList
        feishBulider.context=mContext as Activity
        return feishBulider

    }


    /**
     * 钉钉授权登录
     * @param context
     * @param ewxLoginModel  H5点击传递的钉钉授权参数
     * @param thirdLoginListener
     */
    @SuppressLint("SuspiciousIndentation")
    fun startAuth(context: Context,
                  ewxLoginModel: EWXLoginParam,
                  thirdLoginListener: IWebViewManager.IEWXLoginListener
    )  {

        // Callers must supply appId and sch, since unlike getDingTalkBuilder there is no empty
        // check here. The asynchronous save of appId is queued before authLogin hands control to
        // the DingTalk SDK.
        val dAppId = ewxLoginModel.appId
        Log.d(TAG, "startAuth: dIs=$dAppId ,param=${ewxLoginModel.sch}")
        //这个保存的appId主要用于登录验证接口继续进行携带来进行验证
        SpUtils.getDefaultInstance().putStringAsync(EWXConstant.DINGTALK_KEY, dAppId)
        val builder = AuthLoginParam.AuthLoginParamBuilder.newBuilder()
        builder.appId(dAppId)
        builder.redirectUri(ewxLoginModel.sch)
        builder.responseType(EWXConstant.DDAUTH_RESPONSE_TYPE)
        builder.scope(EWXConstant.DDAUTH_RESPONSE_SCOPE)
        builder.nonce(EWXConstant.DDAUTH_NONCE)
        builder.state(EWXConstant.DDAUTH_STATE)
        builder.prompt(EWXConstant.DDAUTH_PROMPT)
        val ddAuthApi: IDDAuthApi = DDAuthApiFactory.createDDAuthApi(context, builder.build())
        ddAuthApi.authLogin()

    }

    /**
     * This alternate DingTalk flow checks the install state first and the SDK version second. Each
     * failure goes to onLoginFailed as a DingTalkResult with an empty code, the fixed state and an
     * error code: -101010 when DingTalk is not installed, -101011 when it is unsupported. Because
     * the install check comes first, a device without DingTalk always gets -101010.
     */
    @SuppressLint("SuspiciousIndentation")
    fun startAuth1(context: Context,
                  ewxLoginModel: EWXLoginParam,
                  thirdLoginListener: IWebViewManager.IEWXLoginListener
    )  {

        val dAppId = ewxLoginModel.appId

        //这个保存的appId主要用于登录验证接口继续进行携带来进行验证
       SpUtils.getDefaultInstance().putStringAsync(EWXConstant.DINGTALK_KEY, dAppId)

        val api = DingTalkApiFactory.create(context, dAppId, true)
        // supported is true when the client's getSdkVersion() is at least request.version. For
        // example, a request needing 3 against a client at 2 fails.
        val request = DingTalkSdkInfo.Request()
        // 检查当前客户端所支持的dingSdk的版本号
        val supported = request.version <= api.getSdkVersion()
        // 检查钉钉是否已安装
        val isDdInstalled = api.isInstalled()
        if (!isDdInstalled) { //未安装 钉钉，立即回调 给H5提示未安装
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "startAuth: =======授权时钉钉未安装，授权流程阻断，不能进行授权====")

            // The result is wrapped twice. DingTalkResult becomes JSON, then assembleJson adds the
            // dingtalk type, giving the same outer shape as the other results.
            val dingTalkResult=DingTalkResult("", EWXConstant.DDAUTH_STATE,-101010)
            val json = Gson().toJson(dingTalkResult)
            val assembleJson = assembleJson(json, ThirdLoginType.dingtalk.name)
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "startAuth: ===============钉钉授权时检测到未安装，回调失败数据给===${assembleJson}==")

            thirdLoginListener.onLoginFailed(assembleJson)

            return
        }
        // 钉钉支持检测 支持不支持都需要组装json返回 类似于没安装
        if (!supported) { //钉钉sdk不支持该功能
            val dingTalkResult=DingTalkResult("", EWXConstant.DDAUTH_STATE,-101011)
            val json = Gson().toJson(dingTalkResult)

            val assembleJson = assembleJson(json, ThirdLoginType.dingtalk.name)
            AppLogger.log(AppSession.getInstance().core,
                TAG,
                "startAuth: =======钉钉sdk检测不支持授权登录,阻断授权，并组装json给前端，===${assembleJson}==")

            thirdLoginListener.onLoginFailed(assembleJson)
            return
        }

        // scope和state是必填参数
        request.scope = "sns_login" // state开发者自行定义，授权请求与授权响应时state保持一致
        request.state = EWXConstant.DDAUTH_STATE
        // 引导用户进行授权操作
        api.authLogin(request)

    }


}
