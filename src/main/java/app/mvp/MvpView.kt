/*
 * View contract for loading and error display, plus an optional rxlifecycle transformer.
 */
package app.mvp

import com.trello.rxlifecycle2.LifecycleTransformer

interface MvpView {
    fun showLoading()
    fun hideLoading()
    fun showError(e: Exception)
    fun <T> requestData(): LifecycleTransformer<T>?
}
