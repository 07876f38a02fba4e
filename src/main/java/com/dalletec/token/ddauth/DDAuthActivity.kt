/*
 * Handles the DingTalk login callback as soon as the activity is created, turning the incoming
 * Intent's authCode and state into a DingTalkResult and broadcasting it under
 * EWXConstant.DING_RESULT_ACTION.
 */
package com.dalletec.token.ddauth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.valvimex.velnoria.main.bean.DingTalkResult
import com.valvimex.velnoria.main.thirdlogin.EWXConstant
import com.dalletec.token.R

/**
 * 钉钉 回调 ，获取钉钉登录的回调结果，然后发送广播
 */
class DDAuthActivity : AppCompatActivity() {
    private val tag = "DDAuthActivity"

    /**
     * 处理钉钉授权登录的回调数据
     */
    fun handleDingTalkResult(data: Intent?) {
        // A null Intent ends handling here, so no broadcast is sent.
        if (data == null) {
            Log.d(tag, "handleDingTalkRes: =====  钉钉登录获取回调结果的intent为空，阻断====")
            return
        }
        val authCode = data.getStringExtra("authCode")
        val state = data.getStringExtra("state")
        // The error extra is only logged and does not go into the result.
        val error = data.getStringExtra("error")
        val result = DingTalkResult(authCode, state, 0)
        // The code appears in the log only when it is null or empty; any real value shows as ***.
        Log.d(tag, "handleDingTalkRes: ===authCode=${if (authCode.isNullOrEmpty()) authCode else "***"}， state=$state,error=$error")
        val intent = Intent()
        intent.putExtra(EWXConstant.DING_RESULT_KEY, result)
        intent.action = EWXConstant.DING_RESULT_ACTION
        // Limiting the broadcast to this app's package keeps other apps from receiving the auth
        // code.
        intent.setPackage(packageName)
        //广播
        sendBroadcast(intent)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ddauth)
        handleDingTalkResult(intent)
    }
}
