/*
 * Marker view for the H5 login screen. It adds nothing to MvpView.
 */
package app.renvotec.presenter

import app.mvp.MvpView

interface H5LoginView : MvpView
