package common

import app.util.SpUtils
import config.AppConfig

/**
 * The server set-up screen's stored choices: the privacy box and the server address, kept under the
 * keys config.AppConfig reads.
 */
object AppConfig2 {
    private const val KEY_PRIVACY_AGREED = "isPrivacyAgreed"

    var isPrivacyAgreed: Boolean
        get() = SpUtils.getDefaultInstance().getBooleanOrFalse(KEY_PRIVACY_AGREED)
        set(value) = SpUtils.getDefaultInstance().putBoolean2(KEY_PRIVACY_AGREED, value, true)

    var savedHost: String
        get() = AppConfig.getIp()
        set(value) = SpUtils.getDefaultInstance().putString2(AppConfig.KEY_HOST, value, true)

    var savedPort: String
        get() = AppConfig.getPort()
        set(value) = SpUtils.getDefaultInstance().putString2(AppConfig.KEY_PORT, value, true)
}
