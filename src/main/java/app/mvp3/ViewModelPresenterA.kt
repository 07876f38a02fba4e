/*
 * Pairs a SecondaryView with a ShareLogModel, adding nothing beyond BasePresenter's own behavior.
 */
package app.mvp3

import app.mvp.BasePresenter

class ViewModelPresenterA(
    view: SecondaryView,
    model: ShareLogModel
) : BasePresenter<SecondaryView, ShareLogModel>(view, model)
