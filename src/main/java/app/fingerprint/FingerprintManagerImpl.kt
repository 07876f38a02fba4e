/*
 * Bridges AuthenticationHelper callbacks to IFingerprintManager.FingerprintCallback and keeps one
 * AuthenticationHelper per Activity, created on first use and cached in a map. startVerify and
 * stopListening check availability first. They then authenticate with callbacks that, on success,
 * write the ACTIVE_KEY flag false or true before forwarding onSuccess, and hasEnrolledFingerprints
 * reads that flag together with availability. Cached helpers are dropped when their activity is
 * destroyed only if init was given an Application, and clear releases them all.
 */
package app.fingerprint

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.biometrics.BiometricPrompt
import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalletec.token.security.unlock.fingerprint.IFingerprintManager
import prefs.SharedPrefsHelper

/**
 * 指纹管理类
 */
@Route(path = "/security/fp")
internal class FingerprintManagerImpl: IFingerprintManager {

    // 回调接口适配
    internal open inner class CallbackAdapter(var callback: IFingerprintManager.FingerprintCallback) :
        AuthenticationHelper.AuthenticationCallback {

        //指纹认证成功回调
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            // Both the FingerprintManager and BiometricPrompt success paths end in the same
            // onSuccess, so listeners cannot tell which API answered.
            callback?.onSuccess()
        }

        /**
         * 指纹认证成功回调
         */
        override fun onAuthenticationSucceeded2(result: BiometricPrompt.AuthenticationResult?) {
            callback?.onSuccess()
        }

        // 指纹认证失败回调
        override fun onAuthenticationFailed() {
            // A rejected attempt here and onFailure below are both reported as onError.
            callback?.onError()
        }

        override fun onFailure() {
            callback?.onError()
        }

        // 指纹错误回调
        override fun onError(errorCode: Int, errString: String?) {
            // Routes error codes to distinct callbacks: 5 gives onCancel, 7 gives onFailed, 9
            // gives no callback at all, and any other code, such as 1, gives onError; errString is
            // ignored.
            when (errorCode) {
                5 -> callback?.onCancel()
                // 多次失败
                7 -> callback?.onFailed()
                9 -> {}
                else -> callback?.onError()
            }
        }

        /**
         * The helper's ready signal is passed on as onHelp.
         */
        override fun onReady() {
            callback?.onHelp()
        }
        override fun onCancel() {
            callback?.onCancel()
        }
    }

    // 认证成功后将指纹开关置为false
    internal inner class AuthenticateCallback(callback: IFingerprintManager.FingerprintCallback) :
        CallbackAdapter(callback) {
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            // The flag is written before super forwards onSuccess, so the write is issued before
            // the listener runs; failures and errors leave the flag unchanged.
            prefs.putBoolean(activeKey, false, true)
            super.onAuthenticationSucceeded(result)
        }

        override fun onAuthenticationSucceeded2(result: BiometricPrompt.AuthenticationResult?) {
            prefs.putBoolean(activeKey, false, true)
            super.onAuthenticationSucceeded2(result)
        }
    }

    // 仅转发回调
    internal inner class IdentifyCallback(callback: IFingerprintManager.FingerprintCallback): CallbackAdapter(callback)

    // 认证成功后将指纹开关置为true
    internal inner class StopListeningCallback(callback: IFingerprintManager.FingerprintCallback) :
        CallbackAdapter(callback) {
        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult?) {
            // Mirrors AuthenticateCallback, but success sets the flag true, which is what lets
            // hasEnrolledFingerprints return true.
            prefs.putBoolean(activeKey, true, true)
            super.onAuthenticationSucceeded(result)
        }

        override fun onAuthenticationSucceeded2(result: BiometricPrompt.AuthenticationResult?) {
            prefs.putBoolean(activeKey, true, true)
            super.onAuthenticationSucceeded2(result)
        }
    }

    // 保存所有Activity创建指纹认证器对象
    private val helpersByActivity = mutableMapOf<Activity, AuthenticationHelper>()

    // 获取对应的认证
    private fun getHelper(activity: Activity): AuthenticationHelper {
        // Creates the helper on the first request for an activity; later calls for the same
        // activity reuse it.
        if (helpersByActivity[activity] == null) {
            helpersByActivity[activity] = AuthenticationHelper.from(activity)
        }
        return helpersByActivity[activity]!!
    }

    override fun init(context: Context?) {
        // 监听Activity生命周期，清除helpersByActivity
        if (context is Application) {
            // With a non-Application context nothing is registered, so cached helpers stay until
            // clear is called.
            context.registerActivityLifecycleCallbacks(object :
                Application.ActivityLifecycleCallbacks {
                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                }

                override fun onActivityStarted(activity: Activity) {
                }

                override fun onActivityDestroyed(activity: Activity) {
                    // Drops the destroyed activity's helper from the map.
                    helpersByActivity.remove(activity);
                }

                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
                override fun onActivityResumed(activity: Activity) = Unit
                override fun onActivityPaused(activity: Activity) = Unit
                override fun onActivityStopped(activity: Activity) = Unit
            })
        }
    }

    override fun startVerify(activity: Activity, callback: IFingerprintManager.FingerprintCallback) {
        if (isFingerprintAvailable(activity)) {
            // When the helper reports unavailable, no authentication starts and the callback gets
            // onError directly.
            getHelper(activity).authenticate(false, 0, AuthenticateCallback(callback))
        } else {
            callback.onError()
        }
    }

    override fun stopListening(activity: Activity, callback: IFingerprintManager.FingerprintCallback) {
        if (isFingerprintAvailable(activity)) {
            getHelper(activity).authenticate(false, 0, StopListeningCallback(callback))
        } else {
            callback.onError()
        }
    }

    override fun startListening(activity: Activity, callback: IFingerprintManager.FingerprintCallback) {
        // Passes 1 rather than 0 as the second argument, uses a callback that only forwards, and
        // skips the availability check done by startVerify and stopListening.
        getHelper(activity).authenticate(false, 1, IdentifyCallback(callback))
    }

    override fun isFingerprintAvailable(activity: Activity): Boolean {
        // Calling this also creates and caches a helper for the activity through getHelper.
        return getHelper(activity).isAvailable
    }

    override fun hasEnrolledFingerprints(activity: Activity): Boolean {
        // The flag reads false when never written, so within this class this turns true only after
        // a successful stopListening authentication, and only while the helper reports available.
        return isFingerprintAvailable(activity) && prefs.getBoolean(activeKey, false);
    }

    internal val activeKey = ACTIVE_KEY;

    override fun clear() {
        helpersByActivity.values.forEach { it.release() }
        helpersByActivity.clear()
    }

    companion object {
        // 免密解锁的SP名称
        const val SP_NAME = "security_fp";
        // 免密解锁的key
        const val ACTIVE_KEY = "fp_active";

        // 免密解锁的SP对象
        private val prefs: SharedPrefsHelper = SharedPrefsHelper.getInstance(SP_NAME)
    }
}
