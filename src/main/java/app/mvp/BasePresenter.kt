/*
 * Presenter base that holds a view and an optional model. Construction calls onStart, and
 * onDestroy nulls both and destroys the model, so isViewDetached turns true afterwards.
 */
package app.mvp

abstract class BasePresenter<V : MvpView, M : Destroyable> protected constructor(view: V, model: M?) :
    Lifecycle {

    protected var view: V? = view
    protected var model: M? = model

    init {
        onStart()
    }

    protected constructor(view: V) : this(view, null)

    override fun onDestroy() {
        view = null
        model?.onDestroy()
        model = null
    }

    protected fun isViewDetached(): Boolean {
        return view == null
    }

    override fun onStart() {
    }
}
