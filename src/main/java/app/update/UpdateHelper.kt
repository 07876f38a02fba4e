/*
 * Checks a server for a newer app version and leads the user through confirming it. checkUpdate
 * hands its arguments to doCheckUpdate, which asks CaAccountController for UpdateInfo. On success
 * it compares the reply with the installed version and, if the server's version code is higher,
 * opens the update dialog. Confirming that dialog either calls the UpdateListener directly or, on
 * Android 8.0 and later without install permission, first opens a permission dialog whose
 * confirmation calls the listener instead. No state is kept between calls.
 */
package app.update

import android.content.Context
import android.os.Build
import app.config.ConfigResources
import app.config3.AppResources
import core.AppContext
import app.format.AppLogger
import app.mvp3.AppView
import app.session.AppSession
import appinfo.PackageUtils
import toast.ToastUtil
import com.valvimex.velnoria.api.http.beans.request.UpdateInfo
import com.valvimex.velnoria.main.callback.RequestServiceCallback
import com.valvimex.velnoria.main.controller.CaAccountController
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog

object UpdateHelper {
    private val TAG = "UpdateHelper"

    private fun doCheckUpdate(
        url: String,
        showTip: Boolean = false,
        showErrorTip: Boolean = false,
        context: Context,
        loadingDialog: LoadingDialog?,
        iUpdateInter: UpdateListener
    ) {
        // showTip controls both this loading dialog and the failure toast in onFailed, while
        // showErrorTip only controls the "already latest" toast.
        if (showTip) loadingDialog?.show()
        CaAccountController.getInstance()?.getUpdateInfo(
            url,
            object : RequestServiceCallback.HeartBeatOffCallBack<UpdateInfo> {
                override fun onSuccess(data: UpdateInfo) {
                    AppLogger.log(AppSession.getInstance().core, TAG, "onSuccess: --获取版本升级成功的数据为===$data")
                    // The loading dialog is dismissed on both success and failure, whether or not
                    // it was shown.
                    loadingDialog?.dismiss()
                    // An empty version name, an empty upgrade URL, or a name equal to the
                    // installed one all count as up to date, so no update dialog opens.
                    if (data.versionName.isNullOrEmpty()
                        || data.upgrade.isNullOrEmpty()
                        || PackageUtils.getVersionName(AppContext.context) == data.versionName
                    ) {
                        if (showErrorTip) ToastUtil.showInfo(context.getString(AppResources.StringRes.main_string_is_the_last_version))
                        return
                    } else {
                        // Only a strictly greater server versionCode opens the dialog. With an
                        // installed code of 5, a reply of 6 shows it, while 5 or 4 under a
                        // different name ends silently with no toast.
                        if (PackageUtils.getVersionCode(AppContext.context) < data.versionCode) {
                            showUpdateDialog(
                                context,
                                data.versionName,
                                data.descp,
                                data.upgrade,
                                iUpdateInter
                            )
                        }
                    }
                }

                override fun onFailed(errorCode: String?, errorMsg: String?, errorDetail: String?) {
                    if (showTip) ToastUtil.showError(context.getString(AppResources.StringRes.main_string_check_update_error))
                    loadingDialog?.dismiss()
                }
            }
        )
    }

    /**
     * onUpdate receives false from this dialog, whereas the update dialog passes true when no
     * permission prompt was needed.
     */
    private fun showInstallPermissionDialog(context: Context,url: String?, iUpdateInter: UpdateListener) {
        ConfirmDialogBuilder(context)
            .setTitle(context.getString(AppResources.StringRes.identity_string_tips))
            .setContent(context.getString(AppResources.StringRes.main_string_request_install_permission))
            .setNegativeText(context.getString(ConfigResources.StringRes.ui_string_cancel))
            .setPositiveText(context.getString(ConfigResources.StringRes.ui_string_determine))
            .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
            .setStyle(DialogStyle.WARNING)
            .setButtonListener(object : ButtonListener {
                override fun onPositive(dialog: ConfirmDialog) {
                    if (!url.isNullOrEmpty()) {
                        // The URL is checked again because it may be null. An empty one is only
                        // logged, and the dialog still closes.
                        iUpdateInter.onUpdate(false, url)
                    } else {
                        AppLogger.log(AppSession.getInstance().core, TAG, "onPositive: ===showRequestInstallPermission()方法中===更新app的地址为空=====")
                    }
                    dialog.dismiss()
                }

                override fun onNegative(dialog: ConfirmDialog) {
                    dialog.dismiss()
                }
            }).getDialog()
            .apply {
                // Back or an outside tap closes this dialog without a button press, so onUpdate is
                // not called.
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                show()
            }
    }

    private fun showUpdateDialog(
        context: Context,
        versionName: String?,
        description: String?,
        url: String?,
        iUpdateInter: UpdateListener
    ) {
        // The title is the new-version text followed by the version name, or the text alone when
        // the name is null. A null description becomes a single space.
        ConfirmDialogBuilder(context)
            .setTitle(
                context.getString(AppResources.StringRes.main_string_find_new_version) + (versionName
                    ?: "")
            )
            .setContent(description ?: " ")
            .setNegativeText(context.getString(ConfigResources.StringRes.ui_string_cancel))
            .setPositiveText(context.getString(ConfigResources.StringRes.ui_string_determine))
            .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
            .setStyle(DialogStyle.WARNING)
            .setButtonListener(object : ButtonListener {
                override fun onPositive(dialog: ConfirmDialog) {
                    // The dialog is dismissed first, so it is gone before the permission dialog or
                    // the listener takes over.
                    dialog.dismiss()
                    // canRequestPackageInstalls exists only from API 26. Below that no permission
                    // check is made, and the code falls through to the true call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Android 8.0
                        val isGranted: Boolean = context.packageManager.canRequestPackageInstalls()
                        if (!isGranted) {
                            showInstallPermissionDialog(context, url!!, iUpdateInter)
                            return
                        }
                    }

                    // Reaching here means installs are allowed or the SDK predates the check, so
                    // the listener gets install = true. An empty URL is only logged.
                    if (!url.isNullOrEmpty()) iUpdateInter.onUpdate(true, url) else
                        AppLogger.log(AppSession.getInstance().core, TAG, "onPositive: ======更新app的地址为空=====")
                }

                override fun onNegative(dialog: ConfirmDialog) {
                    dialog.dismiss()
                }
            }).getDialog().show()
    }

    /**
     * showTip and showErrorTip default to false, so a plain call checks silently: no loading
     * dialog, no toasts, and only the update dialog when a newer version exists.
     */
    fun checkUpdate(
        url: String,
        showTip: Boolean = false,
        showErrorTip: Boolean = false,
        context: Context,
        loadingDialog: LoadingDialog?,
        iUpdateInter: UpdateListener,
        view: AppView
    ) {
        doCheckUpdate(url, showTip, showErrorTip, context,loadingDialog, iUpdateInter)
    }
}
