package toast

import android.widget.Toast
import core.AppContext

/**
 * Toasts shown with the application context. The warning, error, success, tip and info forms are
 * short toasts of the message; the long forms stay up longer.
 */
object ToastUtil {
    fun showShort(message: String?) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_SHORT).show()
    }

    fun showLong(message: String?) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_LONG).show()
    }

    fun show(message: String?) = showShort(message)

    fun showToast(message: String?) = showShort(message)

    fun showMessage(message: String?) = showShort(message)

    fun showTip(message: String?) = showShort(message)

    fun showInfo(message: String?) = showShort(message)

    fun showWarning(message: String?) = showShort(message)

    fun showSuccess(message: String?) = showShort(message)

    fun showError(message: String?) = showShort(message)

    fun showErrorToast(message: String?) = showShort(message)

    fun showLongToast(message: String?) = showLong(message)
}
