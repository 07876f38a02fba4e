/*
 * View contract for the config init screen. ConfigInitPresenter calls only navigateToNext, after
 * its delay.
 */
package app.renvotec.presenter

import app.mvp.MvpView

interface LoginView : MvpView {
    fun showProgress()
    fun hideProgress()
    fun navigateToNext()
}
