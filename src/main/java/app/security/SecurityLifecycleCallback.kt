/*
 * Watches the app's activities and opens the "/security/validation" route when ValidationChecker
 * requires it or the device has enrolled fingerprints. A count of started activities marks
 * foreground entry when it reaches 1 and exit when it drops to 0. Exit stores lastCheckTime, and
 * entry checks again only after intervalMs has passed since then. Activities whose class
 * securityIgnore reports as main are checked on every creation, without the interval. The same
 * callbacks fill and empty SessionUtils.activities, and clear two stored preferences once no
 * activity is left. None of this runs until SecurityInitializer.register adds the shared instance
 * to the Application.
 */
package app.security

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.fingerprint.fingerprintManager
import com.dalletec.token.security.ISecurityIgnore
import prefs.SharedPrefsHelper
import com.alibaba.android.arouter.launcher.ARouter as Router
import validation.ValidationChecker

class SecurityLifecycleCallback : Application.ActivityLifecycleCallbacks {

    companion object {

        /**
         * 单例模式 Activity 监听类
         */
        @JvmStatic
        var instance: SecurityLifecycleCallback = SecurityLifecycleCallback()

    }

    private var currentActivity: Activity? = null

    /**
     * Incremented on start and decremented on stop, so it equals the number of activities that are
     * started but not yet stopped.
     */
    private var startedActivityCount: Int = 0
    /**
     * Starts at 0, so the first foreground entry is never held back by the interval.
     */
    private var lastCheckTime: Long = 0
    private var checkRunnable: Runnable? = null
    private var context: Context? = null
    private var handler: Handler? = Handler(Looper.getMainLooper())
    var securityIgnore: ISecurityIgnore = Router.getInstance().navigation(ISecurityIgnore::class.java)

    private var intervalMs = 60 * 1000 // 时间间隔，这里设置为1分钟

    private val logTag: String = "SecurityApplicationLifecycleCallback"


    /**
     * With onlyIntervalMs true, the check is skipped while less than intervalMs has passed since
     * lastCheckTime. Leaving at time t and returning at t + 30 s skips it; returning at t + 90 s
     * goes on to the checks below.
     */
    fun requireValidation(activity: Activity, onlyIntervalMs: Boolean = false) {
        if (onlyIntervalMs) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - lastCheckTime < intervalMs) {
               return
            }
        }
        if (ValidationChecker.getInstance().isRequired(1) || fingerprintManager.hasEnrolledFingerprints(activity)) {
            Router.getInstance().build("/security/validation")
                .navigation()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity

        if (securityIgnore.isMain(activity::class.java)) {
            requireValidation(activity)
        }
        SessionUtils.activities.add(activity)

    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        startedActivityCount++
        if (startedActivityCount == 1) {
            if (securityIgnore.isIgnore(activity::class.java)) {
                return
            }
            requireValidation(activity, true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
        val pageName = activity.componentName.className
        Log.d("CaSecurityManager","onActivityPaused: ===暂停的activity是=$pageName=")
    }

    override fun onActivityStopped(activity: Activity) {
        currentActivity = activity
        startedActivityCount--
        // the app leaves the foreground: the 60 s of requireValidation count from here
        if (startedActivityCount == 0) {
            recordCheckTime()
        }

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        currentActivity = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
        if (SessionUtils.activities.contains(activity)) {
            SessionUtils.activities.remove(activity)
        }
        if (SessionUtils.activities.size == 0) {
            SharedPrefsHelper.getSpUtils().putBoolean("screenOff",false,true)
            SharedPrefsHelper.getSpUtils().putString("accessIp","",true)
            Log.d("CaSecurityManager", "onActivityDestroyed: =====登录页面应用处于后端的本地缓存状态已经被清空==")
        }
    }

    fun recordCheckTime() {
        lastCheckTime = System.currentTimeMillis()
    }


}
