/*
 * Pairs a PageView with a NoOpModel through BasePresenter and adds no behavior of its own.
 */
package app.mvp2

import app.mvp.BasePresenter

class PagePresenter( view: PageView, model: NoOpModel) : BasePresenter<PageView, NoOpModel>(view, model) {}
