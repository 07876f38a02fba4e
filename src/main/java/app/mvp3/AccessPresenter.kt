/*
 * Pairs an AccessView with an AccessModel and adds nothing beyond BasePresenter.
 */
package app.mvp3

import app.mvp.BasePresenter

class AccessPresenter(view: AccessView, model: AccessModel) : BasePresenter<AccessView, AccessModel>(view, model)
