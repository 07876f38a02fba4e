package app.mvp

import rx.protected__2

interface MvpView {
    fun showLoading()
    fun hideLoading()
    fun showError(e: Exception)
    /**
     * The result may be null.
     */
    fun <T> requestData(): protected__2<T>?
}
