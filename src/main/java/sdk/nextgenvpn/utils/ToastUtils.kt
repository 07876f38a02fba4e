/*
 * Shows custom-layout toasts and keeps a single shared reference to the last toast shown. Each
 * show cancels the previous toast first, so at most one toast from these helpers is on screen at a
 * time. The long toast uses a plain message layout at the default position. Error and success
 * toasts are short, centered, and show a status icon.
 */
package sdk.nextgenvpn.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView

import sdk.nextgenvpn.R

/**
 * This reference is shared by every function here and is replaced after each show, so the next
 * call can cancel it.
 */
private var mToast: Toast? = null

fun showLongToast(context: Context, msg: String) {
    mToast?.cancel()
    // The layout is inflated with a null parent because a Toast view has no parent at this point.
    val v = LayoutInflater.from(context).inflate(R.layout.utils_layout_toast, null)
    v.findViewById<TextView>(R.id.tv_msg).text = msg
    val toast = Toast(context)
    toast.view = v
    toast.duration = Toast.LENGTH_LONG
    toast.show()
    mToast = toast
}

/**
 * The lint check is suppressed for the same null-parent inflate.
 */
@SuppressLint("InflateParams")
private fun Context.showResultToast(msg: String, success: Boolean = false) {
    mToast?.cancel()
    val v = LayoutInflater.from(this).inflate(R.layout.utils_layout_status_toast, null)
    if (success) {
        v.findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.drawable.utils_ic_toast_success)
    } else {
        // The failure icon comes from mipmap resources, while the success icon comes from drawable
        // resources.
        v.findViewById<AppCompatImageView>(R.id.iv_status).setImageResource(R.mipmap.utils_ic_toast_failed)
    }
    v.findViewById<TextView>(R.id.tv_msg).text = msg
    val toast = Toast(this)
    toast.view = v
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.duration = Toast.LENGTH_SHORT
    toast.show()
    mToast = toast
}

/**
 * Wrapper that shows the failure icon.
 */
fun showErrorToast(context: Context, msg: String) {
    context.showResultToast(msg, false)
}

/**
 * Wrapper that shows the success icon.
 */
fun showSuccessToast(context: Context, msg: String) {
    context.showResultToast(msg, true)
}
