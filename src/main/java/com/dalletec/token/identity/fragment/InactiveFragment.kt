/*
 * Shows the screen for a device that is not yet activated. It lets the user scan an activation QR
 * code once camera permission is in place, and shows a short device tag that copies to the
 * clipboard when tapped. A throttled scan tap goes to checkCameraPermission, which either launches
 * CaptureActivity at once or shows the tip popup and requests the permission; a second refusal
 * opens a dialog leading to app settings. The scan comes back through onActivityResult to
 * handleScanResult. That method parses it as AuthorityInfo JSON, stores the raw text in shared
 * preferences and posts an activateConfig navigation event. tipDialog is built in initView, and
 * showTipPopup does nothing while it is null.
 */
package com.dalletec.token.identity.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cazerotrust.zxing.CaptureActivity
import com.dalletec.token.base.component.BaseMvpFragment
import com.dalletec.token.identity.data.AuthorityInfo
import com.google.gson.Gson
import app.util.UuidUtils
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import navigation.NavigationEvent
import identity.R
import app.mvp2.ListPresenter
import app.mvp2.StubModel
import app.mvp2.TokenCallback
import permissions.PermissionRequester
import popup.PermissionPopup
import prefs.SharedPrefsHelper
import rx.RxViewUtils
import settings.PermissionSettingsHelper
import app.notify.SdpStorageKeys
import toast.ToastUtil
import bus.EventTracker
import java.util.concurrent.TimeUnit

/**
 * 未激活状态管理
 */

class InactiveFragment : BaseMvpFragment<ListPresenter?>(), TokenCallback {
    /**
     * Request code given to startActivityForResult; onActivityResult compares against it to route
     * the result to handleScanResult.
     */
    private val scanRequestCode = 1002
    /**
     * Popup explaining why the camera is needed; it is dismissed when the permission request
     * returns or when either button of the failure dialog is pressed.
     */
    private var tipDialog: PermissionPopup? = null
    override fun createPresenter(): ListPresenter {
        return ListPresenter(this, StubModel())
    }

    override fun getLayoutId(): Int {
        return R.layout.identity_fragment_inactive
    }

    /**
     * Same preference check as onResume; showDeviceTag only sets text and visibility, so running
     * it from both hooks gives the same result.
     */
    override fun onVisible() {
        //状态标签
        val needPop: Boolean = SharedPrefsHelper.getInstance().getBoolean("hasPoped")
        if (needPop) {
            showDeviceTag()
        }
    }

    override fun initListeners() {
        val tvScan = requireView().findViewById<Button>(R.id.tv_scan_active)
        // throttleFirst lets only the first tap in each one-second window through, so a quick
        // double tap starts one permission check, not two; the empty error handler ignores stream
        // errors.
        RxViewUtils.clicks(tvScan).throttleFirst(1, TimeUnit.SECONDS).subscribe({ v ->
            checkCameraPermission()
        }, {})

        val tvShortTag = requireView().findViewById<TextView>(R.id.tv_device_tag)
        // Cuts off as many characters as the localized prefix has, leaving the short ID; e.g. with
        // a 4-character prefix, substring(4) of the label copies only the ID that showDeviceTag
        // appended.
        tvShortTag.setOnClickListener { v -> copyToClipboard(tvShortTag.text.toString().substring(getString(R.string.identity_string_device_tag).length)) }
    }

    //扫描
    private fun startScan(fragment: InactiveFragment) {
        // CaptureActivity receives the localized scan tip under the "labelText" extra and is
        // started for a result under scanRequestCode.
        val intent = Intent(fragment.activity, CaptureActivity::class.java)
        intent.putExtra("labelText", fragment.resources.getString(R.string.identity_string_scan_tips))
        fragment.startActivityForResult(intent, fragment.scanRequestCode)
    }

    override fun onResume() {
        super.onResume()
        //状态标签
        val needPop: Boolean = SharedPrefsHelper.getInstance().getBoolean("hasPoped")
        if (needPop) {
            showDeviceTag()
        }
    }

    override fun initView() {
        // When a positive status bar height was stored, the spacer my_view gets a fixed height of
        // 20 pixels; otherwise it keeps its layout height.
        var height = SharedPrefsHelper.getInstance().getInt("statusBarHeight")
        if (height > 0) {
            val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            layoutParams.height = 20
            val view = requireView().findViewById<View>(R.id.my_view)
            view.layoutParams = layoutParams
        }
        // The popup is later anchored to my_view by showTipPopup; its title and content strings
        // come from the zxing module's resources.
        tipDialog = PermissionPopup(requireActivity())
        tipDialog?.setTitle(requireContext().getString(com.cazerotrust.zxing.R.string.identity_camera_use_title))
        tipDialog?.setContent(requireContext().getString(com.cazerotrust.zxing.R.string.identity_camera_use_content))
    }


    /**
     * Presenter errors are ignored on this screen.
     */
    override fun showError(error: Exception) {
    }

    private fun checkCameraPermission() {
        // If permission is already granted the scan starts at once; otherwise the explanation
        // popup is shown while the system request runs.
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        ) {

            startScan(this)
        } else {
            showTipPopup()
            requestCameraPermission()
        }
    }

    private fun showTipPopup() {
        // Closes any instance that is already showing, then shows the popup again anchored at the
        // top of my_view.
        tipDialog?.run {
            dismiss()
            tipDialog?.showAsDropDown(requireView().findViewById<View>(R.id.my_view), 0, 0, Gravity.TOP)
        }
    }

    /**
     * Two-stage request: a refusal triggers a second request through requestPermissionFrom, and
     * refusing that too shows the popup with the settings dialog. A grant at that second stage
     * records "informUser" as true, and scanning waits for the next tap.
     */
    private fun requestCameraPermission() {
        PermissionRequester(requireActivity()).requestPermission(android.Manifest.permission.CAMERA)
                .subscribe({ isGranted ->
                    // 处理权限检查结果
                    tipDialog?.dismiss()
                    if (isGranted) {
                        // 权限已授予，执行相关操作
                        startScan(this)
                    } else {
                        PermissionRequester(requireActivity()).requestPermissionFrom(requireActivity(), android.Manifest.permission.CAMERA).subscribe({ isGranted ->
                            if (!isGranted) {
                                //权限被禁止
                                showTipPopup();
                                showPermissionFailedDialog();
                            } else {
                                SharedPrefsHelper.getInstance().putBoolean("informUser", true)
                            }
                        })
                    }
                }, { throwable ->
                })
    }

    /**
     * 权限被禁止
     *
     */
    private fun showPermissionFailedDialog() {
        // Warning dialog with cancel and "go open" buttons. Both buttons close the dialog and the
        // tip popup, and the positive button first opens this app's system settings page.
        val confirmDialog = ConfirmDialogBuilder(requireActivity())
                .setTitle(getString(R.string.identity_string_permission_failed))
                .setContent(getString(R.string.identity_string_permission_failed_message))
                .setButtonMode(ButtonMode.POSITIVE_AND_NEGATIVE)
                .setStyle(DialogStyle.WARNING)
                .setNegativeText(getString(R.string.ui_string_cancel))
                .setPositiveText(getString(R.string.identity_string_go_open))
                .setButtonListener(object : ButtonListener {
                    override fun onNegative(dialog: ConfirmDialog) {
                        dialog.dismiss()
                        if (tipDialog != null) {
                            tipDialog?.dismiss()
                        }
                    }

                    override fun onPositive(dialog: ConfirmDialog) {
                        PermissionSettingsHelper.openAppSettings(requireContext())
                        dialog.dismiss()
                        if (tipDialog != null) {
                            tipDialog?.dismiss()
                        }
                    }
                })
        confirmDialog.getDialog().show()
    }

    fun showDeviceTag() {
        // Label text is the localized prefix followed by the short form of the device UUID;
        // copyToClipboard relies on this layout when it strips the prefix length.
        requireView().findViewById<TextView>(R.id.tv_device_tag).text = getString(R.string.identity_string_device_tag) + UuidUtils.toShortId(UuidUtils.getDeviceUuid())
        requireView().findViewById<TextView>(R.id.tv_device_tag).visibility = View.VISIBLE
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results carrying any other request code are reported with the scan error toast.
        if (requestCode == scanRequestCode) {
            // A missing intent or missing extra yields null, which handleScanResult ignores.
            handleScanResult(data?.getStringExtra("SCAN_RESULT"))
        } else {
            // 处理其他 requestCode 的返回结果
            val string = getString(R.string.identity_string_scan_error)
            ToastUtil.showError(string);
        }
    }

    //扫描结果
    private fun handleScanResult(scanResult: String?) {
        // A cancelled or empty scan returns without any message.
        if (scanResult.isNullOrEmpty()) {
            return
        }
        try {
            // Parsing comes first: text that is not valid JSON for AuthorityInfo makes Gson throw
            // before anything is stored, and the catch shows the scan error toast.
            val scanInfo = Gson().fromJson(scanResult, AuthorityInfo::class.java)
            // The raw text is kept under scanResultKey, while the parsed object travels in the
            // activateConfig navigation event.
            SharedPrefsHelper.getInstance().putString(SdpStorageKeys.scanResultKey, scanResult)
            EventTracker.getInstance().track(NavigationEvent(NavigationEvent.actions.activateConfig, scanInfo))
        } catch (e: Exception) {
            val string = getString(R.string.identity_string_scan_error)
            ToastUtil.showError(string);
        }
    }


    /**
     * 复制到剪切板
     *
     */
    private fun copyToClipboard(text: String) {
        val clipboard = requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // "粘贴" is only the clip's label; the copied content is the text argument.
        val clip = ClipData.newPlainText("粘贴", text)
        clipboard.setPrimaryClip(clip)
        // The confirmation toast appears only if the clipboard reports a primary clip after it was
        // set.
        if (clipboard.hasPrimaryClip() && clipboard.primaryClip != null) {
            val string = getString(R.string.identity_string_clip_board)
            ToastUtil.showToast(string);
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
