/*
 * Listens for a broadcast and reports the current language, as read by
 * LanguageHelper.currentLanguage from the receiving context, to one registered listener. That
 * listener must be registered through setOnSystemLanguageChangeListener before the first broadcast
 * arrives.
 */
package sdk.nextgenvpn.communicate

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.util.LanguageHelper

class LanguageBroadCast :BroadcastReceiver(){
    private val TAG = "LanguageBroadCast"
    interface OnSystemLanguageChangeListener{
        public fun onSystemLanguageChange(systemLocalLanguage:String)
    }

    /**
     * Declared lateinit, so onReceive throws UninitializedPropertyAccessException if no listener
     * was set; a second call to the setter replaces the first listener.
     */
    private lateinit var onSystemLanguageChangeListener: OnSystemLanguageChangeListener

    private fun resApp(context: Activity,activity: Class<Activity>){
        val reboot = Intent(context, activity)
        reboot.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(reboot)
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }
    private fun triggerRebirth(context: Context) {
        val packageManager: PackageManager = context.getPackageManager()
        val intent = packageManager.getLaunchIntentForPackage(context.getPackageName())
        val componentName = intent!!.component
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        context.startActivity(mainIntent)
        Runtime.getRuntime().exit(0)
    }

    override fun onReceive(p0: Context?, p1: Intent?) {
        // The intent is not read; the language comes from the context, which must be non-null
        // because of the !! assertion.
        onSystemLanguageChangeListener.onSystemLanguageChange(LanguageHelper.currentLanguage(p0!!))
    }
    fun setOnSystemLanguageChangeListener(onSystemLanguageChangeListener: OnSystemLanguageChangeListener) {
        this.onSystemLanguageChangeListener = onSystemLanguageChangeListener
    }

}
