package gesturelock

import app.mvp.MvpView

/**
 * The screen's side: updateView and onError (which showError reaches).
 */
interface GestureManagerView : MvpView {
    fun updateView()

    fun onError(error: Exception)

    override fun showError(e: Exception) = onError(e)
}
