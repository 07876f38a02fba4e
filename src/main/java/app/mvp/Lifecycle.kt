/*
 * Start and destroy callbacks; BasePresenter calls onStart during its own construction.
 */
package app.mvp

interface Lifecycle {

    fun onStart()

    fun onDestroy()
}
