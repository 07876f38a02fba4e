package app.util

import java.io.File

/** Shell commands the app runs on the device. */
object ShellUtils {
    /** Writes the app's logcat so far to the file at path. */
    fun saveLogcat(path: String) {
        File(path).parentFile?.mkdirs()
        Runtime.getRuntime().exec(arrayOf("logcat", "-d", "-f", path)).waitFor()
    }
}
