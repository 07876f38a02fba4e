/*
 * Display states that a device action screen can switch between, plus restoring a saved address.
 */
package app.renvotec.presenter

import app.mvp.MvpView

interface DeviceActionView : MvpView {
    fun showDefault()
    fun showContent()//显示内容
    fun showEmpty()//显示空数据
    fun showError(msg: String)
    fun hideContent() //隐藏界面所有内容
    fun restoreSavedAddress()
}
