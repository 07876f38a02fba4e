/*
 * Pairs an AppView with a BlankPresenterB model, adding nothing beyond BasePresenter's own
 * behavior.
 */
package app.mvp3

import app.mvp.BasePresenter

class ViewModelPresenterD(
    view: AppView,
    model: BlankPresenterB
) : BasePresenter<AppView, BlankPresenterB>(view, model)
