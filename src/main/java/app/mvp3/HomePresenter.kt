/*
 * Pairs a HomeView with a HomeModel and adds nothing beyond BasePresenter.
 */
package app.mvp3

import app.mvp.BasePresenter

class HomePresenter(view: HomeView, model: HomeModel) : BasePresenter<HomeView, HomeModel>(view, model)
