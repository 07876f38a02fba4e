/*
 * Pairs a ViewMarkerB with a NoOpPresenter model, adding nothing beyond BasePresenter's own
 * behavior.
 */
package app.mvp3

import app.mvp.BasePresenter

class ViewModelPresenterB(
    view: ViewMarkerB,
    model: NoOpPresenter
) : BasePresenter<ViewMarkerB, NoOpPresenter>(view, model)
