/*
 * Marker view type with no methods; ViewModelPresenterC uses it as its view.
 */
package app.mvp3

import app.mvp.MvpView

interface ViewMarkerA : MvpView
