/*
 * Binds a ThirdLoginView to a DeviceModel through BasePresenter and adds no behavior of its own.
 */
package app.renvotec.presenter

import app.mvp.BasePresenter

class DevicePresenter(view: ThirdLoginView, model: DeviceModel) : BasePresenter<ThirdLoginView, DeviceModel>(view, model) {
}
