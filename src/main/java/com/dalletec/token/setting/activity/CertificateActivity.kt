/*
 * Shows the current account's certificate details and lets the user re-apply for a certificate.
 * initData takes AppSp.currentAccount, binds a CertAdapter over `certList` and asks the presenter
 * to load details, which return through onCertInfoLoaded. The re-apply button runs through a tap
 * throttle, a 60-second wait after the last success, a network check and a loading dialog. It then
 * swaps in the repository's copy of the account and calls applyCertificate. Success reloads the
 * details, shows a popup under the title bar and posts MessageWrapper("applyCertifySucc"). Failure
 * shows a warning dialog.
 */
package com.dalletec.token.setting.activity

import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import app.cert.CertificateModel
import app.cert.CertificatePresenter
import app.cert.CertificateView
import popup.CertSuccessPopupWindow
import com.alibaba.android.arouter.facade.annotation.Route
import com.valvimex.velnoria.main.businessre.AppSp
import com.dalletec.token.base.component.BaseMvpActivity
import com.dalletec.token.setting.adapter.CertAdapter
import com.dalletec.velnoria.storage.database.entity.Account
import resource.R
import dialog.ButtonListener
import dialog.ButtonMode
import dialog.ConfirmDialog
import dialog.ConfirmDialogBuilder
import dialog.DialogStyle
import dialog.LoadingDialog
import repository.AccountRepository
import titlebar.TitleBarListener
import rx.RxViewUtils
import app.util.NetworkUtils
import bus.EventTracker
import app.model.MessageWrapper
import toast.ToastUtil
import kotlinx.android.synthetic.main.setting_activity_certificate.*
import java.util.concurrent.TimeUnit

@Route(path = "/setting/certificate")
class CertificateActivity : BaseMvpActivity<CertificatePresenter>(),
    CertificateView {

    lateinit var adapter: CertAdapter

    /**
     * Pairs rendered by CertAdapter. The adapter holds this same instance, so it is replaced in
     * place.
     */
    private val certList = arrayListOf<Pair<String, String>>()
    private lateinit var account: Account

    private val TAG = "CertificateActivity"

    companion object {
        // 证书重申请频率限制（毫秒）
        private const val REAPPLY_INTERVAL_MS = 60000
        /**
         * Kept in the companion, so it outlives this activity and reopening the screen does not
         * reset the wait. It starts at 0, so the first tap always passes the check, and it is set
         * only on success, so a failure starts no wait.
         */
        private var lastApplyTime: Long = 0L
    }
    /**
     * Held so back press can dismiss it first and a later success replaces the old popup.
     */
    private var resultPopup: PopupWindow? = null
    private var loadingDialog: LoadingDialog? = null

    override fun createPresenter(): CertificatePresenter {
        return CertificatePresenter(this, CertificateModel())
    }

    fun onEmptyHook() {
    }

    override fun onCertificateApplied(account: Account) {
        lastApplyTime = System.currentTimeMillis()
        // Reloads the details using the account passed to this callback.
        presenter?.showCertInfo(account,this)
        loadingDialog?.dismiss()
        resultPopup?.dismiss()
        resultPopup = CertSuccessPopupWindow(this).apply {
            showAsDropDown(titleBar)
        }
        EventTracker.getInstance().post(MessageWrapper("applyCertifySucc"))
    }

    override fun onCertInfoLoaded(certInfo: List<Pair<String, String>>?) {
        // A null or empty result keeps the rows already shown instead of clearing them.
        if (certInfo == null || certInfo.isEmpty()) {
            return
        }
        certList.clear()
        certList.addAll(certInfo)
        adapter.notifyDataSetChanged()
    }

    override fun onApplyFailed() {
        loadingDialog?.dismiss()
        // If activityRef.get() returns null, only the loading dialog is dismissed and no failure
        // dialog appears.
        activityProvider.activityRef.get()?.let { activity ->
            ConfirmDialogBuilder(activity)
                .setTitle(resources.getString(R.string.setting_cert_apply_failed))
                .setContent(resources.getString(R.string.setting_cert_apply_failed))
                .setButtonMode(ButtonMode.POSITIVE)
                .setPositiveText(resources.getString(R.string.ui_string_determine))
                .setStyle(DialogStyle.WARNING)
                .setButtonListener(object : ButtonListener {
                    override fun onNegative(dialog: ConfirmDialog) {

                    }

                    override fun onPositive(dialog: ConfirmDialog) {
                        dialog.dismiss()
                    }
                }).getDialog().show()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.setting_activity_certificate
    }

    override fun showError(error: Exception) {
    }

    override fun onBackPressed() {
        // With the popup open, the first back press only closes it and the second leaves the
        // screen.
        if (resultPopup?.isShowing == true) {
            resultPopup?.dismiss()
        } else {
            super.onBackPressed()
        }
    }

    override fun initListeners() {
        titleBar.setTitleBarListener(object : TitleBarListener {
            override fun onBackClick() {
                finish()
            }

            override fun onRightClick() {
            }
        })
        RxViewUtils.clicks(tv_reapply_cert) //防止狂点
            .throttleFirst(500, TimeUnit.MILLISECONDS).subscribe({
                val currentTime = System.currentTimeMillis()
                // Example: a success at t=0 and a tap at 45000 ms gives 45000 < 60000, so the
                // toast is shown; a tap at 60000 ms passes.
                if ((currentTime - lastApplyTime) < REAPPLY_INTERVAL_MS) {
                    val toast = getString(R.string.setting_apply_cert_frequent)
                    ToastUtil.showLongToast(toast)
                    return@subscribe
                }
                if (!NetworkUtils.isNetworkAvailable(this)){
                    ToastUtil.showToast(resources.getString(R.string.setting_cert_apply_failed))
                    return@subscribe
                }
                // Any earlier loading dialog is dismissed before the reference is replaced, so
                // none is left on screen.
                loadingDialog?.dismiss()
                loadingDialog = LoadingDialog(this, getString(R.string.ui_string_loading))
                loadingDialog?.show()
                val accounts = AccountRepository.findAll()
                // With no stored accounts, the dialog is closed and no request is made.
                if (accounts.isNullOrEmpty()) {
                    loadingDialog?.dismiss()
                    return@subscribe
                }
                // Replaces the account with the repository copy that has the same uuid, so the
                // request uses the stored fields. Without a match, the AppSp copy is kept.
                for (tmpBean in accounts!!) {
                    if (tmpBean.uuid == account.uuid) {
                        account = tmpBean
                    }
                }
                presenter?.applyCertificate(account)
            }, {
            })
    }

    override fun initData() {
        // A current account must already be stored, or the !! throws here.
        account = AppSp.currentAccount!!
        rv.layoutManager = LinearLayoutManager(this)
        adapter = CertAdapter(certList)
        rv.adapter = adapter
        presenter?.showCertInfo(account,this)


    }
}
