/*
 * Marker view type for LaunchAppPresenter, which never calls back into it.
 */
package app.mvp3

import app.mvp.MvpView

interface LaunchAppView : MvpView
