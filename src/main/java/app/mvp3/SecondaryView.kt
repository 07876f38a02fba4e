/*
 * Marker view type adding nothing to MvpView; ViewModelPresenterA binds to it.
 */
package app.mvp3

import app.mvp.MvpView

interface SecondaryView : MvpView
