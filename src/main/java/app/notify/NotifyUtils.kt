package app.notify

import android.app.Activity
import androidx.core.app.NotificationManagerCompat

/** Whether the user lets the app post notifications. */
object NotifyUtils {
    fun isNotificationEnabled(activity: Activity?): Boolean =
        activity != null && NotificationManagerCompat.from(activity).areNotificationsEnabled()
}
