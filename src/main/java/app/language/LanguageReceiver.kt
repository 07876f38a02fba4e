/*
 * A broadcast receiver that, for every broadcast it receives, passes the language reported by
 * LocalizedText.getLanguage to a listener. It also offers helpers that restart the whole app or a
 * given activity.
 */
package app.language

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.util.LocalizedText

class LanguageReceiver: BroadcastReceiver() {
    val broadcastTag = "LanguageBroadCast"
    /**
     * Must be assigned before the first broadcast arrives, or onReceive throws.
     */
    lateinit var onSystemLanguageChangeListener: LanguageChangeListener

    interface LanguageChangeListener {
        fun onLanguageChanged(localization: String)
    }

    fun restartApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Starts the launch activity in a fresh task and then ends the process.
        context.startActivity(Intent.makeRestartActivityTask(intent.component))
        Runtime.getRuntime().exit(0)
    }

    fun restartActivity(activity: Activity, targetActivity: Class<Activity>) {
        val intent = Intent(activity, targetActivity)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        onSystemLanguageChangeListener.onLanguageChanged(LocalizedText.getLanguage(context))
    }
}
