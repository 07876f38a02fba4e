package app.format

import android.util.Log
import app.session.AppSession
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's log: each line goes to logcat and is appended to the day's .txt file in the session's
 * log folder (the files SessionUtils cleans and the settings share). The first argument of each call
 * names the part that logs (session core, SDK holder, debug flag or log path) and is not written.
 */
object AppLogger {
    @JvmField
    val instance = this

    @JvmField
    val logger = this

    private var appId = ""
    private var tag = "AppLogger"

    fun setAppId(appId: String) {
        this.appId = appId
    }

    fun setTag(tag: String) {
        this.tag = tag
    }

    @JvmStatic
    fun log(logContext: Any?, tag: String?, message: String?) {
        Log.d(tag ?: this.tag, message ?: "")
        val path = runCatching { AppSession.instance.getLogPath() }.getOrDefault("")
        if (path.isEmpty()) return
        val now = Date()
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(now)
        val time = SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now)
        synchronized(this) {
            runCatching { File(path, "${appId}_$day.txt").appendText("$time $tag: $message\n") }
        }
    }

    @JvmStatic
    fun writeLog(logContext: Any?, tag: String?, message: String?) = log(logContext, tag, message)

    /** A fresh id that ties together the log lines of one request. */
    fun newRequestId(): String? = java.util.UUID.randomUUID().toString()

    fun write(logContext: Any?, tag: String?, message: String?) = log(logContext, tag, message)

    @JvmStatic
    fun d(logContext: Any?, tag: String?, message: String?) = log(logContext, tag, message)

    @JvmStatic
    fun i(logContext: Any?, tag: String?, message: String?) = log(logContext, tag, message)

    @JvmStatic
    fun error(logContext: Any?, tag: String?, message: String?) = log(logContext, tag, message)

    /** The session's log folder (what applyCertificate is handed as its log path), or null before the session has one. */
    @JvmStatic
    fun logId(): String? = runCatching { AppSession.instance.getLogPath() }.getOrNull()
}
