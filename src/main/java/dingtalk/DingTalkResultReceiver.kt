/*
 * Receives the broadcast that carries a DingTalk login result and passes the outcome to a web view
 * login listener. onReceive takes the result from the intent extra, serializes it with Gson and
 * wraps it with AssembleThirdLoginUtils. The error code then picks which listener callback gets
 * that JSON. The listener must be set before the broadcast arrives, or every callback is skipped.
 */
package dingtalk

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import app.session.AppSession

import com.valvimex.velnoria.main.bean.DingTalkResult
import com.valvimex.velnoria.main.thirdlogin.EWXConstant
import com.valvimex.velnoria.main.thirdlogin.factory.AssembleThirdLoginUtils
import com.valvimex.velnoria.main.thirdlogin.factory.ThirdLoginType
import com.valvimex.velnoria.main.webview.IWebViewManager
import com.google.gson.Gson

class DingTalkResultReceiver : BroadcastReceiver() {
    @JvmField
    var loginListener: IWebViewManager.IEWXLoginListener? = null

    @JvmField
    val logTag = "DingTalkResultBroadcast"

    override fun onReceive(context: Context?, intent: Intent?) {

        app.format.AppLogger.log(AppSession.getInstance().getCore(), logTag, "onReceive: ========收到钉钉登录结果的广播=====")
        // A null intent goes to onLoginFailed with a placeholder string, not with a JSON result.
        if (intent == null) {
            app.format.AppLogger.log(AppSession.getInstance().getCore(), logTag, "onReceive: =============钉钉登录的结果intent为空，=======")
            loginListener?.onLoginFailed("构造一个json给前端todo----")
            return
        }
        val serializableExtra = intent.getSerializableExtra(EWXConstant.DING_RESULT_KEY)
        // The cast requires the extra under DING_RESULT_KEY to be a DingTalkResult; a missing
        // extra makes the cast throw.
        val dingTalkResult = serializableExtra as DingTalkResult
        handleDingTalkResult(dingTalkResult)
    }

    /**
     * 将钉钉登录结果转为json，并按错误码回调给webView的监听
     */
    fun handleDingTalkResult(dingTalkResult: DingTalkResult?) {
        // A null result serializes to the JSON text "null" before it is wrapped.
        val json = Gson().toJson(dingTalkResult)
        val larkResult = AssembleThirdLoginUtils.assembleJson(json, ThirdLoginType.dingtalk.name)
        // Only the success, user-cancel and auth-denied codes call the listener; any other code,
        // or a null result, logs nothing and reports nothing.
        when (dingTalkResult?.errorCode) {
            EWXConstant.DDTALK_ERROR_OK -> {
                app.format.AppLogger.log(AppSession.getInstance().getCore(), logTag, "handleDingTalkRes: ========钉钉授权成功===larkResult=$larkResult")
                loginListener?.onLoginSuccess(larkResult)
            }
            EWXConstant.DDTALK_ERR_USER_CANCEL -> {
                app.format.AppLogger.log(AppSession.getInstance().getCore(), logTag, "handleDingTalkResult: =======钉钉用户取消授权====")
                loginListener?.onCancel(larkResult)
            }

            EWXConstant.DDTALK_ERR_AUTH_DENIED -> {
                app.format.AppLogger.log(AppSession.getInstance().getCore(), logTag, "handleDingTalkResult: =======钉钉用户拒绝授权====")
                loginListener?.onLoginFailed(larkResult)
            }
        }
    }

    /**
     * 设置webView的监听
     */
    fun setLoginListener(dTalkLoginListener: IWebViewManager.IEWXLoginListener) {
        // Does the same as assigning the public loginListener field directly.
        loginListener = dTalkLoginListener
    }
}
