package gesturelock

import app.mvp.MvpView

/**
 * The screen's side: it shows the prompt for the current mode (updateView) and errors (onError,
 * which showError reaches).
 */
interface GestureLockView : MvpView {
    fun updateView()

    fun onError(error: Exception)

    override fun showError(e: Exception) = onError(e)
}
