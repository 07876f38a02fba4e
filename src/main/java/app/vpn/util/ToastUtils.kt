/*
 * Shows short toasts with custom layouts and keeps the last one in currentToast, so every new
 * toast cancels the one before it. Plain toasts use the default position, while status toasts are
 * centered with a success or failure icon.
 */
package app.vpn.util

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import build.R


object ToastUtils {
private var currentToast: Toast? = null
fun showToast(context: Context, msg: String) {
    // Cancelling first makes rapid calls replace the visible toast instead of queuing behind it.
    currentToast?.cancel()
    // With a null root, the layout_ attributes on the layout's root view are not applied.
    val view = LayoutInflater.from(context).inflate(R.layout.utils_layout_toast, null)
    view.findViewById<TextView>(R.id.tv_msg).text = msg
    val toast = Toast(context).also {
        it.view = view
        it.duration = Toast.LENGTH_SHORT
    }
    toast.show()
    currentToast = toast
}

@SuppressLint("InflateParams")
fun showStatusToast(context: Context, msg: String?, isSuccess: Boolean = false) {
    currentToast?.cancel()
    val view = LayoutInflater.from(context).inflate(R.layout.utils_layout_status_toast, null)
    // The success icon comes from drawables and the failure icon from mipmaps.
    if (isSuccess) {
        view.findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.utils_ic_toast_success)
    } else {
        view.findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.utils_ic_toast_failed)
    }
    view.findViewById<TextView>(R.id.tv_msg).text = msg
    val toast = Toast(context).also {
        it.view = view
        it.setGravity(Gravity.CENTER, 0, 0)
        it.duration = Toast.LENGTH_SHORT
    }
    toast.show()
    currentToast = toast
}

fun showSuccessToast(context: Context, msg: String) {
    showStatusToast(context, msg, true)
}

fun showFailedToast(context: Context, msg: String) {
    showStatusToast(context, msg, false)
}
}
