package app.notify

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import sdk.nextgenvpn.sdpaccess.NotificationUtil

/**
 * The app's notices (VPN reconnect, logout, exit) and the way to the system's notification settings.
 */
object NotificationHelper {

    /** Posts msg as an auto-cancelling notice on channel channelId (created with channelName). */
    @JvmStatic
    fun showNotification(context: Context, channelId: String, channelName: String, msg: String) {
        NotificationUtil.showCompileNotify(context, channelId, channelName, msg)
    }

    /** Opens this app's notification settings; nothing happens without an activity. */
    @JvmStatic
    fun openNotifySettings(activity: Activity?) {
        activity ?: return
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
        } else {
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(android.net.Uri.fromParts("package", activity.packageName, null))
        }
        activity.startActivity(intent)
    }
}
