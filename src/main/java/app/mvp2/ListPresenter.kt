/*
 * Pairs a TokenCallback view with a StubModel through BasePresenter and adds no behavior.
 */
package app.mvp2

import app.mvp.BasePresenter

class ListPresenter(view: TokenCallback, model: StubModel) : BasePresenter<TokenCallback, StubModel>(view, model) {}
