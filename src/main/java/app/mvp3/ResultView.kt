/*
 * View contract with one callback carrying a status string and a message.
 */
package app.mvp3

import app.mvp.MvpView

interface ResultView : MvpView {
    fun onResult(status: String, message: String)
}
