/*
 * Runs the splash screen: it shows the app name and version, asks the presenter to start a delayed
 * init, and compares the stored local config with an MD5 fetched from the server. Setup runs
 * through base-class hooks, namely createPresenter, getLayoutId, initVersionView, initSplash and
 * initConfig. The presenter's LoginView callbacks then pick the next route (H5 login, service
 * config or main), and each of them finishes this activity. Only a config mismatch is reported, as
 * a "localConfigChange" tracking event.
 */
package com.dalletec.token.login.activities

import bus.EventTracker
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import appinfo.PackageUtils
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.valvimex.velnoria.api.http.beans.response.DataResponse
import com.valvimex.velnoria.main.businessre.AppSp
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.config.ServiceConfig
import com.valvimex.velnoria.main.controller.CaAccountController
import com.dalletec.token.base.component.BaseMvpActivity
import config.AppConfig
import core.AppContext
import login.R
import network.UrlValidator
import app.renvotec.presenter.ConfigInitPresenter
import app.renvotec.presenter.LoginView
import app.renvotec.presenter.StubDestroyableOne
import app.security.SessionUtils
import app.util.Base64Utils
import app.util.HashUtils
import app.util.LocalizedText

/**
 * 启动令牌activity
 * 实现LoginView接口
 */
@Route(path = "/login/splash")
class SplashActivity : BaseMvpActivity<ConfigInitPresenter?>(), LoginView {
    override fun createPresenter(): ConfigInitPresenter {
        // A new presenter is built on each call, with this activity as its LoginView.
        return ConfigInitPresenter(this, StubDestroyableOne())
    }

    override fun initVersionView() {
        val presenter = presenter

        // When the presenter is null, no delayed init is started.
        presenter?.startDelayedInit(this, 2)

        val txtVersionName = findViewById<TextView>(R.id.app_version)
        // The version name gets a "V" prefix, so "1.2.0" is shown as "V1.2.0".
        txtVersionName.text = "V" + PackageUtils.getVersionName(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 不是任务栈根页面且由桌面图标启动时直接关闭
        if (!this.isTaskRoot) {
            val mainIntent: Intent = getIntent()
            val action: String? = mainIntent.getAction()
            // If the app's task already exists and the launcher icon is tapped again, a second
            // splash would open on top of it. Finishing returns the user to the existing task
            // instead.
            if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity_splash
    }

    override fun initSplash() {
        val hintSplash: StringBuffer = StringBuffer()
        hintSplash.append(getString(R.string.login_string_app_name))
        val language = LocalizedText.getLanguage(AppContext.context)
        // This is a substring test, so any language string that contains "en" gets the two spaces.
        if (language.contains("en")) { // 英文时在应用名后空两格
            hintSplash.append("  ")
        }
        hintSplash.append(getString(R.string.login_string_app_splashing_tip))
        val tvTipspath = findViewById<TextView>(R.id.tv_splash_bottom)
        tvTipspath.text = hintSplash

        /******删除日志文件*****/
        SessionUtils.deleteLogFiles()

        // The MD5 check runs before the RA service fallback below, and it reads the config as it
        // is stored at this point.
        checkLocalConfigMd5()
        val raservice = ServiceConfig.getRaService()
        if (raservice == null || raservice.isEmpty()) {
            if (!AppConfig.getIp().toString().isEmpty() && !AppConfig.getPort().toString()
                    .isEmpty()
            ) {
                buildServerAddress(AppConfig.getIp().toString(), AppConfig.getPort().toString())
            }
        }
    }

    /**
     * 检测本地配置信息是否有修改。PS 依据是本地配置信息与后台配置信息是否一致
     */
    fun checkLocalConfigMd5() {
        val localConfigStr = ServiceConfig.getLocalConfigStr()
        // If the IP or the port is empty, no request is sent and nothing is tracked.
        if (!AppConfig.getIp().toString().isEmpty() && !AppConfig.getPort().toString().isEmpty()) {
            val raserviceaddress =
                buildServerAddress(AppConfig.getIp().toString(), AppConfig.getPort().toString())
            val instance = CaAccountController.getInstance()
            // When no controller instance exists, nothing happens. The callback keeps the config
            // string read above, not whatever is stored when the reply arrives.
            instance?.getEachMD5Values(
                raserviceaddress,
                LocalConfigMd5Callback(localConfigStr)
            )
        }
    }

    fun buildServerAddress(ip: String, port: String): String {
        val urlStr = "https://$ip:$port"
        val uri = UrlValidator.parseUrl(urlStr)
        if (uri != null) {
            val sb = StringBuilder()
            if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
                sb.append("https://")
            }

            sb.append(ip).append(':').append(port)

            return sb.toString()
        }
        return ""
    }

    override fun initConfig() {
        super.initConfig()
        // Views are set up after the base config step and before the init flag is written.
        setupViews()
        val localConfigStr = ServiceConfig.getLocalConfigStr()
        // The config counts as initialised once a local config is stored.
        AppSp.setInitConfig(!localConfigStr.isNullOrEmpty())
    }

    /**
     * 判断本地信息与后台信息是否一致
     */
    class LocalConfigMd5Callback(private val localConfigStr: String?) :
        RequestServiceCallback.RequestMD5CallBack<DataResponse<Any>> {
        override fun onSuccess(data: DataResponse<Any>) {
            val md5Data: String = data.data as String
            // The local value is the MD5 of the Base64 of the config bytes, which must equal the
            // server string exactly. Data that is not a String throws here; a null localConfigStr
            // counts as a mismatch.
            val localmd5 = localConfigStr?.let { HashUtils.md5(Base64Utils.encode(it.toByteArray())) }
            val match = localmd5 == md5Data
            if (!match) {
                // Only a mismatch is tracked, so a match leaves no trace.
                EventTracker.getInstance().track("localConfigChange")
            }
        }

        override fun onFailed(code: String, t: String?, sysid: String?) {
            // A failed request is only logged. No event is tracked, so a failure looks the same as
            // a match afterwards.
            Log.d(
                "",
                "onFailed: --初始化服务器错误啦-======code=$code=== message=$t= sysId=$sysid====--"
            )
        }
    }

    /***接口回调方法*/
    override fun showProgress() {
        // This callback does not show progress. It opens the H5 login route, and finishing means
        // Back will not return to the splash.
        ARouter.getInstance().build("/login/h5login").navigation(this)
        finish()
    }

    override fun hideProgress() {
        // This opens the service-config route and closes the splash.
        ARouter.getInstance().build("/login/serviceconfig").navigation(this)
        finish()
    }

    /**
     * Errors are ignored here, so the splash stays open until some other callback navigates.
     */
    override fun showError(error: Exception) {
    }

    override fun navigateToNext() {
        // The current account is passed as the "account" extra. Navigation is called without a
        // context.
        ARouter.getInstance().build("/main/main")
            .withSerializable("account", AppSp.currentAccount).navigation()
        finish()
    }

    override fun initListeners() {
    }
}
