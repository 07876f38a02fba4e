/*
 * Presenter binding Screen to DefaultModel; it adds nothing to BasePresenter.
 */
package app.cert

import app.mvp.BasePresenter

class Presenter(view: Screen, model: DefaultModel) : BasePresenter<Screen, DefaultModel>(view, model)
