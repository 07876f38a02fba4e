package config

import app.util.SpUtils

/**
 * The server host and port that the user set up last.
 */
object AppConfig {
    const val KEY_HOST = "savedHost"
    const val KEY_PORT = "savedPort"

    @JvmStatic
    fun getIp(): String = SpUtils.getDefaultInstance().getString(KEY_HOST)

    @JvmStatic
    fun getPort(): String = SpUtils.getDefaultInstance().getString(KEY_PORT)
}
