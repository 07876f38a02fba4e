package app.util

import toast.ToastUtil

/** Shows the text as a toast. */
fun String.showToast() = ToastUtil.showToast(this)
