/*
 * Shows the About screen: the app version, an update check, policy and filing links, and entries
 * for link management and feedback. isDefaultApp is fixed at construction by comparing the package
 * name, and initView uses it to show or hide the filing row, the update check and the policy
 * links. The update flow runs from the click through an init check and buildUrl into
 * UpdateHelper.checkUpdate, whose onUpdate stores apkUrl. It then either downloads at once or
 * opens install-permission settings, and the result comes back through onActivityResult, which
 * retries the download. apkUrl is the state these steps share.
 */
package com.dalletec.token.main.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.valvimex.velnoria.main.businessre.AppSp
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.ui.titile.TitleBar
import com.dalletec.token.ui.widget.SettingItemView
import com.dalletec.token.update.service.DownLoadService
import core.AppContext
import config.AppConfig
import app.mvp3.AppView
import app.mvp3.BlankPresenterB
import app.mvp3.ViewModelPresenterD
import dialog.LoadingDialog
import download.DownloadConfig
import main.R
import com.alibaba.android.arouter.launcher.ARouter as Router
import rx.RxViewUtils
import titlebar.TitleBarListener
import toast.ToastUtil
import app.update.UpdateHelper
import app.update.UpdateListener
import appinfo.PackageUtils
import network.UrlValidator
import java.util.concurrent.TimeUnit
import login.R as LR

class SettingAboutActivity : BaseMvpActivity<ViewModelPresenterD>(), AppView {
    /**
     * Written by onUpdate and read by downloadApk; while it is null or empty, downloadApk does
     * nothing.
     */
    var apkUrl: String? = null
    /**
     * Evaluated once at construction using AppContext.context rather than the activity.
     */
    private val isDefaultApp = PackageUtils.getPackageName(AppContext.context) == "com.dalletec.token"
    /**
     * Request code that onActivityResult matches to recognize the return from the
     * install-permission settings page.
     */
    private val INSTALL_REQUEST_CODE = 1
    /**
     * Created in initView and passed to UpdateHelper; the click stream's error handler dismisses
     * it through a null-checked call.
     */
    var loadingDialog: LoadingDialog? = null

    override fun showError(error: Exception) {

    }

    override fun createPresenter(): ViewModelPresenterD {
        return ViewModelPresenterD(this, BlankPresenterB())
    }

    override fun getLayoutId(): Int {
        return R.layout.main_setting_about
    }

    override fun initData() {
        // For a version name of "2.3.1" the label reads "v2.3.1".
        findViewById<TextView>(R.id.setting_app_version).text = "v" + PackageUtils.getVersionName(this)
    }

    override fun initListeners() {
        findViewById<TitleBar>(R.id.item_about_titlebar).setTitleBarListener(object : TitleBarListener {
            override fun onBack() {
                finish()
            }

            override fun onRightClick() {

            }
        })
        RxViewUtils.clicks(findViewById<SettingItemView>(R.id.item_check_version)).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe({
                // 检查版本更新
                // 若用户未初始化，提示：请先完成初始化
                if (!AppSp.isInitConfig()) {
                    ToastUtil.showMessage(getString(R.string.main_string_init_first))
                } else
                    UpdateHelper.checkUpdate(
                        buildUrl(AppConfig.getIp().toString(), AppConfig.getPort().toString()),
                        true, true, this, loadingDialog,
                        object : UpdateListener {
                            // apkUrl is stored in both branches so the retry after the permission
                            // grant can use it; withData true downloads now, false asks for
                            // install permission first.
                            override fun onUpdate(withData: Boolean, url: String?) {
                                apkUrl = url
                                if (withData) {
                                    downloadApk()
                                } else {
                                    openInstallPermissionSettings()
                                }

                            }
                        }, this
                    )
            }, {
                // 加载框dismiss
                loadingDialog?.dismiss()
            })

        // These link rows use a 500 ms throttle window instead of the one second used for the
        // update check.
        RxViewUtils.clicks(findViewById<TextView>(R.id.tv_about_user_policy)).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                openUserPolicy()
            }
        RxViewUtils.clicks(findViewById<TextView>(R.id.tv_about_privacy_policy)).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                openPrivacyPolicy()
            }

        RxViewUtils.clicks(findViewById<RelativeLayout>(R.id.layout_fillings_layout)).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                openIcpRecord()
            }
        //链接管理界面
        RxViewUtils.clicks(findViewById<SettingItemView>(R.id.item_link_manager)).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                // Both list entries require a logged-in account and show a toast otherwise;
                // navigation(this) routes with the activity as context.
                if (!AppSp.isAccountLogin()) {
                    ToastUtil.showMessage(getString(R.string.main_string_login_first))
                } else
                    Router.getInstance().build("/main/linkManagerActivity").navigation(this)
            }

        //意见反馈界面
        RxViewUtils.clicks(findViewById<SettingItemView>(R.id.item_feed_back)).throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe {
                if (!AppSp.isAccountLogin()) {
                    ToastUtil.showMessage(getString(R.string.main_string_login_first))
                } else
                    Router.getInstance().build("/main/feedBackActivity").navigation(this)
            }
    }

    @SuppressLint("CheckResult")
    fun downloadApk() {
        // A missing URL returns silently, with no toast.
        if (apkUrl.isNullOrEmpty()) {
            return
        }
        val intent = Intent(this, DownLoadService::class.java)
        // The service reads the action value 1 and the DownloadConfig extra under these keys, so
        // the keys must match what DownLoadService expects.
        intent.putExtra("TAG_ACTION", 1)
        val config = DownloadConfig()
        config.url = apkUrl.toString()
        config.savePath = cacheDir.absolutePath
        config.fileName = "/valvimex/token.apk"
        intent.putExtra("TAG_DOWNLOAD_CONFIG", config)
        startService(intent)
        // The toast appears as soon as the service is started, not when the download finishes.
        ToastUtil.showMessage(getString(R.string.main_string_background_download))
    }

    /**
     * 备案查询
     */
    fun openIcpRecord() {
        // The filing page opens with an empty title.
        Router.getInstance().build("/web/generalWeb")
            .withString("WEB_TITLE", "")
            .withString("WEB_URL", "https://beian.miit.gov.cn")
            .navigation(this)
    }

    fun buildUrl(ip: String, port: String): String {
        val url = "https://$ip:$port"
        val valid = UrlValidator.parseUrl(url)
        if (valid != null) {
            return if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
                "https://${ip}:${port}"
            } else {
                "${ip}:${port}"
            }
        }
        return ""
    }

    /**
     * 隐私政策
     */
    fun openPrivacyPolicy() {
        // The _t query value is the current time in milliseconds, so each open requests a distinct
        // URL.
        Router.getInstance().build("/web/generalWeb")
            .withString("WEB_TITLE", getString(LR.string.login_string_app_privacy_policy))
            .withString("WEB_URL", "https://www.vendor.example/app-privacy.html?_t=${System.currentTimeMillis()}")
            .navigation(this)
    }

    fun openInstallPermissionSettings() {
        // Opens the system page where the user allows this package to install unknown apps; the
        // outcome comes back through onActivityResult under INSTALL_REQUEST_CODE.
        val intent = Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${packageName}")
        )
        startActivityForResult(intent, INSTALL_REQUEST_CODE)
    }

    /**
     * 用户协议
     */
    fun openUserPolicy() {
        Router.getInstance().build("/web/generalWeb")
            .withString("WEB_TITLE", getString(LR.string.login_string_app_user_policy))
            .withString("WEB_URL", "https://www.vendor.example/user-agreement.html?_t=${System.currentTimeMillis()}")
            .navigation(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the install-permission request is handled. A granted install permission retries the
        // download with the stored apkUrl; otherwise only a tip is shown.
        if (requestCode == INSTALL_REQUEST_CODE) {
            // Because the checks short-circuit, canRequestPackageInstalls is reached only on API
            // 26 and above, where it exists; older devices proceed straight to the download.
            if (resultCode == Activity.RESULT_OK || Build.VERSION.SDK_INT < Build.VERSION_CODES.O ||
                packageManager.canRequestPackageInstalls()
            ) {
                downloadApk()
            } else {
                ToastUtil.showTip(getString(R.string.main_string_no_install_permission))
            }
        }
    }

    override fun initView() {
        Log.d("SettingAboutActivity", "initView:   print the appId===${isDefaultApp}")
        loadingDialog = LoadingDialog(this)
        // All three blocks test the same flag: for any other package the filing row, the update
        // check, both policy links and tv_about_yu are hidden.
        if (!isDefaultApp) {
            findViewById<RelativeLayout>(R.id.layout_fillings_layout).visibility = View.GONE
        } else {
            findViewById<RelativeLayout>(R.id.layout_fillings_layout).visibility = View.VISIBLE
        }
        if (!isDefaultApp) {
            findViewById<SettingItemView>(R.id.item_check_version).visibility = View.GONE
        } else {
            findViewById<SettingItemView>(R.id.item_check_version).visibility = View.VISIBLE
        }
        if (!isDefaultApp) {
            findViewById<TextView>(R.id.tv_about_user_policy).visibility = View.GONE
            findViewById<TextView>(R.id.tv_about_yu).visibility = View.GONE
            findViewById<TextView>(R.id.tv_about_privacy_policy).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_about_user_policy).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_about_yu).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_about_privacy_policy).visibility = View.VISIBLE
        }
    }
}
