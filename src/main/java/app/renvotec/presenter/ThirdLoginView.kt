/*
 * Empty view contract used by DevicePresenter. It adds nothing to MvpView.
 */
package app.renvotec.presenter

import app.mvp.MvpView

interface ThirdLoginView : MvpView {
}
