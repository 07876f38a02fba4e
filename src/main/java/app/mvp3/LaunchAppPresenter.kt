/*
 * Helps a screen deal with third-party apps by showing a confirm dialog, opening an app through
 * its scheme URL, or passing a web address to RequestLogger. The methods use a caller's Context or
 * AppContext.context, never call back into LaunchAppView, and can be called in any order.
 */
package app.mvp3

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import app.config3.AppResources
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import core.AppContext
import log.RequestLogger
import app.mvp.BasePresenter
import app.util.LocalizedText
import app.util.NetworkUtils
import appinfo.PackageUtils
import toast.ToastUtil
import com.valvimex.velnoria.main.bean.LaunchThirdAppBean
import com.valvimex.velnoria.main.config.ServiceConfig
import java.net.URL

class LaunchAppPresenter(view: LaunchAppView, model: BlankPresenterA) : BasePresenter<LaunchAppView, BlankPresenterA>(view, model) {
    val logTag = "WorkBeanch"

    /**
     * [showConfirmDialog]
     * 功能：统一确认弹窗展示
     * 描述：使用 [ConfirmDialogBuilder] 展示标题、内容与按钮，外部通过回调处理结果
     * 1. 参数构建弹窗
     * 2. 设置文本与按钮模式
     * 3. 绑定回调并展示
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        content: String,
        listener: ButtonListener,
        negative: String = context.resources.getString(AppResources.StringRes.main_string_vpn_con),
        positive: String = context.resources.getString(AppResources.StringRes.main_string_sure_install),
        buttonStyle: ButtonMode = ButtonMode.POSITIVE_AND_NEGATIVE,
        style: DialogStyle = DialogStyle.WARNING
    ) {
        // Defaults give resource-based labels, both buttons and the warning style; nothing is
        // returned, so callers react only through listener.
        ConfirmDialogBuilder(context)
            .setTitle(title)
            .setContent(content)
            .setNegativeText(negative)
            .setPositiveText(positive)
            .setButtonMode(buttonStyle)
            .setStyle(style) // 设置弹窗样式
            .setButtonListener(listener)
            .getDialog().show()
    }

    /**
     * [launchThirdApp]
     * 功能：打开第三方应用 Scheme
     * 描述：根据应用安装状态展示提示或通过 Intent 打开第三方应用
     * 1. 检查 BundleID 是否安装
     * 2. 未安装时提示
     * 3. 已安装时启动 Scheme
     */
    fun launchThirdApp(launchThirdAppBean: LaunchThirdAppBean ) {
        val deviceSchemeId: String? = launchThirdAppBean.bundleID
        val url =launchThirdAppBean.schemeUrl
        val thirdAppNameCn=launchThirdAppBean.bundleCn
        val thirdAppNameEn=launchThirdAppBean.bundleEn
        // A missing bundle ID and an app that is not installed take the same path: a toast instead
        // of a launch.
        if (deviceSchemeId == null || !PackageUtils.isAppInstalled(AppContext.context, deviceSchemeId)) {
            // Language codes such as en or en_US pick English text; anything else, for example zh,
            // picks Chinese.
            val isEn = LocalizedText.getLanguage(AppContext.context).startsWith("en", ignoreCase = true)
            val configuredTip = if (isEn) {
                // An empty configured prompt counts as absent, so the fallback below is used
                // instead.
                launchThirdAppBean.extend?.wakeupFailPromptEn?.takeIf { !TextUtils.isEmpty(it) }
            } else {
                launchThirdAppBean.extend?.wakeupFailPromptCn?.takeIf { !TextUtils.isEmpty(it) }
            }
            // The fallback fills the resource template with the app name in the chosen language.
            val tipContent = configuredTip ?: run {
                if (isEn) {
                    String.format(AppContext.context.getString(AppResources.StringRes.main_string_launchapp_not_install),thirdAppNameEn)
                } else {
                    String.format(AppContext.context.getString(AppResources.StringRes.main_string_launchapp_not_install), thirdAppNameCn)
                }
            }
            ToastUtil.show(tipContent)
        } else {
            val intent = Intent("android.intent.action.VIEW", Uri.parse(url))
            // Starting an activity from a non-Activity context, such as an application context,
            // needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.context.startActivity(intent)
        }
    }

    /**
     * 网络可用且 spaswitchState 为 1 时，将 http/https 地址及其 host、端口交给 [RequestLogger]
     */
    fun openSchemeUrl(schemeUrl: String?) {
          // Does nothing when offline, for a null or empty address, or when spaswitchState is
          // anything but 1.
          if (!NetworkUtils.isNetworkAvailable(AppContext.context)) {
            return
        }
        if (schemeUrl.isNullOrEmpty()) {
            return
        }
        if (ServiceConfig.spaswitchState ==1) {
            try {
                // Only http and https addresses reach URL parsing; any other scheme is logged and
                // dropped.
                if (schemeUrl.startsWith("http://") || schemeUrl.startsWith("https://")) {
                    val spaURL = URL(schemeUrl)
                    // URL.port is -1 when the address has no explicit port, and 8080 for one
                    // ending in host:8080.
                    RequestLogger.knock(schemeUrl, spaURL.host, spaURL.port)
                } else {
                    Log.w(logTag, "spaknockCode: workbeanch,is not scheme can not spaURL=$schemeUrl")
                    return
                }
            } catch (e: Exception) {
                Log.e(logTag, "spaknockCode:workbeanch , URL格式错误，p1=$schemeUrl", e)
                return
            }
        }

    }

}
