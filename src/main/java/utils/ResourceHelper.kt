package utils

import android.content.Context
import android.content.res.Resources

/**
 * Keeps a pad's resources at the default font scale, whatever the system font size is.
 */
object ResourceHelper {
    object ConfigUpdater {
        @Suppress("DEPRECATION")
        fun update(isPad: Boolean, resources: Resources, context: Context) {
            val config = resources.configuration
            if (isPad && config.fontScale != 1f) {
                config.fontScale = 1f
                resources.updateConfiguration(config, resources.displayMetrics)
            }
        }
    }
}
