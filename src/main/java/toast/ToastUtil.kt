package toast

import android.widget.Toast
import core.AppContext

/**
 * Toasts shown with the application context.
 */
object ToastUtil {
    fun showShort(message: String) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLong(message: String) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_LONG).show()
    }
}
