package validation

import app.mvp.MvpView

/**
 * The unlock screen's side: it shows the gesture pad and fingerprint button for the locks that are
 * on (updateView) and errors (onError, which showError reaches).
 */
interface SecurityValidationView : MvpView {
    fun updateView()

    fun onError(error: Exception)

    override fun showError(e: Exception) = onError(e)
}
