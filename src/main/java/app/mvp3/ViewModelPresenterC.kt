/*
 * Pairs a ViewMarkerA with a BlankPresenterD model, adding nothing beyond BasePresenter's own
 * behavior.
 */
package app.mvp3

import app.mvp.BasePresenter

class ViewModelPresenterC(
    view: ViewMarkerA,
    model: BlankPresenterD
) : BasePresenter<ViewMarkerA, BlankPresenterD>(view, model)
