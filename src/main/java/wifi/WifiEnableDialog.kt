package wifi

import android.app.AlertDialog
import android.content.Context
import android.net.wifi.WifiManager
import com.dalletec.token.main.R

/**
 * Asks the user to switch Wi-Fi on and does so on consent. Only releases up to Android 9 (API 28)
 * let an app switch Wi-Fi itself.
 */
class WifiEnableDialog(private val context: Context) {

    fun openWifi() {
        AlertDialog.Builder(context)
            .setMessage(R.string.main_string_open_wifi)
            .setPositiveButton(android.R.string.ok) { dialog, _ ->
                val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                @Suppress("DEPRECATION")
                wifiManager?.isWifiEnabled = true
                dialog.dismiss()
            }
            .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
