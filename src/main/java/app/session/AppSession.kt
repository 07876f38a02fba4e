package app.session

import android.content.Context
import android.os.Environment

/**
 * The app-wide session: the application context, the app id and where the logs go. It is also the
 * log context ("core") handed to AppLogger.
 */
class AppSession private constructor() {
    lateinit var appContext: Context
        private set

    @get:JvmName("contextProperty")
    val context: Context
        get() = appContext

    val appCtx: Context
        get() = appContext

    var appId: String = ""

    /** Debug builds log more (the application's debuggable flag). */
    val isDebug: Boolean
        get() = appContext.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0

    @get:JvmName("coreProperty")
    val core: AppSession
        get() = this

    /** The VPN SDK's log context. */
    val vpnCore: app.format.SdkConfigHolder
        get() = app.format.SdkConfigHolder.getInstance()

    fun core(): AppSession = this

    fun getCore(): AppSession = this

    fun getContext(): Context = appContext

    fun setContext(context: Context) {
        appContext = context.applicationContext ?: context
    }

    /** The folder of the log files: the app's external Downloads folder, as SessionUtils cleans it. */
    fun getLogPath(): String =
        appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath ?: ""

    companion object {
        @JvmField
        val instance = AppSession()

        @JvmStatic
        fun getInstance() = instance
    }
}
