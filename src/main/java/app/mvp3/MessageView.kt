package app.mvp3

import app.mvp.MvpView

/**
 * Implementers must handle the message, hideLoading3 and readiness callbacks separately.
 */
interface MessageView : MvpView {
    fun showMessage(message: String)
    fun hideLoading3()
    fun onReady()
}
