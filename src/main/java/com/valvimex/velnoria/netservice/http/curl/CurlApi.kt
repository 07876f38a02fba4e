/*
 * Bridges a native HTTPS request function in the fetchlib library to Kotlin. Native code reports
 * results through CallbackFromNdkcurl with a type code and a result string. That method logs the
 * result and posts delivery to a main-looper handler, so the listener always runs on the main
 * thread. The listener field is volatile because it is set, cleared and read from different
 * threads. destroy clears it and drops any posts still queued.
 */
package com.valvimex.velnoria.netservice.http.curl

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.format.AppLogger
import app.session.AppSession
import java.lang.ref.WeakReference

class CurlApi {

        //原生HTTPS请求
        external fun CurlHttpsReq(
            url: String,
            requestJsonData: String?,
            extendContent: String?,
            logPath: String?
        ): String?

        private val TAG = "ValvimexCurl"

        //监听器
        @Volatile
        private var mOnVelsavioResponseListener: OnVelsavioResPonseListener? = null

        //主线程handler
        private val mainHandler by lazy{
            // Created on first use, by a callback or by destroy, and always bound to the main
            // looper whatever thread creates it.
            WeakRefHandler(this)
        }

        /**
         * 原生层回调，结果切到主线程后交给监听器
         *
         * @param type        回调类型
         * @param result      回调内容
         */
        fun CallbackFromNdkcurl(type: Int, result: String?) {
            Log.d(
                TAG,
                "callbackFromNdkcurl: type=" + type + ", result=" + result + ", thread=" + Thread.currentThread().name
            )
            // For a null result the safe call yields null, and comparing with true treats that as
            // no failure.
            if(result?.contains("Request failed, http status:") == true){
                AppLogger.d(AppSession.instance.core, TAG, "the request failed:$result")
            }
            // 切到主线程回调
            mainHandler.post{
                // The listener is read when the post runs, not when it is queued, so a later set
                // or destroy decides who receives it.
                AppLogger.d(AppSession.instance.core, TAG, "the listener is not null:"+mOnVelsavioResponseListener)
                mOnVelsavioResponseListener?.onVelsavioResPonse(result, type)
            }
        }

        //主线程handler子类
        class WeakRefHandler<T>(obj: T) : Handler(Looper.getMainLooper()) {
            val reference: WeakReference<T> = WeakReference(obj)
        }

        fun destroy(){
            mOnVelsavioResponseListener = null
            //取消所有任务
            mainHandler.removeCallbacksAndMessages(null)
        }
        fun setOnVelsavioResponseListener(onVelsavioResPonseListener: OnVelsavioResPonseListener){
            mOnVelsavioResponseListener = onVelsavioResPonseListener
            Log.d(TAG, "setOnVelsavioResponseListener: onVelsavioResponseListener=$onVelsavioResPonseListener")
        }
        companion object {
            init {
                // Companion init runs when CurlApi is first initialized, so the native methods are
                // bound before any instance exists.
                System.loadLibrary("fetchlib")
            }
        }

}
