/*
 * Runs ShellUtils.saveLogcat on AsyncTask's background thread and writes the output to
 * token_log.txt in the app's external Downloads files directory. The params passed to execute are
 * ignored.
 */
package com.valvimex.velnoria.main.businessre

import android.content.Context
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import app.util.ShellUtils
import java.io.File

class LogAsyncTask(val context: Context) : AsyncTask<String, Int, Any>() {
    private val TAG = "LogAsyncTask"
    override fun doInBackground(vararg params: String?) {
        Log.d(TAG, "doInBackground: ===当前的任务线程为=${Thread.currentThread().name}====")
        ShellUtils.saveLogcat(getLogPath("token_log.txt"))
    }


    /**
     * If getExternalFilesDir returns null, StringBuffer appends the text "null", which gives the
     * path "null/token_log.txt".
     */
    fun getLogPath(subPath: String): String {
        return StringBuffer().append(
            context.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS
            )
        ).append(File.separator).append(subPath).toString()
    }


}
