package gesturelock

import app.mvp.BasePresenter

/**
 * Adds nothing to BasePresenter; it only pairs GestureLockView with GestureLockModel.
 */
class GestureLockPresenter(view: GestureLockView, model: GestureLockModel) : BasePresenter<GestureLockView, GestureLockModel>(view, model)
