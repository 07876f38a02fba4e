/*
 * BasePresenter calls onDestroy on its model when the presenter is destroyed.
 */
package app.mvp

interface Destroyable {

    fun onDestroy()
}
