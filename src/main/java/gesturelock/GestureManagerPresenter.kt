package gesturelock

import app.mvp.BasePresenter

/**
 * Adds nothing to BasePresenter; it only pairs GestureManagerView with GestureManagerModel.
 */
class GestureManagerPresenter(view: GestureManagerView, model: GestureManagerModel) : BasePresenter<GestureManagerView, GestureManagerModel>(view, model)
