package app.renvotec.presenter

import android.content.Context
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.OnConfigInitCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaConfigController
import app.mvp.BasePresenter
import common.AppConfig2
import network.UrlValidator

/**
 * Server set-up screen: keeps the typed address, filters and checks the port, and runs the config
 * init (the same steps as ConfigInitPresenter.initConfig) with its result sent to the view.
 */
class ServiceConfigPresenter(view: DeviceActionView, model: StubDestroyableThree, context: Context) :
    BasePresenter<DeviceActionView, StubDestroyableThree>(view, model), OnConfigInitCallback {

    fun onViewReady() {
        view?.restoreSavedAddress()
    }

    /**
     * A usable host and port are saved as typed and enable the connect button; anything else
     * disables it.
     */
    fun onAddressChanged(ip: String, port: String) {
        view?.showDefault()
        if (UrlValidator.getHost(ip).isNullOrEmpty() || !isValidPort(port)) {
            view?.showEmpty()
            return
        }
        AppConfig2.savedHost = ip
        AppConfig2.savedPort = port
        view?.showContent()
    }

    fun filterPort(port: String): String = port.filter { it.isDigit() }.take(5)

    fun isValidPort(port: String): Boolean = port.toIntOrNull() in 1..65535

    fun initServiceConfig(context: Context, ip: String?, port: String?) {
        val host = if (ip.isNullOrEmpty()) null else UrlValidator.getHost(ip)
        if (host.isNullOrEmpty() || port.isNullOrEmpty() || UrlValidator.validate("$host:$port") == null) {
            view?.hideLoading()
            view?.showError(IllegalArgumentException("$ip:$port"))
            return
        }
        CaConfigController.getInstance().init(context, host, port, this)
    }

    override fun onExecuting() {}

    override fun onSuccess() {
        // The splash's rule: the config counts as initialised once a local config is stored.
        AppSp.setInitConfig(!ServiceConfig.getLocalConfigStr().isNullOrEmpty())
        view?.hideLoading()
        view?.hideContent()
    }

    override fun onFailed(throwable: Throwable?) {
        view?.hideLoading()
        view?.showError(throwable?.message ?: "")
    }
}
