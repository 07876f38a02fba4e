package app.mvp3

import app.mvp.MvpView

/**
 * Implementers must handle the message and readiness callbacks separately.
 */
interface MessageView : MvpView {
    fun showMessage(message: String)
    fun onReady()
}
